/*
 * Turns one Keyboard into two finished Android view trees, one with upper-case labels and one with
 * lower-case labels. Each row is a horizontal LinearLayout with an equal share of the height, and
 * each key is a FrameLayout weighted by its size. Inside each key, a tinted background image sits
 * under either a text label or a symbol image. Rows from the last visible slot onward are stacked
 * in one FrameLayout over a hidden trackpad image, and only the active one is shown. GfxUtils.init
 * runs first because text sizing reads the screen height it sets.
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
import android.widget.TextView;

import java.util.ArrayList;

public class KeyboardView {
    Keyboard keyboard;
    LinearLayout upperCaseKeyboardView;
    LinearLayout lowerCaseKeyboardView;
    /**
     * createView runs twice, so this list gets the frame of every emo key from both trees,
     * upper-case tree first.
     */
    public ArrayList<View> emoKeys;
    public final static String LOG_TAG = "KeyboardView";

    public KeyboardView(Context context, Keyboard keyboard, Customization customization) {
        super();
        GfxUtils.init(context);
        emoKeys = new ArrayList<>();
        this.keyboard = keyboard;
        // createView reads the caps flag to choose labels, so the flag is set before each build.
        // The shared Keyboard ends with caps off.
        keyboard.setCaps(true);
        upperCaseKeyboardView = createView(context, customization);
        keyboard.setCaps(false);
        lowerCaseKeyboardView = createView(context, customization);
    }

    private LinearLayout createView(Context context, Customization customization) {
        LinearLayout.LayoutParams kbdLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout kbdLayout = new LinearLayout(context);
        kbdLayout.setLayoutParams(kbdLayoutParams);
        kbdLayout.setOrientation(LinearLayout.VERTICAL);
        kbdLayout.setBackgroundResource(customization.backgroundRes);
        FrameLayout lastRowLayout = null;

        // Label size comes from this value. For example, if the screen height times the ratio were
        // 800 px across 4 visible rows, keyHeight would be 200 px and labels 80 px.
        float keyHeight = GfxUtils.screenHeight * CustomIME.KEYBOARD_HEIGHT_TO_DISPLAY_HEIGHT_RATIO / keyboard.numOfVisibleRows;
        int numOfRows = keyboard.rows.length;
        for (int i = 0; i < numOfRows; i++) {
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setLayoutParams(rowLayoutParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setTag(i);
            // Main rows before the last slot are shown. Among the rows from that slot on, only the
            // active last row is shown, and the others are GONE.
            if (i < (keyboard.numOfVisibleRows - 1) || i == keyboard.activeLastRowIndex) {
                rowLayout.setVisibility(View.VISIBLE);
            } else {
                rowLayout.setVisibility(View.GONE);
            }
            int numOfButtons = keyboard.rows[i].keys.length;
            for (int j = 0; j < numOfButtons; j++) {
                // A width of 0 with the key size as weight splits the row in proportion to key
                // sizes, the same proportions Keyboard.initKeyPositions uses for hit testing.
                LinearLayout.LayoutParams keyLytParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, keyboard.rows[i].keys[j].size);

                FrameLayout.LayoutParams bgImgParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                FrameLayout.LayoutParams keyContentParams = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                FrameLayout keyLayout = new FrameLayout(context);
                String keyType = keyboard.rows[i].keys[j].type;

                // Set the key background
                ImageView keyBgImg = new ImageView(context);
                keyBgImg.setId(R.id.key_background);
                keyBgImg.setLayoutParams(bgImgParams);
                keyBgImg.setScaleType(ImageView.ScaleType.FIT_XY);
                keyBgImg.setImageResource(customization.keyDefaultBgRes);
                keyBgImg.setColorFilter(customization.keyDefaultBgColor, PorterDuff.Mode.MULTIPLY);
                keyLayout.addView(keyBgImg);

                // Types are matched ignoring case. Only the number and key types get a text label;
                // every other type gets an image.
                if(keyType.equalsIgnoreCase(Keyboard.Key.TYPE_NUMBER) || keyType.equalsIgnoreCase(Keyboard.Key.TYPE_KEY)) {
                    // Draw the keys letters
                    TextView keyText = new TextView(context);
                    keyText.setId(R.id.key_foreground);
                    keyText.setLayoutParams(keyContentParams);
                    if(keyboard.isCapsOn()) {
                        keyText.setText(keyboard.rows[i].keys[j].upperCase);
                    } else {
                        keyText.setText(keyboard.rows[i].keys[j].lowerCase);
                    }
                    keyText.setTypeface(customization.selectedTypeface);
                    keyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyHeight * 0.4f);
                    keyText.setTextColor(customization.selectedTextColor);
                    keyText.setGravity(Gravity.CENTER);
                    keyLayout.addView(keyText);
                } else {
                    // Draw the keys symbols
                    ImageView keyImg = new ImageView(context);
                    keyImg.setId(R.id.key_foreground);
                    keyImg.setLayoutParams(keyContentParams);
                    // SRC_IN repaints the symbol's opaque pixels in the text color. The emo branch
                    // clears this filter, so that icon keeps its own colors.
                    keyImg.setColorFilter(customization.selectedTextColor, PorterDuff.Mode.SRC_IN);
                    if (keyType.equalsIgnoreCase(Keyboard.Key.TYPE_CAPS)) {
                        // Replaces the key_foreground id set above, so this image is found by
                        // caps_key_imageview instead.
                        keyImg.setId(R.id.caps_key_imageview);
                        keyImg.setImageResource(R.drawable.symbol_case_first);
                    } else if (keyType.equalsIgnoreCase(Keyboard.Key.TYPE_DELETE)) {
                        keyImg.setImageResource(R.drawable.symbol_delete);
                    } else if (keyType.equalsIgnoreCase(Keyboard.Key.TYPE_LAYOUT)) {
                        keyImg.setImageResource(R.drawable.symbol_symbols);
                    } else if (keyType.equalsIgnoreCase(Keyboard.Key.TYPE_EMO)) {
                        keyImg.setColorFilter(null);
                        keyImg.setImageResource(R.drawable.symbol_emoticons);
                        emoKeys.add(keyLayout);
                    } else if (keyType.equalsIgnoreCase(Keyboard.Key.TYPE_KEYBOARD)) {
                        keyImg.setImageResource(R.drawable.symbol_next);
                    } else if (keyType.equalsIgnoreCase(Keyboard.Key.TYPE_SPACE)) {
                        keyImg.setImageResource(R.drawable.symbol_space);
                    } else if (keyType.equalsIgnoreCase(Keyboard.Key.TYPE_DONE)) {
                        keyImg.setImageResource(R.drawable.symbol_return);
                    }
                    keyLayout.addView(keyImg);
                }
                keyLayout.setLayoutParams(keyLytParams);
                keyLayout.setTag(keyboard.rows[i].keys[j]);
                // INVISIBLE rather than GONE keeps the empty key's weighted space, so neighbouring
                // keys do not widen.
                if(keyType.equalsIgnoreCase(Keyboard.Key.TYPE_EMPTY)) {
                    keyLayout.setVisibility(View.INVISIBLE);
                }
                rowLayout.addView(keyLayout);
            }
            if (i < keyboard.numOfVisibleRows - 1) {
                kbdLayout.addView(rowLayout);
            } else {
                // The frame is created at the first row of the last slot and reuses that row's
                // weighted params, so it takes one row's share of the height. The trackpad image
                // is added first, so the rows added after it draw on top, and it starts INVISIBLE.
                if(lastRowLayout == null) {
                    lastRowLayout = new FrameLayout(context);
                    lastRowLayout.setLayoutParams(rowLayoutParams);
                    lastRowLayout.setId(R.id.last_row);
                    ImageView spaceKeyImage = new ImageView(context);
                    spaceKeyImage.setId(R.id.space_key_imageview);
                    spaceKeyImage.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    spaceKeyImage.setBackgroundResource(R.drawable.template_trackpad_bgd);
                    spaceKeyImage.setColorFilter(customization.selectedTextColor, PorterDuff.Mode.SRC_IN);
                    spaceKeyImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    spaceKeyImage.setImageResource(R.drawable.symbol_trackpad);
                    spaceKeyImage.setVisibility(View.INVISIBLE);
                    lastRowLayout.addView(spaceKeyImage);
                }
                // Weights only apply inside a LinearLayout, so within the frame the row fills the
                // whole frame instead.
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                lastRowLayout.addView(rowLayout);
            }
         }
        // Added after the loop, so the last-row frame is always the bottom child. It stays null if
        // no row index reaches numOfVisibleRows - 1.
        kbdLayout.addView(lastRowLayout);
        return kbdLayout;
        }

        /**
         * Both getters return the views built in the constructor; nothing is rebuilt on later
         * calls.
         */
        public LinearLayout getLowerCaseKeyboardView() {
            return lowerCaseKeyboardView;
        }

        public LinearLayout getUpperCaseKeyboardView() {
            return this.upperCaseKeyboardView;
        }

}
