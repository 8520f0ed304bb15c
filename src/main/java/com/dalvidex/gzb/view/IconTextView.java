/*
 * TextView that applies the shared static typeface each time it draws, so every instance picks up
 * a new value of that field on its next draw.
 */
package com.dalvidex.gzb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {

    /**
     * Shared by all instances and read on each draw. Until something assigns it, draw passes null
     * to setTypeface.
     */
    public static Typeface typeface = null;

    public IconTextView(Context context) {
        super(context, null);
    }
    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
    }
    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        setTypeface(typeface);
        super.draw(canvas);
    }

}
