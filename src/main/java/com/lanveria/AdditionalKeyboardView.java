/*
 * Builds and places a pop-up row of extra keys above a pressed key, and maps a touch position back
 * to one of those keys. createEmptyView makes a FrameLayout holding a background image and, on top
 * of it, a horizontal LinearLayout. updateViewForKey fills that row, sizes and centres it over the
 * key, and stores each key's right edge in keyEndX. getKeyPosition reads keyEndX, so it needs an
 * earlier updateViewForKey call with a non-empty array.
 */
package com.lanveria;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdditionalKeyboardView {

    public static final String LOG_TAG = "AdditionalKeyboardView";
    public static final String ADDITIONAL_VIEW_TAG = "additionalViewTag";
    private FrameLayout additionalView;
    /**
     * These four keep their values from the last non-empty update, and the layout at the end of
     * updateViewForKey reuses them when the extra array is null or empty.
     */
    private int viewWidth;
    private int viewHeight;
    private int viewPosX;
    private int viewPosY;

    public AdditionalKeyboardView(Context context, Customization customization) {
        additionalView = createEmptyView(context, customization);
    }

    /**
     * The background image is added first so the key row draws above it; both children get ids so
     * updateViewForKey can find them again.
     */
    private FrameLayout createEmptyView(Context context, Customization customization) {

        FrameLayout parent = new FrameLayout(context);

        ImageView bgImage = new ImageView(context);
        bgImage.setId(R.id.additional_keyboard_background);
        FrameLayout.LayoutParams iLParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        bgImage.setLayoutParams(iLParams);
        bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        parent.addView(bgImage);

        LinearLayout ll = new LinearLayout(context);
        ll.setId(R.id.additional_keyboard_view);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(ll);

        return parent;
    }

    /**
     * Fills the extra horizontal row shown above a key with the given additional keys
     * @param key view of the key the additional row belongs to
     * @param extraArray additional keys to show
     * @param uppercase shift to upper case or not
     */
    public void updateViewForKey(Context context, View key, Keyboard.Key[] extraArray, boolean uppercase, Customization customization) {

        if (additionalView == null) {

            additionalView = createEmptyView(context, customization);
        }

        ImageView bgImage = (ImageView) additionalView.findViewById(R.id.additional_keyboard_background);
        bgImage.setImageResource(customization.additionalKeysSpecialBgRes);
        // SRC_IN paints specialColor over the image's opaque pixels and keeps the image's alpha,
        // so the drawable only supplies the shape.
        bgImage.setColorFilter(customization.specialColor, PorterDuff.Mode.SRC_IN);


        LinearLayout ll = (LinearLayout) additionalView.findViewById(R.id.additional_keyboard_view);

        ll.removeAllViews();

        // Position relative to the key's grandparent: the parent's offset plus the key's offset
        // inside that parent.
        int keyPositionX    = ((View) key.getParent()).getLeft() + key.getLeft();
        int keyPositionY    = ((View) key.getParent()).getTop()  + key.getTop();
        int keyWidth        = key.getWidth();
        int keyHeight       = key.getHeight();

        // The key's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) key.getLayoutParams();

        // On null or empty input the row stays cleared, keyEndX and visibility are left as they
        // were, and the old size and position are laid out again.
        if (extraArray != null && extraArray.length > 0) {

            keyEndX = new float[extraArray.length];

            additionalView.setVisibility(View.VISIBLE);

            float extraWidth = 0;
            for (int i=0; i < extraArray.length; i++) {

                extraWidth += extraArray[i].size;
            }

            // Sizes are in key widths, e.g. sizes 1, 0.5, 1 with a 100 px key give 250 px.
            viewWidth = (int) (extraWidth * keyWidth);
            viewHeight = keyHeight;
            // Centres the row on the key, e.g. a key at x 400 gives 400 + 50 - 125 = 325; the
            // right-edge clamp runs last, so a row wider than the screen ends up at a negative x.
            viewPosX = keyPositionX + keyWidth / 2 - viewWidth / 2;
            if (viewPosX < 0) {

                viewPosX = 0;
            }
            if ((viewPosX + viewWidth) > GfxUtils.screenWidth) {

                viewPosX = GfxUtils.screenWidth - viewWidth;
            }
            // The row sits exactly one key height above the key.
            viewPosY = keyPositionY - keyHeight;

            ll.removeAllViews();
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            ll.setLayoutParams(layoutParams);
            ll.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams layoutParamsBtn;
            float keyEndSize = 0;
            for (int i=0; i < extraArray.length; i++) {

                // Width is size times the key width in pixels, and size is also the weight.
                LinearLayout.LayoutParams layoutParamsLL =
                        new LinearLayout.LayoutParams((int) (extraArray[i].size * keyWidth), keyHeight, extraArray[i].size);

                //bg
                layoutParamsBtn =
                        new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);

                //text
                FrameLayout.LayoutParams layoutParamsText =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

                FrameLayout keyLayout = new FrameLayout(context);

                ImageView bgImageKey = new ImageView(context);
                bgImageKey.setId(R.id.key_background);
                bgImageKey.setLayoutParams(layoutParamsBtn);
                bgImageKey.setScaleType(ImageView.ScaleType.FIT_XY);
                bgImageKey.setImageResource(customization.keyHighlitedBgRes);
                // DST_IN keeps the drawable's colours and scales its alpha by the colour's alpha.
                bgImageKey.setColorFilter(customization.keyHighlitedBgColor, PorterDuff.Mode.DST_IN);
                keyLayout.addView(bgImageKey);

                TextView textView = new TextView(context);
                textView.setId(R.id.key_foreground);
                textView.setLayoutParams(layoutParamsText);
                if (uppercase) {

                    textView.setText(extraArray[i].upperCase);
                }
                else {

                    textView.setText(extraArray[i].lowerCase);
                }
                // Text is 40% of the row height in pixels, e.g. 100 px gives 40 px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.4f);
                textView.setTextColor(customization.selectedTextColor);
                textView.setGravity(Gravity.CENTER);
                keyLayout.addView(textView);

                // The Keyboard.Key is stored as the tag so the chosen key can be recovered from
                // its view.
                keyLayout.setTag(extraArray[i]);
                keyLayout.setLayoutParams(layoutParamsLL);

                ll.addView(keyLayout);

                // Right edge of key i as a fraction of screen width, adding up the key sizes, e.g.
                // x 0, key 100, sizes 1, 0.5, 1 and screen 1000 give 0.1, 0.15, 0.25.
                keyEndSize += extraArray[i].size;
                keyEndX[i] = (viewPosX + keyEndSize * keyWidth) / GfxUtils.screenWidth;
            }
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        // Right and bottom margins fill the rest of the screen width and keyboard height, where
        // the keyboard height is the screen height times the ratio. Top and bottom both subtract
        // the key's vertical margins.
        layoutParams.setMargins(viewPosX,                               //left
                viewPosY - mParams.topMargin - mParams.bottomMargin,    //top
                GfxUtils.screenWidth - viewPosX - viewWidth,            //right
                (int)(GfxUtils.screenHeight * CustomIME.KEYBOARD_HEIGHT_TO_DISPLAY_HEIGHT_RATIO) - viewPosY - viewHeight - mParams.topMargin - mParams.bottomMargin);      //bottom
        additionalView.setLayoutParams(layoutParams);
    }

    float []keyEndX;

    /**
     * x is a fraction of screen width, and the result is the first key whose right edge is at or
     * past x. With edges 0.1, 0.15 and 0.25, x 0.12 gives 1 and x 0.3 gives -1; the second element
     * is always -1.
     */
    public int[] getKeyPosition(float x) {

        int resultKey[] = new int[]{-1, -1};

        for (int i=0; i < keyEndX.length; i++) {

            if (x <= keyEndX[i]) {

                resultKey[0] = i;
                break;
            }
        }

        // A touch left of the row's start gives -1 even though the first edge would match it.
        if (x < (float)viewPosX / GfxUtils.screenWidth) {

            resultKey[0] = -1;
        }
        return resultKey;
    }

    public FrameLayout getView() {

        return additionalView;
    }
}
