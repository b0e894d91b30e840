package com.fentavo.hzxwremotevideo.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog at the bottom of the screen showing the given content view; a tap on any of the given
 * ids goes to the OnBottomItemClickListener.
 */
public class PayBottomDialog extends Dialog implements View.OnClickListener {

    public interface OnBottomItemClickListener {
        void onBottomItemClick(PayBottomDialog dialog, View view);
    }

    private OnBottomItemClickListener mListener;

    public PayBottomDialog(Context context, View contentView, int[] ids) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        for (int id : ids) {
            contentView.findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnBottomItemClickListener(OnBottomItemClickListener listener) {
        mListener = listener;
    }

    public void bottmShow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        show();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onBottomItemClick(this, v);
        }
    }
}
