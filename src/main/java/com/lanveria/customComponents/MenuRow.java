/*
 * Builds the views for menu rows. The static init computes row sizes from the screen size and
 * builds four backgrounds that all rows share. Each instance holds one row's data, and
 * getOneMenuRow inflates a fresh row view from that data. The row flags choose the background, and
 * the tag chooses how the left text and right image are set up. init must run before
 * getOneMenuRow, because getOneMenuRow reads the static sizes, bitmaps and font color that init
 * fills in.
 */
package com.lanveria.customComponents;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveria.GfxUtils;
import com.lanveria.R;

import java.lang.reflect.Method;

// holds bitmaps for one row in menu (can leave views as it was after first initialization)
public class MenuRow {

    public static final String LOG_TAG = "MenuRow";

    public static final int MENU_ROWS_PER_SCREEN = 11;

    /**
     * Sizes in pixels, set by init. A row is as wide as the screen minus the two horizontal menu
     * margins, and its height is one eleventh of the screen height.
     */
    public static int menuRowWidth;
    public static int menuRowHeight;

    /**
     * Shared backgrounds, each built once by init at menuRowWidth by menuRowHeight and reused by
     * every row that picks it.
     */
    public static Bitmap mainMenuRowBitmap;
    public static Bitmap menuReleasedRowBitmap;
    public static Bitmap menuPressedRowBitmap;
    public static Bitmap titleRowEmptyBitmap;

    public static int leftPadding;
    public static int rightPaddingSmaller;
    public static int rightPaddingLarger;

    public static int leftTextSize;
    public static int rightTextSize;
    public static int fontColor;

    /**
     * Selects the row's behaviour in getOneMenuRow. It is stored on the inflated view and compared
     * against fixed names and prefixes.
     */
    public String tag = "";

    public String  leftText  = "";
    public String  rightText = "";
    public int     rightImageResId = 0;
    /**
     * Used as the tint for textColor rows and as the text color for font and shortcuts rows.
     */
    public int     rightImageColor = 0;
    public boolean isTitleRow      = false;
    public boolean isMainMenu      = false; // with larger padding
    public boolean isSelected      = false; // currently pressed

    /**
     * Used for the sample glyph of the font row and for the left text of font- rows. If it stays
     * null, Paint falls back to its default typeface.
     */
    public Typeface typeface = null;

    /**
     * Uses integer division. For example, a screen height of 2200 gives a row height of 200, a
     * left padding of 33, right paddings of 50 and 100, a left text size of 80 and a right text
     * size of 133.
     */
    public static void init(Resources res) {
        menuRowWidth = GfxUtils.screenWidth - res.getDimensionPixelSize(R.dimen.menu_horizontal_margin) * 2;
        menuRowHeight = GfxUtils.screenHeight / MENU_ROWS_PER_SCREEN;
        leftPadding   = menuRowHeight / 6;
        rightPaddingSmaller = menuRowHeight / 4; // for submenus
        rightPaddingLarger = menuRowHeight / 2;  // for main menu
        leftTextSize = menuRowHeight * 2 / 5;
        rightTextSize = menuRowHeight * 2 / 3;

        mainMenuRowBitmap = GfxUtils.mergeRowBitmaps(res, menuRowWidth, menuRowHeight,
                                                     R.drawable.tab_1,
                                                     R.drawable.tab_2,
                                                     R.drawable.tab_4);
        menuReleasedRowBitmap = GfxUtils.mergeRowBitmaps(res, menuRowWidth, menuRowHeight,
                                                         R.drawable.tab_1,
                                                         R.drawable.tab_2,
                                                         R.drawable.tab_3);
        menuPressedRowBitmap = GfxUtils.mergeRowBitmaps(res, menuRowWidth, menuRowHeight,
                                                        R.drawable.tab_selected_1,
                                                        R.drawable.tab_selected_2,
                                                        R.drawable.tab_selected_3);
        // Title rows get a fully transparent background of the same size, so they keep the row
        // geometry but show no tab graphic.
        titleRowEmptyBitmap = Bitmap.createBitmap(menuRowWidth, menuRowHeight, Bitmap.Config.ARGB_8888);
        titleRowEmptyBitmap.eraseColor(Color.TRANSPARENT);

        fontColor = res.getColor(R.color.menuFontColor);
    }

    public static void setBackground(Resources res, View v, Bitmap bm) {
        v.setBackground(new BitmapDrawable(res, bm));
    }

