/*
 * RecyclerView adapter that shows one money amount per GetMoneyBean.MoneyBean row. Taps on the row
 * container are reported to a listener as the row position. Click handling is attached only when a
 * listener is already set at bind time. refreshData swaps the list reference without notifying the
 * RecyclerView.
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
import com.fentavo.hzxwremotevideo.bean.GetMoneyBean;

import java.util.ArrayList;
import java.util.List;

public class MoneyAdapter extends RecyclerView.Adapter<MoneyAdapter.ViewHolder> {
    private Context mContext;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    private LayoutInflater inf;
    private List<GetMoneyBean.MoneyBean> mList = new ArrayList();

    public interface OnRecyclerViewItemListener {
        void onBookItemClickListener(int i);
    }

    public MoneyAdapter(Context context, List<GetMoneyBean.MoneyBean> list) {
        this.mContext = context;
        this.mList = list;
        this.inf = LayoutInflater.from(context);
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListener) {
        this.mOnRecyclerViewItemListener = onRecyclerViewItemListener;
    }

    public void refreshData(List<GetMoneyBean.MoneyBean> list) {
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = this.inf.inflate(R.layout.item_money, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (viewHolder != null) {
            if (this.mOnRecyclerViewItemListener != null) {
                itemOnClick(viewHolder, viewHolder.pItem);
            }
            // The amount is converted with String.valueOf, so setText receives text, e.g. 50
            // becomes "50", rather than an int that setText would treat as a resource id.
            viewHolder.pInfo.setText(String.valueOf(this.mList.get(i).getMoney()));
        }
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView pInfo;
        LinearLayout pItem;

        public ViewHolder(View itemView) {
            super(itemView);
            this.pInfo = (TextView) itemView.findViewById(R.id.money_btn);
            this.pItem = (LinearLayout) itemView.findViewById(R.id.item_money);
        }
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder, LinearLayout pItem) {
        pItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, so the listener gets the row's current layout
                // position rather than the one it was bound at.
                int position = holder.getLayoutPosition();
                MoneyAdapter.this.mOnRecyclerViewItemListener.onBookItemClickListener(position);
            }
        });
    }
}
