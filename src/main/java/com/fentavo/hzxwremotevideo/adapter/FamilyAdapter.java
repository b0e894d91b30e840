/*
 * RecyclerView adapter for RelationInfoBean rows that shows a name and ID card number, with
 * delete, edit and receive icons whose visibility depends on the type given to the constructor.
 * Type 0 shows only delete, type 1 shows edit and receive, and other values leave the layout's
 * defaults. isSelect maps each row index to a selected flag: the receive icon toggles it, and the
 * flag sets that icon's selected state. The map is rebuilt with all entries false whenever the
 * list is set through the constructor or refreshData. Every listener callback carries the tapped
 * row's layout position.
 */
package com.fentavo.hzxwremotevideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.RelationInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.ViewHolder> {
    private Context mContext;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    private LayoutInflater inf;
    /**
     * Keyed by row index 0 to size-1 as of the last initData. The field is public and getIsSelect
     * returns the same map, so callers share it with the adapter.
     */
    public Map<Integer, Boolean> isSelect;
    private List<RelationInfoBean> mList = new ArrayList();
    /**
     * Read in the ViewHolder constructor, so it fixes icon visibility when each holder is created,
     * not when it is bound.
     */
    private int mType = 0;

    public interface OnRecyclerViewItemListener {
        void onDeleteClickListener(int i);

        void onEditClickListener(int i);

        void onReceiveClickListener(int i);
    }

    public FamilyAdapter(Context context, List<RelationInfoBean> list, int type) {
        this.mContext = context;
        this.mList = list;
        this.mType = type;
        this.inf = LayoutInflater.from(context);
        initData();
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListener) {
        this.mOnRecyclerViewItemListener = onRecyclerViewItemListener;
    }

    /**
     * Resets every flag. A three-item list yields {0: false, 1: false, 2: false}, and any earlier
     * selections are dropped.
     */
    private void initData() {
        this.isSelect = new HashMap();
        for (int i = 0; i < this.mList.size(); i++) {
            this.isSelect.put(Integer.valueOf(i), false);
        }
    }

    /**
     * Clears all selections as well as swapping the list; the RecyclerView is not notified here.
     */
    public void refreshData(List<RelationInfoBean> list) {
        this.mList = list;
        initData();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = this.inf.inflate(R.layout.item_relation_receive, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (viewHolder != null) {
            if (this.mOnRecyclerViewItemListener != null) {
                deleteOnClick(viewHolder, viewHolder.pDelete);
                receiveOnClick(viewHolder, viewHolder.pReceive);
                editOnClick(viewHolder, viewHolder.pEdit);
            }
            // The null check covers positions with no entry in the map, such as items added to the
            // list object after initData ran. Those rows keep whatever selected state the recycled
            // view already had.
            if (this.isSelect.get(Integer.valueOf(i)) != null) {
                if (this.isSelect.get(Integer.valueOf(i)).booleanValue()) {
                    viewHolder.pReceive.setSelected(true);
                } else {
                    viewHolder.pReceive.setSelected(false);
                }
            }
            viewHolder.pName.setText(this.mList.get(i).getName());
            viewHolder.pIdCard.setText(this.mList.get(i).getIdcard());
        }
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pDelete;
        TextView pIdCard;
        ImageView pEdit;
        TextView pName;
        ImageView pReceive;

        public ViewHolder(View itemView) {
            super(itemView);
            this.pDelete = (ImageView) itemView.findViewById(R.id.delete_img);
            this.pName = (TextView) itemView.findViewById(R.id.family_name);
            this.pIdCard = (TextView) itemView.findViewById(R.id.id_card);
            this.pEdit = (ImageView) itemView.findViewById(R.id.edit_img);
            this.pReceive = (ImageView) itemView.findViewById(R.id.receive_img);
            // setVisibility is given raw constants: 0 is View.VISIBLE and 8 is View.GONE.
            if (FamilyAdapter.this.mType == 0) {
                this.pDelete.setVisibility(0);
                this.pEdit.setVisibility(8);
                this.pReceive.setVisibility(8);
            } else if (FamilyAdapter.this.mType == 1) {
                this.pDelete.setVisibility(8);
                this.pEdit.setVisibility(0);
                this.pReceive.setVisibility(0);
            }
        }
    }

    private void deleteOnClick(final RecyclerView.ViewHolder holder, ImageView pItem) {
        pItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                FamilyAdapter.this.mOnRecyclerViewItemListener.onDeleteClickListener(position);
            }
        });
    }

    /**
     * Toggles the flag for the tapped row (false becomes true and true becomes false), then
     * redraws every row through notifyDataSetChanged so the icon shows the new state, and then
     * informs the listener. A position with no entry is not toggled but is still reported.
     */
    private void receiveOnClick(final RecyclerView.ViewHolder holder, ImageView pItem) {
        pItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (FamilyAdapter.this.isSelect.get(Integer.valueOf(position)) != null) {
                    if (FamilyAdapter.this.isSelect.get(Integer.valueOf(position)).booleanValue()) {
                        FamilyAdapter.this.isSelect.put(Integer.valueOf(position), false);
                        FamilyAdapter.this.notifyDataSetChanged();
                    } else {
                        FamilyAdapter.this.isSelect.put(Integer.valueOf(position), true);
                        FamilyAdapter.this.notifyDataSetChanged();
                    }
                }
                FamilyAdapter.this.mOnRecyclerViewItemListener.onReceiveClickListener(position);
            }
        });
    }

    private void editOnClick(final RecyclerView.ViewHolder holder, ImageView pItem) {
        pItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                FamilyAdapter.this.mOnRecyclerViewItemListener.onEditClickListener(position);
            }
        });
    }

    /**
     * Returns the live map, so callers see later toggles made by taps.
     */
    public Map<Integer, Boolean> getIsSelect() {
        return this.isSelect;
    }
}
