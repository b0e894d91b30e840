/*
 * Fills a popup menu with time options, one item_popup_menu row for each time-wheel bean, and
 * marks the row tapped last as selected and bold. The selection lives only in selectedPosition. A
 * click first calls the registered listener, then stores the position and rebinds every row so the
 * old choice loses its highlight. Rows get a click handler only if a listener was set before they
 * were bound, so setOnRecyclerViewItemListener should come before the list is shown.
 */
package com.fentavo.hzxwremotevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.ReceiverTimeBean;

import java.util.List;

/**
 * 弹出菜单中时间选择的Adapter
 */
public class WhitePopupMenuAdapter extends RecyclerView.Adapter<WhitePopupMenuAdapter.ViewHolder> {
    /**
     * Starts at a value no row position can equal, so nothing is highlighted until the first tap.
     */
    private int selectedPosition = -5;   //用来判断item的选中

    private Context mContext;
    private List<ReceiverTimeBean.BodyBean.TimeWheelBean> mList;
    private LayoutInflater inf;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;


    public WhitePopupMenuAdapter(Context mContext, List<ReceiverTimeBean.BodyBean.TimeWheelBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        inf = LayoutInflater.from(mContext);
    }

    //声明接口
    public interface OnRecyclerViewItemListener {
        //自定义事件
        void onNameItemClickListener(View view, int position);
    }

    //设置回调
    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener listener) {
        this.mOnRecyclerViewItemListener = listener;
    }

    /**
     * Keeps the old selectedPosition and does not notify the adapter; the caller must trigger the
     * redraw.
     */
    public void refresh(List<ReceiverTimeBean.BodyBean.TimeWheelBean> mList){
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inf.inflate(R.layout.item_popup_menu, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (viewHolder != null) {
            if (mOnRecyclerViewItemListener != null) {
                itemOnClick(viewHolder);
            }
            // Both branches set the paint's fake bold flag, because a recycled row may still carry
            // bold from its previous position.
            TextPaint tp = viewHolder.pTitle.getPaint();
            if (selectedPosition == position) {
                viewHolder.pTitle.setSelected(true);
                tp.setFakeBoldText(true);
            } else {
                viewHolder.pTitle.setSelected(false);
                tp.setFakeBoldText(false);
            }

            viewHolder.pTitle.setText(mList.get(position).getTimewheel());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }



    class ViewHolder extends RecyclerView.ViewHolder {
        TextView pTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            pTitle = (TextView) itemView.findViewById(R.id.common_item_title);
        }
    }

    //自定义事件
    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onNameItemClickListener(holder.itemView, position);
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }
}
