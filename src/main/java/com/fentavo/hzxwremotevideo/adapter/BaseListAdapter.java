package com.fentavo.hzxwremotevideo.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter over a list that subclasses fill and change in place; each subclass builds
 * its own rows in getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mList;

    public BaseListAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
