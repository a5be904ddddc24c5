package com.lanveria;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Caches the default display's metrics in static fields shared by the whole process.
 */
public class GfxUtils {
    static boolean isInitialized = false;
    static boolean isOrientationChanged = false;
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public final static String LOG_TAG = "GfxUtils";

    /**
     * Reads the display only on the first call, or after isOrientationChanged is set. Clearing the
     * flag at the end makes later calls return early again. Width and height are in pixels.
     */
    static void init(Context context) {
        if (isInitialized && !isOrientationChanged) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        isInitialized = true;
        isOrientationChanged = false;
    }

    /**
     * mergeRowBitmaps- merge 3 bitmaps from drawables to 1 bitmap in the width values set as arguments.
     * the first bitmap is placed at the left, the second stretched in the middle and the third at the right side.
     * the first and third bitmaps are scaled to the target height keeping the first bitmap's ratio.
     * @param res - resource
     * @param targetWidth - target width of the new bitmap
     * @param targetHeight - target height of the new bitmap
     * @param firstBmpResId - first bitmap drawable resId
     * @param secondBmpResId - second bitmap drawable resId
     * @param thirdBmpResId - third bitmap drawable resId
     * @return new bitmap created
     */
    public static Bitmap mergeRowBitmaps(Resources res, int targetWidth, int targetHeight, int firstBmpResId, int secondBmpResId, int thirdBmpResId) {
        Bitmap finalBitmap;

        // getting bitmaps dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes bounds only, so no pixel memory is used. The same options object is reused for
        // each call, and each call overwrites outWidth/outHeight, so they must be read right after
        // each decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, firstBmpResId, options);
        int bg1Height = options.outHeight;
        int bg1Width = options.outWidth;
        BitmapFactory.decodeResource(res, secondBmpResId, options);
        int bg2Height = options.outHeight;
        int bg2Width = options.outWidth;
        BitmapFactory.decodeResource(res, thirdBmpResId, options);
        int bg3Height = options.outHeight;
        int bg3Width = options.outWidth;

        // Finish merge the bitmaps to one row strips
        finalBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(finalBitmap);
        Paint paint = new Paint();

        // First bitmap
        options.inJustDecodeBounds = false;
        // Scales the first bitmap to targetHeight and keeps its aspect ratio. For example, a 30x60
        // source with targetHeight 120 gives firstWidth 60. inJustDecodeBounds must be false
        // before this point, or decodeResource returns no bitmap.
        int firstWidth = (int) (((float) targetHeight / bg1Height) * bg1Width);
        Bitmap firstBitmap = BitmapFactory.decodeResource(res, firstBmpResId, options);
        comboImage.drawBitmap(firstBitmap, null, new Rect(0, 0, firstWidth, targetHeight), paint);

        // Second bitmap
        Bitmap secondBitmap = BitmapFactory.decodeResource(res, secondBmpResId, options);
        // This is the x where the third bitmap starts, and it is used as the right edge of the
        // middle rect. The third width is scaled by the first bitmap's height. For example,
        // targetWidth 500, targetHeight 120, bg1Height 60 and bg3Width 30 give 500 - 60 = 440.
        int secondWidth = targetWidth - (int) (((float) targetHeight / bg1Height) * bg3Width);
        comboImage.drawBitmap(secondBitmap, null, new Rect(firstWidth, 0, secondWidth, targetHeight), paint);

        // Third bitmap
        Bitmap thirdBitmap = BitmapFactory.decodeResource(res, thirdBmpResId, options);
        comboImage.drawBitmap(thirdBitmap, null, new Rect(secondWidth, 0, targetWidth, targetHeight), paint);

        return finalBitmap;
    }

    /**
     * Draws the mask, stretched to the background's size, onto the background with the given
     * Porter-Duff mode, and returns the background. The mask is recycled here. The returned bitmap
     * belongs to the caller.
     */
    public static Bitmap getMaskedBitmap(Resources res, int srcBgResId, int maskResId, PorterDuff.Mode porterDuffMode) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inMutable = true;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // decoding the background as a mutable bitmap
        Bitmap background = BitmapFactory.decodeResource(res, srcBgResId, bitmapOptions);
        // If the decoder returns an immutable bitmap despite inMutable, it is replaced with a
        // mutable ARGB_8888 copy and the original is recycled, because a Canvas needs a mutable
        // target.
        if (!background.isMutable()) {
            Bitmap mutableCopy = background.copy(Bitmap.Config.ARGB_8888, true);
            background.recycle();
            background = mutableCopy;
        }
        // Marks the bitmap as having alpha, so that alpha written by the transfer mode is treated
        // as transparency.
        background.setHasAlpha(true);
        Canvas comboImage = new Canvas(background);

