package com.wh2007.media.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small window over the room that shows the user's own video: a WHMediaLayout placed from
 * XML.
 */
public class WHFloatLayout extends WHMediaLayout {
    public WHFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
