/*
 * A TextView that forces a square size. After the normal measure pass, it sets both dimensions to
 * the smaller of the measured width and height, or to the larger after setUseSmallerSize(false).
 */
package com.lanveria.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {
    private boolean useSmallerSize = true;

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // For example, a measured size of 120x80 becomes 80x80 by default, or 120x120 when the
        // larger size is used. A change of the flag applies from the next measure pass.
        int finalSize = (useSmallerSize) ? Math.min(width, height) : Math.max(width, height);
        setMeasuredDimension(finalSize, finalSize); // Either width/height would match this case
    }

    public void setUseSmallerSize(boolean useSmaller) {
        useSmallerSize = useSmaller;
    }
}
