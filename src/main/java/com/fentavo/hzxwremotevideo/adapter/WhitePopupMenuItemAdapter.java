/*
 * Fills a popup menu with plain string options, one item_popup_menu row each, and draws the most
 * recently tapped row selected and in fake bold. A tap calls the registered listener with the row
 * view and its layout position, then records that position and rebinds every row to move the
 * highlight. Click handlers are attached during binding, and only when a listener exists at that
 * moment.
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

import java.util.List;

/**
 * 弹出菜单中文字选项列表的Adapter
 */
public class WhitePopupMenuItemAdapter extends RecyclerView.Adapter<WhitePopupMenuItemAdapter.ViewHolder> {
    /**
     * -5 matches no adapter position, so the menu opens with no row highlighted.
     */
    private int selectedPosition = -5;   //用来判断item的选中


    private Context mContext;
    private List<String> mList;
    private LayoutInflater inf;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;


    public WhitePopupMenuItemAdapter(Context mContext, List<String> mList) {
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
     * Replaces the list but leaves selectedPosition as it is, so the same index stays highlighted
     * in the new list once the caller notifies the adapter.
     */
    public void refresh(List<String> mList){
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
            // The paint flag is reset in the else branch because ViewHolders are recycled between
            // positions.
            TextPaint tp = viewHolder.pTitle.getPaint();
            if (selectedPosition == position) {
                viewHolder.pTitle.setSelected(true);
                tp.setFakeBoldText(true);
            } else {
                viewHolder.pTitle.setSelected(false);
                tp.setFakeBoldText(false);
            }

            viewHolder.pTitle.setText(mList.get(position));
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
                // Rebinding all rows is what clears the bold on the previously selected row.
                notifyDataSetChanged();
            }
        });
    }
}
