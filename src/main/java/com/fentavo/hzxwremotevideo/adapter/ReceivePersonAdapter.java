/*
 * Shows each family entry as a row from item_receive whose text reads familyname, a slash, then
 * relation. The inflater is built once in the constructor and reused for every row, and each
 * holder finds its two views when it is created. When a listener has been registered, each bind
 * attaches a click handler to the row layout that passes only the row's layout position back.
 */
package com.fentavo.hzxwremotevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.CriminalInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 家属列表（姓名 / 关系）的Adapter
 */
public class ReceivePersonAdapter extends RecyclerView.Adapter<ReceivePersonAdapter.ViewHolder> {
    private Context mContext;
    private List<CriminalInfoBean.FamiliesBean> mList = new ArrayList<>();
    private LayoutInflater inf;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;



    public ReceivePersonAdapter(Context mContext, List<CriminalInfoBean.FamiliesBean> mList) {
        this.mContext = mContext;
        // Keeps the caller's list reference, replacing the empty list from the field initializer.
        this.mList = mList;
        inf = LayoutInflater.from(mContext);
    }

    //声明接口
    public interface OnRecyclerViewItemListener {
        //自定义事件
        void onBookItemClickListener(int position);
    }

    //设置回调
    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener listener) {
        this.mOnRecyclerViewItemListener = listener;
    }

    /**
     * Swaps the reference only; the caller must notify the adapter before the rows are redrawn.
     */
    public void refreshData(List<CriminalInfoBean.FamiliesBean> mList){
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inf.inflate(R.layout.item_receive, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (viewHolder != null) {
            if (mOnRecyclerViewItemListener != null) {
                itemOnClick(viewHolder, viewHolder.pItem);
            }

            // Both parts are joined by string concatenation, so a null name or relation shows up
            // as the text null.
            viewHolder.pInfo.setText(mList.get(position).getFamilyname() + " / " + mList.get(position).getRelation());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout pItem;
        TextView pInfo;

        public ViewHolder(View itemView) {
            super(itemView);

            pInfo = (TextView) itemView.findViewById(R.id.receive_btn);
            pItem = (LinearLayout) itemView.findViewById( R.id.item_receive_base );
        }
    }

    //自定义事件
    private void itemOnClick(final RecyclerView.ViewHolder holder, LinearLayout pItem) {
        pItem.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken at click time, so the reported index follows the row's current place in
                // the layout.
                int position = holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onBookItemClickListener( position );
            }
        } );
    }
}
