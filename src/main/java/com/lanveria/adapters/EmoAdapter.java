/*
 * Feeds a list or grid with one TextView for each emoticon string, with backgrounds alternating
 * blue and green. setEmos must be called before the list asks for its count, because getCount
 * reads emos.length.
 */
package com.lanveria.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class EmoAdapter extends BaseAdapter {

    public static final String LOG_TAG = "EmoAdapter";

    private Context context;

    private String[] emos;

    /**
     * Being private, it makes outside code supply a Context, which getView needs to create views.
     */
    private EmoAdapter() {
    }

    public EmoAdapter(Context context) {
        this.context = context;
    }

    public void setEmos(String[] e) {
        int l = e.length;
        emos = new String[l];
        // Copies the array, so that replacing entries in the caller's array afterwards does not
        // change what is shown.
        System.arraycopy(e, 0, emos, 0, l);
    }

    @Override
    public int getCount() {
        return emos.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or distinct id is offered; the view is built from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            // A new view is set up only when there is none to reuse: a 50 by 50 px cell with 40 px
            // centred text. A recycled view keeps these settings.
            textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(50, 50, Gravity.CENTER));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
            textView.setGravity(Gravity.CENTER);
        } else {
            textView = (TextView) convertView;
        }
        // The colour follows the position, also on a recycled view.
        if (position % 2 == 0) {
            textView.setBackgroundColor(Color.BLUE);
        } else {
            textView.setBackgroundColor(Color.GREEN);
        }

        textView.setText(emos[position]);

        return textView;
    }
}
