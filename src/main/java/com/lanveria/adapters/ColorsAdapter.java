/*
 * Shows a grid of text colours, one cell per colour, each tinting the same key drawable. The
 * constructor builds the palette with generateColors and then finds the saved text colour in it.
 * Each click moves the selection mark, sends the cell's tag to MainActivity.processClick and looks
 * the saved colour up again. Binding marks the cell whose position equals selectedItem and records
 * it in clickedView, so the next click can clear it.
 */
package com.lanveria.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanveria.Customization;
import com.lanveria.MainActivity;
import com.lanveria.R;

import java.util.ArrayList;

public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ViewHolder> {

    public static final int NUM_OF_COLUMNS = 6;

    public static final String LOG_TAG = "ColorsAdapter";
    Context context;

    ArrayList<Integer> colors;

    public int selectedItem;
    public View clickedView;

    View.OnClickListener clickListener;

    public ColorsAdapter(Context context) {
        this.context = context;
        // The palette has to exist before updateSelectedItem searches it.
        colors = generateColors();
        updateSelectedItem(context);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doColorsClick(v);
            }
        };
    }

    /**
     * Clears the old mark if a cell is recorded, marks the tapped view, and passes its tag on.
     * Afterwards selectedItem is recomputed from Customization, so rebinding marks the cell that
     * matches the saved colour.
     */
    private void doColorsClick(View v) {
        if (clickedView != null && clickedView.findViewById(R.id.selection_image) != null) {
            clickedView.findViewById(R.id.selection_image).setVisibility(View.INVISIBLE);
        }
        clickedView = v;
        clickedView.findViewById(R.id.selection_image).setVisibility(View.VISIBLE);

        MainActivity.instance.processClick((String) v.getTag());

        updateSelectedItem(context);
    }

    public void updateSelectedItem(Context cntx) {
        int selectedTxtColor = Customization.getInstance(cntx).selectedTextColor;

        // indexOf returns -1 when the saved colour is not in the palette, and then no cell is
        // marked.
        selectedItem = colors.indexOf(selectedTxtColor);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_grid_menu_item, parent, false);

        // Replaces whatever layout params the inflated item had, so each cell wraps its content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int c = colors.get(position);

        // The tag carries the ARGB int in decimal. Colours from HSVToColor are opaque, so white
        // gives "textColor--1".
        holder.bgItem.setTag("textColor-" + c);
        holder.bgIcon.setImageResource(R.drawable.template_key_1_selected);
        // SRC_IN paints colour c over only the non-transparent pixels of the key drawable.
        holder.bgIcon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
        if (position == selectedItem) {
            holder.selectionImage.setVisibility(View.VISIBLE);
            clickedView = holder.bgItem;
        } else {
            holder.selectionImage.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return colors.size();
    }

    // Builds a palette: six grey shades, then for each hue rising saturation and falling brightness
    public ArrayList<Integer> generateColors() {
        colors = new ArrayList<>();

        int NUM_SAT = 4;
        double step = 1.0 / NUM_SAT;

        int NUM_HUE = 36;
        double hueStep = 360.0 / NUM_HUE;

        float[] hSV = new float[3];
        // Six greys with brightness (5 - i) / 5, that is 1.0, 0.8, 0.6, 0.4, 0.2 and 0.0, going
        // from white to black.
        for (int i = 0; i < 6; i++) {
            hSV[0] = 0;
            hSV[1] = 0;
            hSV[2] = (float) ((double) (5 - i) / 5);
            colors.add(Color.HSVToColor(hSV));
        }
        // 36 hues, 0, 10, and so on up to 350 degrees.
        for (double i = 0; i < 360; i+=hueStep) {
            // At full brightness, saturation rises through 0.25, 0.5, 0.75 and 1.0, which gives
            // four colours.
            for (double k = step; k <= 1; k+=step) {
                hSV[0] = (float) i;
                hSV[1] = (float) k;
                hSV[2] = 1f;
                colors.add(Color.HSVToColor(hSV));
                if (colors.size() == 42) {
                    Log.e("", "");
                }
            }
            // At full saturation, brightness falls through 0.75 and 0.5, stopping before 0.25.
            // That makes six colours per hue and 6 + 36 × 6 = 222 in all.
            for (double k = 1 - step; 2 * step <= k; k-=step) {
                hSV[0] = (float) i;
                hSV[1] = 1f;
                hSV[2] = (float) k;
                colors.add(Color.HSVToColor(hSV));
                if (colors.size() == 42) {
                    Log.e("", "");
                }
            }
        }

        return colors;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout bgItem;
        public ImageView bgIcon;
        public ImageView selectionImage;


        public ViewHolder(View view) {
            super(view);

            bgItem = (FrameLayout) view.findViewById(R.id.bg_item);
            bgIcon = (ImageView) view.findViewById(R.id.bg_icon);
            selectionImage = (ImageView) view.findViewById(R.id.selection_image);
        }
    }
}
