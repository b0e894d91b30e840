/*
 * Stand-in for BottomBarLayout (com.chaychan.library, not served): a row of BottomBarItem children,
 * one for each page of a ViewPager; a tap on an item shows its page, and the item of the page shown
 * is selected and reported to the listener.
 */
package com.chaychan.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBarLayout extends LinearLayout {
    private ViewPager viewPager;
    private OnItemSelectedListener listener;
    private int current;

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() != getChildCount()) {
            throw new IllegalArgumentException("BottomBarItem count must equal the ViewPager's page count");
        }
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomBarLayout.this.viewPager.setCurrentItem(position, false);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int previous = current;
                select(position);
                if (listener != null) {
                    listener.onItemSelected((BottomBarItem) getChildAt(position), previous, position);
                }
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
