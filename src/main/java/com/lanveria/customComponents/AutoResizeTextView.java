/*
 * Lays the view out, then shrinks the text size one pixel at a time until the text, measured as a
 * single run, fits the width times the allowed lines and the font spacing times those lines fits
 * the height. Only a changed size is applied.
 */
package com.lanveria.customComponents;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, one pixel at a time, until the text fits its width and
 * height.
 */
public class AutoResizeTextView extends TextView {

    /**
     * In pixels, like getTextSize(); at this floor the loop stops even if the text still
     * overflows.
     */
    public static final float MIN_TEXT_SIZE = 8;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // A TextView without maxLines may wrap as often as its height allows.
        int lines = getMaxLines() > 0 && getMaxLines() < Integer.MAX_VALUE ? getMaxLines() : 1;
        String text = getText().toString();
        // A copy, so trial sizes never touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        // Example: width 100 and two lines allow 200 px, so text measuring 250 px at size 20 steps
        // down until it fits; a zero width or height ends the loop at once.
        while (size > MIN_TEXT_SIZE && width > 0 && height > 0
                && (paint.measureText(text) > width * lines || paint.getFontSpacing() * lines > height)) {
            size--;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
