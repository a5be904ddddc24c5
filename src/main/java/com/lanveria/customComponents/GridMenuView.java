/*
 * Fills this menu with a RecyclerView. populateMenu inflates the grid layout into the view. A menu
 * type of "background", in any letter case, gets a BackgroundsAdapter in a vertical list. Any
 * other type gets a ColorsAdapter in a vertical grid with ColorsAdapter.NUM_OF_COLUMNS columns.
 * The nativeLoaded flag only reaches the backgrounds adapter if setNative is called before
 * populateMenu.
 */
package com.lanveria.customComponents;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lanveria.R;
import com.lanveria.adapters.BackgroundsAdapter;
import com.lanveria.adapters.ColorsAdapter;

/**
 * Custom {@code ViewGroup} entirely dedicated to menus with grid (e.g. for colors)
 */
public class GridMenuView extends MenuView {
    public static final String LOG_TAG = "GridMenuView";
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    Context context;
    View thisView;

    public GridMenuView(Context context) {
        this(context, null);
    }

    public GridMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Read only when populateMenu builds a backgrounds adapter, so later setNative calls do not
     * change an adapter that already exists.
     */
    boolean nativeLoaded = false;

    public void setNative(boolean nativeLoaded) {
        this.nativeLoaded = nativeLoaded;
    }

    /**
     * Inflates the grid layout and sets up a vertical list of backgrounds for "background",
     * otherwise a 6-column grid of colors.
     */
    public void populateMenu(Context context, String menuType) {
        this.context = context;
        // Inflating with this view as root attaches the layout to it and returns this view, so
        // findViewById below searches this view's own subtree.
        thisView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_grid_menu_view, this);
        recyclerView = (RecyclerView) thisView.findViewById(R.id.menu_container);

        // Calling equalsIgnoreCase on the literal lets a null menuType fall through to the colors
        // branch instead of throwing.
        if ("background".equalsIgnoreCase(menuType)) {
            adapter = new BackgroundsAdapter(context, nativeLoaded);
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        } else {
            adapter = new ColorsAdapter(context);
            layoutManager = new GridLayoutManager(context, ColorsAdapter.NUM_OF_COLUMNS, GridLayoutManager.VERTICAL, false);
            recyclerView.setHasFixedSize(true);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
