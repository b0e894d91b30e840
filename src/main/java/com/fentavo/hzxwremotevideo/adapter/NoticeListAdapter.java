/*
 * RecyclerView adapter that lists NoticeListBean.BodyBean.ListBean notices with a title and
 * publish time. Taps on a row's container are passed to a listener with that container and the row
 * position. Views are looked up again on every bind through setData. refreshData only replaces the
 * list reference and leaves notifying the RecyclerView to the caller.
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
import com.fentavo.hzxwremotevideo.bean.NoticeListBean;

import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    /**
     * Not initialised, so the constructor must receive a non-null list before getItemCount runs.
     */
    private List<NoticeListBean.BodyBean.ListBean> mList;

    public interface OnRecyclerViewItemListener {
        void onItemClickListener(LinearLayout linearLayout, int i);
    }

    public void refreshData(List<NoticeListBean.BodyBean.ListBean> msg) {
        this.mList = msg;
    }

    public NoticeListAdapter(Context context, List<NoticeListBean.BodyBean.ListBean> msg) {
        this.context = context;
        this.mList = msg;
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListener) {
        this.mOnRecyclerViewItemListener = onRecyclerViewItemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.item_notice_list, parent, false);
        return new TwoViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TwoViewHolder twoViewHolder = (TwoViewHolder) holder;
        twoViewHolder.setData();
        if (this.mOnRecyclerViewItemListener != null) {
            // A click handler is attached only when a listener exists at bind time; rows bound
            // earlier stay unclickable until they are rebound.
            itemOnClick(twoViewHolder, twoViewHolder.notice_linear);
        }
        twoViewHolder.title_tv.setText(this.mList.get(position).getTitle());
        // The publish time follows a label, e.g. "发布时间：2020-05-01" for that value.
        twoViewHolder.publish_time_tv.setText("发布时间：" + this.mList.get(position).getPublishtime());
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    private void itemOnClick(RecyclerView.ViewHolder holder, LinearLayout pBottomitem) {
        pBottomitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position at click time is what the listener receives as the index.
                int position = holder.getLayoutPosition();
                NoticeListAdapter.this.mOnRecyclerViewItemListener.onItemClickListener(pBottomitem, position);
            }
        });
    }

    private class TwoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout notice_linear;
        TextView publish_time_tv;
        TextView title_tv;

        public TwoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Fills the view fields, which stay null until the first bind calls this method.
         */
        public void setData() {
            this.title_tv = (TextView) this.itemView.findViewById(R.id.title_tv);
            this.publish_time_tv = (TextView) this.itemView.findViewById(R.id.publish_time_tv);
            this.notice_linear = (LinearLayout) this.itemView.findViewById(R.id.notice_linear);
        }
    }
}
