/*
 * Binds a list of appointment records into rows from item_query_content, each showing the family
 * name, user name, a colored approval status and the apply time. The list comes in through the
 * constructor or refreshData, and a caller may register an OnRecyclerViewItemListener. While a
 * listener is set, each bind wires a click handler onto the row's query_item layout that reports
 * the row's current layout position. The holder's views are looked up on every bind, so setData
 * must run before any holder field is touched.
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
import com.fentavo.hzxwremotevideo.bean.QueryInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询列表页面的Adapter
 */
public class QueryAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds the caller's list reference; both the constructor and refreshData replace this initial
     * empty list.
     */
    private List<QueryInfoBean.RecordBean> mList = new ArrayList<>();
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    public QueryAdapter(Context context, List<QueryInfoBean.RecordBean> msg){
        this.context = context;
        mList = msg;
    }

    /**
     * Only swaps the list reference; the rows on screen change after the caller notifies the
     * adapter, for example with notifyDataSetChanged.
     */
    public void refreshData(List<QueryInfoBean.RecordBean> msg) {
        mList = msg;
    }

    //声明接口
    public interface OnRecyclerViewItemListener {
        void onItemClickListener(LinearLayout view, int position);
    }

    //设置回调
    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener listener) {
        this.mOnRecyclerViewItemListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from( context ).inflate( R.layout.item_query_content,
                parent, false );
        return new TwoViewHolder( contentView );
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TwoViewHolder twoViewHolder = (TwoViewHolder) holder;
            // The child views are looked up again on each bind, because the holder's constructor
            // leaves its fields null.
            twoViewHolder.setData();//初始化holder控件

            //item点击事件
            if (mOnRecyclerViewItemListener != null) {
                itemOnClick( twoViewHolder, twoViewHolder.queryItem );
            }
            //设置数据
            twoViewHolder.name.setText(mList.get(position).getFamilyName());
            twoViewHolder.custodyName.setText(mList.get(position).getUserName());
            // 1 shows as pending, 3 as approved and 0 as rejected. Any other value shows no status
            // text.
            int state = mList.get(position).getState();
            if(state == 1){
                twoViewHolder.state.setText("待审批");
                twoViewHolder.state.setTextColor(context.getResources().getColor(R.color.waite));
            }else if(state == 3){
                twoViewHolder.state.setText("已审批");
                twoViewHolder.state.setTextColor(context.getResources().getColor(R.color.pass));
            }else if(state == 0){
                twoViewHolder.state.setText("未通过");
                twoViewHolder.state.setTextColor(context.getResources().getColor(R.color.no_pass));
            }else{
                twoViewHolder.state.setText("");
            }
            twoViewHolder.content.setText("预约时间："+mList.get(position).getApplyTime());
    }

    private class TwoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout queryItem;
        TextView name;
        TextView custodyName;
        TextView state;
        TextView content;

        public TwoViewHolder(View itemView) {
            super(itemView);
        }

        public void setData() {
            queryItem = (LinearLayout) itemView.findViewById( R.id.query_item );
            name = (TextView) itemView.findViewById( R.id.name_tv );
            custodyName = (TextView) itemView.findViewById( R.id.custodyName_tv );
            state = (TextView) itemView.findViewById( R.id.state_tv );
            content = (TextView) itemView.findViewById( R.id.info_tv );
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Reads the position when the click happens instead of capturing the bound position, so a row
     * that has moved since its bind reports where it now sits. For example, a row bound at 4 that
     * shifts up one place reports 3.
     */
    private void itemOnClick(final RecyclerView.ViewHolder holder, final LinearLayout pBottomitem) {
        pBottomitem.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onItemClickListener( pBottomitem, position );
            }
        } );
    }

}