        Bitmap mask = BitmapFactory.decodeResource(res, maskResId);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(porterDuffMode));
        comboImage.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()), new Rect(0, 0, background.getWidth(), background.getHeight()), paint);
        mask.recycle();
        return background;
    }

    /**
     * Crops to the box around every pixel whose value is not 0. Left and top hold the first marked
     * column and row. Right and bottom hold width - 1 - x and height - 1 - y of the last ones. For
     * example, a 10-wide bitmap whose last marked column is 7 gives right 2, and the crop width is
     * width - left - right. The source must have at least one non-zero pixel. Otherwise the width
     * comes out negative and createBitmap throws.
     */
    public static Bitmap createTrimmedBitmap(Bitmap source) {
        int largestBottom = source.getHeight();
        int largestTop = largestBottom;
        int largestRight = source.getWidth();
        int largestLeft = largestRight;
        for (int x = 0; x < source.getWidth(); x++) {
            for (int y = 0; y < source.getHeight(); y++) {
                if (source.getPixel(x, y) != 0) {
                    if (x < largestLeft) {
                        largestLeft = x;
                    }
                    if (source.getWidth() - 1 - x < largestRight) {
                        largestRight = source.getWidth() - 1 - x;
                    }
                    if (y < largestTop) {
                        largestTop = y;
                    }
                    if (source.getHeight() - 1 - y < largestBottom) {
                        largestBottom = source.getHeight() - 1 - y;
                    }
                }
            }
        }
        int shrinked_width = source.getWidth() - largestLeft - largestRight;
        int shrinked_height = source.getHeight() - largestTop - largestBottom;
        return Bitmap.createBitmap(source, largestLeft, largestTop, shrinked_width, shrinked_height);
    }

    public static Bitmap cropBitmapToBoundingBox(Bitmap bmp, int bgColor) {
        // Pixels are stored row by row, so index i is y * width + x.
        int[] pixels = new int[bmp.getHeight() * bmp.getWidth()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        // top: first row with a non-background pixel
        int a = 0;
        int top = 0;
        // If every pixel equals bgColor, top stays 0.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != bgColor) {
                top = i / bmp.getWidth();
                break;
            }
        }

        // left: first column with a non-background pixel
        int left = 0;
        leftFor:
        for (a = 0; a < bmp.getWidth(); a++) {
            // Walks down column a by stepping one row width at a time.
            for (int i = a; i < pixels.length; i += bmp.getWidth()) {
                if (pixels[i] != bgColor) {
                    left = a % bmp.getWidth();
                    break leftFor;
                }
            }
        }

        // bottom: distance of the last non-background row from the bottom
        int bottom = 0;
        for (int i = pixels.length - 1; i >= 0; i--) {
            if (pixels[i] != bgColor) {
                // Gives the number of whole rows below the hit. For example, width 10, height 5
                // and a hit at index 37 give (50 - 1 - 37) / 10 = 1.
                bottom = (pixels.length - 1 - i) / bmp.getWidth();
                break;
            }
        }

            // right: distance of the last non-background column from the right
            int right = 0;
            rightFor:
            for (a = pixels.length-1; a >= 0; a--) {
                for (int i = a; i >= 0; i -= bmp.getWidth()) {
                    if (pixels[i] != bgColor) {
                        // For example, width 10 and a hit in column 7 give right = 2.
                        right = bmp.getWidth() - 1 - a % bmp.getWidth();
                        break rightFor;
                    }
                }
            }

            // Creates a new bitmap and leaves the passed bitmap untouched. If every pixel equals
            // bgColor, all margins are 0 and the full size is kept.
            bmp = Bitmap.createBitmap(bmp, left, top, bmp.getWidth()-left - right, bmp.getHeight()-top - bottom);

            return bmp;
        }

    /* findMaxFontSizeToFit- finds the max font size by the paint and rect
         * the rect is a view bounds, the text will be included in the max height and width that paint object
         * increase the text size by steps starting at 50, halving the step each time the text is off the bounds.
         */
    public static int  findMaxFontSizeToFit(String text, int textViewWidth, int textViewHeight, Paint textPaint) {
        int initialTextSize = 10;
        int increment = 50;
        int textSize = initialTextSize;
        Rect bounds = new Rect();
        do {
            textSize = textSize + increment;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // Steps back and measures again, so the loop condition tests the size that fits, not
            // the one that overflowed.
            if (bounds.width() > textViewWidth || bounds.height() > textViewHeight) {
                textSize = textSize - increment;
                increment = increment / 2;
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(text, 0, text.length(), bounds);
            }
        } while (increment > 0 && bounds.width() < textViewWidth && bounds.height() < textViewHeight
                && bounds.width() != 0 && bounds.height() != 0);
        return textSize - 1;
    }

}
