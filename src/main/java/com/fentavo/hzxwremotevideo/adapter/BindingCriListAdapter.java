/*
 * RecyclerView adapter that shows one row per BindingCriListBean.RecordBean with the user name,
 * user number and balance. Taps on a row's pay area are reported to a listener by position.
 * refreshData only swaps the list reference and does not notify the RecyclerView. Each bind looks
 * up the row's views again through setData before filling them.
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
import com.fentavo.hzxwremotevideo.bean.BindingCriListBean;

import java.util.ArrayList;
import java.util.List;

public class BindingCriListAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    private List<BindingCriListBean.RecordBean> mList = new ArrayList();
    /**
     * Holds only the holder from the most recent bind; onBindViewHolder overwrites it on every
     * call.
     */
    private TwoViewHolder twoViewHolder;

    public interface OnRecyclerViewItemListener {
        void onItemClickListener(int i);
    }

    public void refreshData(List<BindingCriListBean.RecordBean> msg) {
        this.mList = msg;
    }

    public BindingCriListAdapter(Context context, List<BindingCriListBean.RecordBean> msg) {
        this.context = context;
        this.mList = msg;
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListener) {
        this.mOnRecyclerViewItemListener = onRecyclerViewItemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.item_binding_cri_list, parent, false);
        return new TwoViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.twoViewHolder = (TwoViewHolder) holder;
        this.twoViewHolder.setData();
        // A new click listener is set on every bind. It calls mOnRecyclerViewItemListener without
        // a null check, so a listener must be set before any row is tapped.
        this.twoViewHolder.ll_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time rather than the bound position, so the
                // reported index follows the row if it has moved since binding.
                int position2 = holder.getPosition();
                BindingCriListAdapter.this.mOnRecyclerViewItemListener.onItemClickListener(position2);
            }
        });
        this.twoViewHolder.cir_name.setText(this.mList.get(position).getUsername());
        this.twoViewHolder.id_num.setText(this.mList.get(position).getUserno());
        // Balance is wrapped in a label and a unit, e.g. a balance of 12.5 shows as "余额：12.5元".
        this.twoViewHolder.total_money.setText("余额：" + this.mList.get(position).getBalance() + "元");
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    private void itemOnClick(RecyclerView.ViewHolder holder, TextView pBottomitem) {
        pBottomitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private class TwoViewHolder extends RecyclerView.ViewHolder {
        TextView cir_name;
        TextView id_num;
        LinearLayout ll_pay;
        TextView pay_btn;
        TextView total_money;

        public TwoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Finds the row's child views by id. The fields stay null until this runs, which
         * onBindViewHolder does on every bind before touching them.
         */
        public void setData() {
            this.ll_pay = (LinearLayout) this.itemView.findViewById(R.id.ll_pay);
            this.cir_name = (TextView) this.itemView.findViewById(R.id.cir_name);
            this.id_num = (TextView) this.itemView.findViewById(R.id.id_num);
            this.total_money = (TextView) this.itemView.findViewById(R.id.total_money);
            this.pay_btn = (TextView) this.itemView.findViewById(R.id.pay_btn);
        }
    }
}