    public View getOneMenuRow(LayoutInflater inflater, Resources res) {
        View oneRow = inflater.inflate(R.layout.layout_one_menu_row, null, false);
        oneRow.setTag(tag);

        Bitmap currentBackground = null;
        // Checked in priority order: a main-menu row always gets the main background, even when it
        // is selected or is a title row.
        if (isMainMenu) {
            currentBackground = mainMenuRowBitmap;
        } else if (isSelected) {
            currentBackground = menuPressedRowBitmap;
        } else if (isTitleRow) {
            currentBackground = titleRowEmptyBitmap;
        } else {
            currentBackground = menuReleasedRowBitmap;
        }

        // This is null only if init has not run. In that case the row keeps the layout params and
        // background from its inflated layout.
        if (currentBackground != null) {
            FrameLayout.LayoutParams rowLp = new FrameLayout.LayoutParams(currentBackground.getWidth(),
                                                                          currentBackground.getHeight());
            oneRow.setLayoutParams(rowLp);
            setBackground(res, oneRow, currentBackground);
        }

        // menu row left text
        EditText leftText = (EditText) oneRow.findViewById(R.id.one_row_left_text);
        // Only tags starting with shortcuts- give an editable left text. It can be focused and
        // long-clicked, but focus does not raise the soft keyboard.
        if (tag.startsWith("shortcuts-")) { // editable
            leftText.setEnabled(true);
            leftText.setClickable(true);
            leftText.setLongClickable(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                leftText.setShowSoftInputOnFocus(false);
            } else {
                // To disable the keyboard popup on older API versions
                try {
                    Method setSoftInputShownOnFocus;
                    setSoftInputShownOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus" , boolean.class);
                    setSoftInputShownOnFocus.setAccessible(true);
                    setSoftInputShownOnFocus.invoke(leftText, false);
                } catch (Exception e) {
                }
            }
        } else { // not editable
            leftText.setEnabled(false);
        }
        leftText.setText(this.leftText);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        leftText.setTextColor(fontColor);
        // Only the left padding is replaced; the other three sides keep the values from the
        // layout.
        leftText.setPadding(leftPadding,
                            leftText.getPaddingTop(),
                            leftText.getPaddingRight(),
                            leftText.getPaddingBottom());

        // menu row right image
        ImageView rightImage = (ImageView) oneRow.findViewById(R.id.one_row_right_image);
        // The first four tags are compared exactly, ignoring case, and the last two by
        // case-sensitive prefix. Order matters: the exact font tag draws a sample glyph before
        // font- is checked, and the shortcuts prefix also catches shortcuts- rows.
        if ("background".equalsIgnoreCase(tag)) {
            rightImage.setImageBitmap(GfxUtils.getMaskedBitmap(res, rightImageResId,
                                      R.drawable.icon_mask, PorterDuff.Mode.DST_IN));
        } else if ("buttonStyle".equalsIgnoreCase(tag)) {
            rightImage.setBackgroundResource(R.drawable.icon_empty);
            rightImage.setImageResource(rightImageResId);
        } else if ("textColor".equalsIgnoreCase(tag)) {
            rightImage.setImageResource(R.drawable.icon_mask);
            rightImage.setColorFilter(rightImageColor, PorterDuff.Mode.SRC_IN);
        } else if ("font".equalsIgnoreCase(tag)) {
            rightImage.setBackgroundResource(R.drawable.icon_empty);
            // Draws a square glyph image. For a row height of 200 the text is 100 px, centered at
            // x 100 with its baseline at y 133.
            Bitmap rightBitmap = Bitmap.createBitmap(menuRowHeight, menuRowHeight, Bitmap.Config.ARGB_8888);
            Paint rightPaint = new Paint();
            rightPaint.setTextAlign(Align.CENTER);
            rightPaint.setAntiAlias(true);
            rightPaint.setColor(rightImageColor);
            rightPaint.setTextSize(menuRowHeight / 2);
            rightPaint.setTypeface(typeface);
            Canvas rightCanvas = new Canvas(rightBitmap);
            rightCanvas.drawText("A", menuRowHeight / 2, menuRowHeight * 2 / 3, rightPaint);
            rightImage.setImageBitmap(rightBitmap);
        } else if (tag.startsWith("shortcuts")) {
            rightImage.setBackgroundResource(R.drawable.icon_empty);
            Bitmap rightBitmap = Bitmap.createBitmap(menuRowHeight, menuRowHeight, Bitmap.Config.ARGB_8888);
            Paint rightPaint = new Paint();
            rightPaint.setTextAlign(Align.CENTER);
            rightPaint.setAntiAlias(true);
            rightPaint.setColor(rightImageColor);
            rightPaint.setTextSize(menuRowHeight / 2);
            Canvas rightCanvas = new Canvas(rightBitmap);
            // Draws the row's rightText instead of a fixed letter, using the default typeface.
            rightCanvas.drawText(rightText, menuRowHeight / 2, menuRowHeight * 2 / 3, rightPaint);
            rightImage.setImageBitmap(rightBitmap);
        } else if (tag.startsWith("font-")) {
            leftText.setTypeface(typeface);
            // INVISIBLE rather than GONE, so the image slot still takes its space in the layout.
            rightImage.setVisibility(View.INVISIBLE);
        } else {
            rightImage.setImageResource(rightImageResId);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
        // The right image is always a square as tall as the row. Main-menu rows get the larger
        // right margin.
        lp.width  = menuRowHeight;
        lp.height = menuRowHeight;
        lp.setMargins(0, 0, isMainMenu ? rightPaddingLarger : rightPaddingSmaller, 0);
        rightImage.setLayoutParams(lp);

        return oneRow;
    }
}
