/*
 * RecyclerView adapter for search results of SearchCriInfoBean.RecordBean entries. Each row shows
 * the user number, name, parent area name and birthday. Taps on a row's container are passed to a
 * listener together with that container and the row position. A click handler is attached only if
 * a listener is already set at bind time. refreshData replaces the list reference without
 * notifying the RecyclerView.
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
import com.fentavo.hzxwremotevideo.bean.SearchCriInfoBean;

import java.util.List;

public class BindingSearchAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    /**
     * Has no default value, so the list given to the constructor must be non-null, because
     * getItemCount calls size on it.
     */
    private List<SearchCriInfoBean.RecordBean> mList;

    public interface OnRecyclerViewItemListener {
        void onItemClickListener(LinearLayout linearLayout, int i);
    }

    public void refreshData(List<SearchCriInfoBean.RecordBean> msg) {
        this.mList = msg;
    }

    public BindingSearchAdapter(Context context, List<SearchCriInfoBean.RecordBean> msg) {
        this.context = context;
        this.mList = msg;
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListener) {
        this.mOnRecyclerViewItemListener = onRecyclerViewItemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.item_binding, parent, false);
        return new TwoViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TwoViewHolder twoViewHolder = (TwoViewHolder) holder;
        twoViewHolder.setData();
        // Rows bound before a listener is set get no click handler until they are bound again.
        if (this.mOnRecyclerViewItemListener != null) {
            itemOnClick(twoViewHolder, twoViewHolder.cir_linear);
        }
        twoViewHolder.cri_num.setText(this.mList.get(position).getUserno());
        twoViewHolder.cri_name.setText(this.mList.get(position).getUsername());
        // Reads the area name through getOwnArea2(), so each record needs a non-null area object
        // here or the bind fails.
        twoViewHolder.cri_place.setText(this.mList.get(position).getOwnArea2().getParentname());
        // The birthday is shown after a label, e.g. "出生日期：2001-01-01" for that value.
        twoViewHolder.birthday.setText("出生日期：" + this.mList.get(position).getBirthday());
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    private void itemOnClick(RecyclerView.ViewHolder holder, LinearLayout pBottomitem) {
        pBottomitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the row's position as laid out at click time, and that
                // is the index the listener receives.
                int position = holder.getLayoutPosition();
                BindingSearchAdapter.this.mOnRecyclerViewItemListener.onItemClickListener(pBottomitem, position);
            }
        });
    }

    private class TwoViewHolder extends RecyclerView.ViewHolder {
        TextView birthday;
        LinearLayout cir_linear;
        TextView cri_name;
        TextView cri_num;
        TextView cri_place;

        public TwoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the row's views by id. onBindViewHolder calls this on every bind, so the fields
         * are filled before any text is set.
         */
        public void setData() {
            this.cir_linear = (LinearLayout) this.itemView.findViewById(R.id.cir_linear);
            this.cri_num = (TextView) this.itemView.findViewById(R.id.cri_num);
            this.cri_name = (TextView) this.itemView.findViewById(R.id.cri_name);
            this.cri_place = (TextView) this.itemView.findViewById(R.id.cri_place);
            this.birthday = (TextView) this.itemView.findViewById(R.id.birthday);
        }
    }
}
