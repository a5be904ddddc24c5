/*
 * A LinearLayout that adds only a public int scrollPos, which starts at 0 and is never read here.
 * All three constructors chain down to the superclass constructor.
 */
package com.lanveria.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MenuView extends LinearLayout {

    public static final String LOG_TAG = "MenuView";

    public int scrollPos = 0;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
