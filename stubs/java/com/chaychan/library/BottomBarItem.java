/*
 * Stand-in for BottomBarLayout's item (com.chaychan.library, not served): an icon over a title, taken
 * from android:src, android:text and android:textColor; selection shows through their state lists.
 */
package com.chaychan.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarItem extends LinearLayout {
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.src, android.R.attr.text};
    private final ImageView imageView;
    private final TextView textView;

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        if (a.hasValue(0)) {
            textView.setTextColor(a.getColorStateList(0));
        }
        imageView.setImageDrawable(a.getDrawable(1));
        textView.setText(a.getText(2));
        a.recycle();
        textView.setGravity(Gravity.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
