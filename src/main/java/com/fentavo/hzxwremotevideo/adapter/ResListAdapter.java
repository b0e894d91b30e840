/*
 * Lists video size codes in a ListView, showing each code's description from WHVideoSize with a
 * check mark beside the single selected row. setSelect and reset keep the selection inside the
 * list bounds and redraw all rows.
 */
package com.fentavo.hzxwremotevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavo.hzxwremotevideo.R;
import com.wh2007.include.WHVideoSize;

import java.util.List;

public class ResListAdapter extends BaseListAdapter<Integer>{

	private int select = 0;
	
	public ResListAdapter(Context context, List<Integer> list) {
		super(context, list);
	}
	
	/**
	 * Clamps the index and then returns that entry. For example, -2 becomes 0 and 5 becomes 2 in a
	 * three-item list. The list must not be empty, since the clamped index is read.
	 */
	public int setSelect(int sel) {
		if(sel < 0) sel = 0;
		if(sel >= mList.size()) sel = mList.size() - 1;
		select = sel;
		notifyDataSetChanged();
		return mList.get(sel);
	}
	
	public void reset(List<Integer> list, int sel) {
		mList.clear();
		mList.addAll(list);
		setSelect(sel);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resolution_list, null);
			holder = new ViewHolder();
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Integer size = mList.get(position);
		// A null entry is passed on as -1 so the lookup still receives an int.
		if(size == null) {
			size = -1;
		}
		holder.tvSize.setText(WHVideoSize.getWHVideoSizeDes(size));
		if(select == position) {
			holder.ivSelect.setVisibility(View.VISIBLE);
		} else {
			holder.ivSelect.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	private static class ViewHolder {
		TextView tvSize;
		ImageView ivSelect;
	}

}
