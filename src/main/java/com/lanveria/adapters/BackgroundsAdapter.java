/*
 * Shows the background thumbnails in a RecyclerView as rows of four, with a native-ad row at every
 * adapter position p where p % 4 == 1. The constructor scans the drawables to build bgRes and the
 * row count, reads the saved background to mark, and optionally pulls native ads from AdHelper.
 * Item rows map their position back to a run of four backgrounds through getRealPosition. Ad rows
 * pick an ad by position modulo the ad count, or collapse to zero height when there is none.
 * Clicks move the selection mark between cells and pass the cell's tag to
 * MainActivity.processClick.
 */
package com.lanveria.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lanveria.Customization;
import com.lanveria.MainActivity;
import com.lanveria.R;
import com.lanveria.customComponents.AutoResizeTextView;
import com.lanveria.start.AdHelper;

import java.util.ArrayList;

public class BackgroundsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_ITEMS = 1;
    public static final int VIEW_TYPE_NATIVE_AD = 2;

    /**
     * Serves both as the number of cells in each item row and as the period of the ad rows, so
     * positions 1, 5, 9 and so on are ads.
     */
    public static final int NUM_OF_COLUMNS = 4;

    public static final String LOG_TAG = "BackgroundsAdapter";

    ViewGroup.LayoutParams layoutParams;

    private Context context;

    /**
     * Drawable ids for background_1_icon, background_2_icon and so on, indexed from 0, so bgRes[k]
     * belongs to background number k + 1.
     */
    private int[] bgRes;
    /**
     * Size of nativeAds, or 0 while no ads are held; binding uses it both as a guard and as the
     * modulus that picks an ad.
     */
    private int nativeNo;
    private boolean nativeLoaded = false;
    /**
     * Total adapter positions, item rows plus ad rows, computed in fillBgRes.
     */
    private int count;
    private ArrayList<UnifiedNativeAd> nativeAds;
    /**
     * Zero-based index into bgRes of the saved background, while tags and Customization count
     * backgrounds from 1.
     */
    public int selectedItem;

    /**
     * The cell that currently shows the selection mark, kept so the next click can hide it.
     */
    public View clickedView;

    private View.OnClickListener clickListener;

    public BackgroundsAdapter(Context context, boolean loadNative) {
        this.context = context;
        // Must run before anything is bound, because it fills bgRes and sets count.
        fillBgRes(context);

        selectedItem = Customization.getInstance(context).selectedBackground - 1;

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBgClick(v);
            }
        };

        if (loadNative) {
            setNativeAds();
        }
        nativeLoaded = loadNative;
    }

    /**
     * Hides the mark on the previously marked cell, if there is one, and shows it on the tapped
     * cell. It then passes the tag to processClick and rereads the saved background, so later
     * binds mark the same cell.
     */
    private void doBgClick(View v) {
        if (clickedView != null && clickedView.findViewById(R.id.selection_image) != null) {
            clickedView.findViewById(R.id.selection_image).setVisibility(View.INVISIBLE);
        }
        clickedView = v;
        clickedView.findViewById(R.id.selection_image).setVisibility(View.VISIBLE);
        MainActivity.instance.processClick((String) v.getTag());
        selectedItem = Customization.getInstance(context).selectedBackground - 1;
    }


    @Override
    public int getItemViewType(int position) {
        // For example, positions 0, 2, 3 and 4 are item rows and positions 1 and 5 are ad rows.
        return (position % NUM_OF_COLUMNS == 1) ? VIEW_TYPE_NATIVE_AD : VIEW_TYPE_ITEMS;
    }

    // Maps an adapter position to a row index among the item rows, skipping ad rows
    private int getRealPosition(int pos) {
        if (pos % NUM_OF_COLUMNS != 1) {
            // Subtracts the ad rows that come before pos, since (pos + 2) / 4 counts positions 1,
            // 5, 9 and so on that are below pos. For example, pos 6 gives 6 - 8 / 4 = 4, the fifth
            // item row after the rows at 0, 2, 3 and 4. Position 0 is returned unchanged.
            return (pos > 1 ? (pos - (pos + 2) / (NUM_OF_COLUMNS)) : pos);
        } else {
            return (pos - pos / (NUM_OF_COLUMNS) - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_NATIVE_AD) {
            View v1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_native_ads, parent, false);
            viewHolder = new ViewHolderNativeAd(v1);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_grid_menu_row, parent, false);
            // All four cells share one listener, and the tag set at bind time tells which
            // background was tapped.
            view.findViewById(R.id.item_1).setOnClickListener(clickListener);
            view.findViewById(R.id.item_2).setOnClickListener(clickListener);
            view.findViewById(R.id.item_3).setOnClickListener(clickListener);
            view.findViewById(R.id.item_4).setOnClickListener(clickListener);

            viewHolder = new ViewHolderItemsRow(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewH, int position) {
        if (viewH instanceof ViewHolderItemsRow) {
            int nr = getRealPosition(position);
            // Number of the first background in this row, counting from 1; item row 2 starts at
            // background 9.
            int itemNo = 1 + nr * NUM_OF_COLUMNS;
            ViewHolderItemsRow holder = (ViewHolderItemsRow) viewH;

            for (int i = 0; i < BackgroundsAdapter.NUM_OF_COLUMNS; i++) {
                // Gives tags such as "background-9", which doBgClick passes to processClick.
                holder.bgItem[i].setTag("background-" + itemNo);
                holder.bgIcon[i].setImageResource(bgRes[itemNo - 1]);
                if (itemNo - 1 == selectedItem) {
                    holder.selectionImage[i].setVisibility(View.VISIBLE);
                    // Records the marked cell so that a click on another cell can clear its mark.
                    clickedView = holder.bgItem[i];
                } else {
                    holder.selectionImage[i].setVisibility(View.INVISIBLE);
                }
                itemNo++;
            }
        } else {
            ViewHolderNativeAd adHolder = (ViewHolderNativeAd) viewH;
            UnifiedNativeAd nativeAd = null;
            if (nativeNo > 0) {
                // Ads repeat down the list, so with 3 ads the row at position 5 shows ad 5 % 3 =
                // 2.
                int nativePos = position % nativeNo;
                nativeAd = nativeAds.get(nativePos);
            }

            if (nativeAd != null) {
                adHolder.nativeAdView.setVisibility(View.VISIBLE);
                // A row collapsed by an earlier bind without ads gets back its layout's height.
                adHolder.nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The icon view is registered before getIconView is read and cast below.
                adHolder.unifiedNativeAdView.setIconView(adHolder.iconI);
                adHolder.adTitle.setText(nativeAd.getHeadline());
                adHolder.buttonAd.setText(nativeAd.getCallToAction());
                if (nativeAd.getIcon() != null) {
                    ((ImageView) adHolder.unifiedNativeAdView.getIconView())
                            .setImageDrawable(nativeAd.getIcon().getDrawable());
                }
                adHolder.unifiedNativeAdView.setHeadlineView(adHolder.adTitle);
                adHolder.unifiedNativeAdView.setCallToActionView(adHolder.buttonAd);
                // Called last so that the headline, icon and call-to-action views are already
                // registered with the ad view.
                adHolder.unifiedNativeAdView.setNativeAd(nativeAd);
            } else {
                // With no ad, the row is hidden and given height 0 so that it leaves no gap in the
                // grid.
                layoutParams = adHolder.nativeAdView.getLayoutParams();
                adHolder.nativeAdView.setVisibility(View.GONE);
                adHolder.nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
        }
    }


    public void setNativeAds() {
        // Fetches only while no ads are held, so an empty result leaves nativeNo at 0 and a later
        // call tries again.
        if (nativeNo == 0) {
            nativeAds = AdHelper.getInstance(MainActivity.instance).getAdMobNativeAds();
            nativeNo = nativeAds.size();
            Log.e("TEST", "Set Native != 0");
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    private void fillBgRes(Context cntx) {
        int i = 0;
        // Probes background_1_icon, background_2_icon and so on until getIdentifier returns 0 for
        // a name.
        do {
            i++;
        } while (cntx.getResources().getIdentifier("background_" + i + "_icon", "drawable", cntx.getPackageName()) > 0);
        // The loop stops one past the last id found: with icons 1 to 20 it stops at 21, and i
        // becomes 20.
        i--;

        bgRes = new int[i];

        for (int j = 0; j < i; j++) {
            Resources resources = cntx.getResources();
            bgRes[j] = resources.getIdentifier("background_" + (j + 1) + "_icon", "drawable", cntx.getPackageName());
        }

        // Counts only full rows of four, so any backgrounds left over after the last multiple of
        // four get no row.
        count = bgRes.length / NUM_OF_COLUMNS;
        // Adds the ad rows: one at position 1, plus one for every four item rows. With 20
        // backgrounds this gives 5 + 1 + 1 = 7 positions, with ads at 1 and 5. With no icons,
        // count is still 1.
        count += (count / NUM_OF_COLUMNS) + 1;
    }


    public static class ViewHolderItemsRow extends RecyclerView.ViewHolder {

        /**
         * Each array holds four cells, matching the NUM_OF_COLUMNS loop in onBindViewHolder.
         */
        public FrameLayout[] bgItem = new FrameLayout[4];
        public ImageView[] bgIcon = new ImageView[4];
        public ImageView[] selectionImage = new ImageView[4];

        public ViewHolderItemsRow(View view) {
            super(view);
            bgItem[0] = (FrameLayout) view.findViewById(R.id.item_1);
            bgIcon[0] = (ImageView) view.findViewById(R.id.item_1).findViewById(R.id.bg_icon);
            selectionImage[0] = (ImageView) view.findViewById(R.id.item_1).findViewById(R.id.selection_image);
            bgItem[1] = (FrameLayout) view.findViewById(R.id.item_2);
            bgIcon[1] = (ImageView) view.findViewById(R.id.item_2).findViewById(R.id.bg_icon);
            selectionImage[1] = (ImageView) view.findViewById(R.id.item_2).findViewById(R.id.selection_image);

            bgItem[2] = (FrameLayout) view.findViewById(R.id.item_3);
            bgIcon[2] = (ImageView) view.findViewById(R.id.item_3).findViewById(R.id.bg_icon);
            selectionImage[2] = (ImageView) view.findViewById(R.id.item_3).findViewById(R.id.selection_image);
            bgItem[3] = (FrameLayout) view.findViewById(R.id.item_4);
            bgIcon[3] = (ImageView) view.findViewById(R.id.item_4).findViewById(R.id.bg_icon);
            selectionImage[3] = (ImageView) view.findViewById(R.id.item_4).findViewById(R.id.selection_image);
        }
    }

    public static class ViewHolderNativeAd extends RecyclerView.ViewHolder {

        /**
         * Root of the ad row; this is what gets hidden and resized when there is no ad to show.
         */
        public View nativeAdView;
        /**
         * Holds the ad and registers its asset views, which are set during binding.
         */
        private UnifiedNativeAdView unifiedNativeAdView;
        public ImageView iconI;
        public AutoResizeTextView adTitle;
        public AutoResizeTextView buttonAd;

        public ViewHolderNativeAd(View view) {
            super(view);
            nativeAdView = view;
            unifiedNativeAdView = (UnifiedNativeAdView) view.findViewById(R.id.nativeHolder);
            iconI = (ImageView) view.findViewById(R.id.nativeAdI);
            adTitle = (AutoResizeTextView) view.findViewById(R.id.nativeTitleT);
            buttonAd = (AutoResizeTextView) view.findViewById(R.id.nativeGetT);
        }
    }
}
