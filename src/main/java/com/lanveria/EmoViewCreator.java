/*
 * Builds an emoji keyboard panel: a frame that holds a horizontally scrolling strip with one image
 * per emoji group and a delete key pinned to the top right, or, below Jelly Bean, a notice instead
 * of group images. Each group is drawn as text onto a bitmap of square cells, four emoji rows
 * under one tag row. Every drawn emoji is recorded in emosMap under its column across the whole
 * strip and its row, so getClickedEmoString can turn a touch into that emoji. A background
 * AsyncTask draws the groups in order and hands each bitmap to the UI thread, which appends one
 * ImageView per group. The static currentGroupStartX carries the next free strip column from group
 * to group, so groups must be drawn left to right, starting with the frequently used group.
 */
package com.lanveria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.adapters.EmoAdapter;
import com.lanveria.helpers.FrequentlyUsedEmojis;
import com.lanveria.models.EmoKeyboard;
import com.lanveria.parsers.EmoXmlParser;

import java.util.concurrent.ConcurrentHashMap;

/** Generates and stores Emo view.
 */
public class EmoViewCreator {

   public static final String LOG_TAG = "EmoViewCreator";
   /**
    * Emoji rows per group; the panel height is split into this many cells plus one, and the extra
    * top row carries the group tag.
    */
   public static final int NUM_OF_EMO_ROWS = 4;

   private FrameLayout emoView;
   /**
    * Side of one grid cell in dp units, derived from the panel height; bitmaps are drawn with it
    * as a pixel count and their views are scaled by density.
    */
   private int fieldSize;
   /**
    * Text size that fits an emoji into one cell, set by findEmoMaxSize; the tag and emoji paints
    * derive their sizes from it.
    */
   private int emoMaxSize;

   /**
    * Maps a cell to the emoji drawn there: x is the column counted from the left edge of the whole
    * strip, and y is the row from 1 to NUM_OF_EMO_ROWS; row 0 holds tags and never gets an entry.
    */
   ConcurrentHashMap <Point, String> emosMap;
   Context context;

   FrequentlyUsedEmojis frequentlyUsedEmojis;
   EmoKeyboard emoKeyboard;
   FillEmoImageViewsAsyncTask fillEmoImageViewsAsyncTask;

   ImageView frequentlyUsedIV;
   HorizontalScrollView emoOnlyHsv;
   LinearLayout emoImageViewContainer;
   /**
    * Set while the background task draws groups, so updateFrequentlyUsedEmos does not redraw at
    * the same time and disturb currentGroupStartX and emosMap.
    */
   boolean isFillingEmoImages = false;
   /**
    * Number of bitmaps delivered so far, which is also the slot in imageViewForGroup for the next
    * one.
    */
   int emoImageViewsAsyncCounter = 0;
   /**
    * One view per emoji group, with slot 0 holding the frequently used group; slots are filled as
    * bitmaps arrive, so some can still be null.
    */
   ImageView[] imageViewForGroup;

   /**
    * Strip column where the group being drawn begins; each drawing call advances it by that
    * group's width in columns.
    */
   static int currentGroupStartX;

   EmoAdapter emoAdapter;
   GridView gridview;

   long startTime;

   /**
    * The view tree is built synchronously. On Jelly Bean and later the group images are then drawn
    * in the background and appear one by one, while older versions keep the notice added by
    * createEmoView and draw no groups.
    */
   public EmoViewCreator(Context context, Customization customization, int width, int height) {
      this.context = context;

      if (emosMap == null) {
         emosMap = new ConcurrentHashMap<Point, String>();
      }
      emoAdapter = new EmoAdapter(context);
      emoView = createEmoView(context, customization, width, height);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         fillEmoImageViewsAsyncTask = new FillEmoImageViewsAsyncTask();
         fillEmoImageViewsAsyncTask.execute(customization);
      }
   }

   /**
    * Worked example: a height of 500 px at density 2.5 gives fieldSize 500 / 5 = 100, then 40 dp.
    * The delete key gets 500 / 4 / 2.5 = 50 dp, drawn as 125 px, and size is 200 dp, which the
    * views show at 500 px.
    */
   public void resizeEmoView(int width, int height) {
      // One cell per emoji row plus one for the tag row, converted from pixels to dp;
      // createEmoOnlyView uses the same rule.
      fieldSize = height / (NUM_OF_EMO_ROWS + 1);
      fieldSize = (int)(fieldSize / GfxUtils.density);
      int delSize = (int)(height / NUM_OF_EMO_ROWS / GfxUtils.density);

      RelativeLayout.LayoutParams emoLp = new RelativeLayout.LayoutParams(width, height);
      emoView.setLayoutParams(emoLp);

      HorizontalScrollView hs = (HorizontalScrollView)emoView.findViewById(R.id.emo_horizontal_scroll_view);
      hs.setLayoutParams(new FrameLayout.LayoutParams(width, height));

      View delIv = emoView.findViewById(R.id.emo_delete_key_imageview);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            (int)(delSize * GfxUtils.density),
            (int)(delSize * GfxUtils.density), Gravity.TOP | Gravity.RIGHT);
      delIv.setLayoutParams(lp);

      // fieldSize must be updated first because the font is fitted to it, and emoMaxSize must be
      // current before the frequently used group is redrawn below.
      emoMaxSize = findEmoMaxSize(emoKeyboard);
      int size = fieldSize * (NUM_OF_EMO_ROWS + 1);

      // Non-null only once the background task has delivered the first bitmap; before that there
      // are no group views to resize.
      if (frequentlyUsedIV != null) {
         // The intrinsic size is known even for views never laid out (the panel may be hidden).
         Rect rect = new Rect(0, 0, frequentlyUsedIV.getDrawable().getIntrinsicWidth(), frequentlyUsedIV.getDrawable().getIntrinsicHeight());
         // Each bitmap is whole columns wide and five cells tall, so this ratio does not depend on
         // fieldSize, and a view scaled to the new height keeps its cell grid aligned.
         float ratio = (float)rect.width() / rect.height();

         // Reloads the frequently used list and redraws that group at the new fieldSize; the other
         // groups keep their bitmaps and are only rescaled.
         frequentlyUsedEmojis.load(context, emoKeyboard);
         updateFrequentlyUsedEmos(Customization.getInstance(context));
         frequentlyUsedIV.setLayoutParams(new LinearLayout.LayoutParams(
               (int)(ratio * size * GfxUtils.density),
               (int)(size * GfxUtils.density)));

         for (int i = 0; i < imageViewForGroup.length; i++) {
            if (imageViewForGroup != null && imageViewForGroup[i] != null && imageViewForGroup[i].getDrawable() != null) {
               rect = new Rect(0, 0, imageViewForGroup[i].getDrawable().getIntrinsicWidth(), imageViewForGroup[i].getDrawable().getIntrinsicHeight());
               ratio = (float)rect.width() / rect.height();
               imageViewForGroup[i].setLayoutParams(new LinearLayout.LayoutParams(
                     (int)(ratio * size * GfxUtils.density),
                     (int)(size * GfxUtils.density)));
            }
         }
      }
   }

   /**
    * The scroll view is created first because createEmoOnlyView sets fieldSize, which the delete
    * key's size is read from right after.
    */
   private FrameLayout createEmoView(Context context, Customization customization, int width, int height) {
      FrameLayout flEmo = new FrameLayout(context);

      HorizontalScrollView hs = createEmoOnlyView(context, width, height, customization);
      flEmo.addView(hs);

      ImageView delIv = new ImageView(context);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            (int)(fieldSize * GfxUtils.density),
            (int)(fieldSize * GfxUtils.density), Gravity.TOP | Gravity.RIGHT);
      delIv.setLayoutParams(lp);
      delIv.setId(R.id.emo_delete_key_imageview);
      delIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      delIv.setImageResource(R.drawable.symbol_delete);
      // SRC_IN keeps the icon's shape and paints it in the theme's text color.
      delIv.setColorFilter(customization.selectedTextColor, PorterDuff.Mode.SRC_IN);
      flEmo.addView(delIv);

      updateEmoViewBackground(flEmo, customization);

      // Versions below Jelly Bean get a notice covering the panel instead of emoji images, and the
      // frame itself is given the full width and the requested height.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
         TextView tv = new TextView(context);
         lp = new FrameLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
         tv.setLayoutParams(lp);
         tv.setText(context.getString(R.string.info_android_version_too_old_for_emoji));
         tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
         tv.setGravity(Gravity.CENTER);
         flEmo.addView(tv);

         ViewGroup.LayoutParams flp = new ViewGroup.LayoutParams( 
            ViewGroup.LayoutParams.MATCH_PARENT, 
            height);
         flEmo.setLayoutParams(flp);
      }

      return flEmo;
   }

   /**
    * A positive backgroundEmoticonsRes is taken as a drawable resource; otherwise the plain
    * backgroundEmoticonsColor is used.
    */
   public void updateEmoViewBackground(FrameLayout flEmo, Customization customization) {
      if (customization.backgroundEmoticonsRes > 0) {  // drawable
         // store the padding and set it back after changing the background
         int paddingBottom = flEmo.getPaddingBottom();
         int paddingTop = flEmo.getPaddingTop();
         int paddingRight = flEmo.getPaddingRight();
         int paddingLeft = flEmo.getPaddingLeft();
         // Setting a drawable background can replace the view's padding with the drawable's own
         // padding, which is why the padding is restored on the next line.
         flEmo.setBackgroundResource(customization.backgroundEmoticonsRes);
         flEmo.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
      } else { // simple color
         flEmo.setBackgroundColor(customization.backgroundEmoticonsColor);
      }
   }

   /**
    * Sets up the scroll view for the group strip, computes fieldSize, parses the keyboard layout
    * and loads the frequently used emojis; the strip container starts empty.
    */
   private HorizontalScrollView createEmoOnlyView(Context context, int width, int height, Customization customization) {
      emoOnlyHsv = new HorizontalScrollView(context);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
      emoOnlyHsv.setLayoutParams(lp);
      emoOnlyHsv.setHorizontalScrollBarEnabled(false);
      emoOnlyHsv.setId(R.id.emo_horizontal_scroll_view);
      emoOnlyHsv.setOverScrollMode(View.OVER_SCROLL_NEVER);

      fieldSize = height / (EmoViewCreator.NUM_OF_EMO_ROWS + 1);
      fieldSize = (int)(fieldSize / GfxUtils.density);

      emoKeyboard = EmoXmlParser.getEmoKeyboardFromFile(context, "keyboard_emo.xml");

      // Before KitKat, this probes which measured width marks a missing glyph so isEmojiRenderable
      // can tell it apart. It runs before any group is drawn, so later getEmojiString calls
      // already use the result.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
         nonRenderableWidth = getNonRenderableWidth(emoKeyboard);
         if (nonRenderableWidth > 0) {
            hasNonRenderableWidth = true;
         }
      }

      frequentlyUsedEmojis = FrequentlyUsedEmojis.getInstance();
      frequentlyUsedEmojis.load(context, emoKeyboard);

      LinearLayout emoImageViewContainer = createEmoImageViewContainer(context, emoKeyboard, customization);
      emoOnlyHsv.addView(emoImageViewContainer);

      return emoOnlyHsv;
   }

   /**
    * Creates the empty horizontal container and sizes imageViewForGroup to one slot per group; the
    * background task adds the images later.
    */
   private LinearLayout createEmoImageViewContainer(Context context,
                                                   EmoKeyboard emoKeyboard,
                                                   Customization customization) {

      emoImageViewContainer = new LinearLayout(context);
      emoImageViewContainer.setOrientation(LinearLayout.HORIZONTAL);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
      emoImageViewContainer.setLayoutParams(lp);

      // A new strip starts at column 0.
      currentGroupStartX = 0;

      imageViewForGroup = new ImageView[emoKeyboard.emoGroups.length];

      return emoImageViewContainer;
   }

   /**
    * Draws one group as text onto a bitmap of fieldSize cells: row 0 carries the tag and rows 1 to
    * 4 the emojis, filled top to bottom and then left to right. Every group except the frequently
    * used one starts with a blank column, which separates it from the group before. Each emoji is
    * recorded in emosMap at currentGroupStartX plus its column, and currentGroupStartX is then
    * moved past the group.
    */
   private Bitmap createBitmapForGroup(EmoKeyboard.EmoGroup emoGroup, Customization customization) {
      int size = fieldSize * (NUM_OF_EMO_ROWS + 1);

      int freqXOffset = 0;
      if (!emoGroup.isFrequentlyUsedGroup()) {
         freqXOffset = fieldSize;
      } else {
         currentGroupStartX = 0;
      }

      int rows = NUM_OF_EMO_ROWS;
      String groupName = emoGroup.name;
      // The frequently used group has room for all its top emojis, however many it holds, so its
      // width stays the same when it is rebuilt and the later groups keep their columns.
      int groupEmoCount = emoGroup.isFrequentlyUsedGroup() ? FrequentlyUsedEmojis.NUM_OF_FREQUENTLY_USED_EMOS : emoGroup.emos.length;
      // Ceiling of count over rows: 10 emojis need 10 / 4 = 2 columns plus 1 for the remainder, 3
      // in all; with the blank column the bitmap is 4 cells wide.
      int emoCols = groupEmoCount / rows;
      if (groupEmoCount % rows != 0) {
         emoCols += 1;
      }
      int fullWidth = emoCols * fieldSize + freqXOffset;

      Bitmap bitmap = Bitmap.createBitmap(fullWidth, size, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(customization.backgroundEmoticonsColor);
      Canvas tempCanvas = new Canvas(bitmap);

      // Half a cell, so centered emoji text lands in the middle of its column.
      int lrOffset = fieldSize / 2;

      // Integer arithmetic: an emoMaxSize of 45 gives a tag size of 22 and an emoji size of 45 * 9
      // / 10 = 40.
      float tagSize = emoMaxSize / 2 ;
      float emoSize = emoMaxSize * 9/10;
      int i = 1;

      Paint tagPaint = new Paint();
      tagPaint.setAntiAlias(true);
      tagPaint.setSubpixelText(true);
      tagPaint.setColor(customization.selectedTextColor);
      tagPaint.setTextSize(tagSize);
      tagPaint.setTextAlign(Paint.Align.LEFT);

      Paint emoPaint = new Paint();
      emoPaint.setAntiAlias(true);
      emoPaint.setSubpixelText(true);
      emoPaint.setColor(customization.selectedTextColor);
      emoPaint.setTextSize(emoSize);
      emoPaint.setTextAlign(Paint.Align.CENTER);

      int emoX = 0;
      if (!emoGroup.isFrequentlyUsedGroup()) {
         emoX += 1;
      }

      // The tag is looked up by group name and drawn in row 0 with its baseline at emoSize.
      if (customization.tags != null) {
         String tagText = customization.tags.get(groupName);
         tempCanvas.drawText(tagText,
               emoX * fieldSize + emoSize / 2,
               emoSize, tagPaint);
      }

      String[] topEmosWithEmosOnly = null;
      int emosCount = 0;
      // The frequently used group draws the strings from getTopEmos as they are, and the width
      // reserved above does not depend on how many there are; other groups convert each Emo
      // through getEmojiString.
      if (groupName.equalsIgnoreCase("Frequently Used")) {
         topEmosWithEmosOnly = frequentlyUsedEmojis.getTopEmos();
         emosCount = topEmosWithEmosOnly.length;
      } else {
         topEmosWithEmosOnly = new String[0];
         emosCount = groupEmoCount;
      }

      i = 1;
      String emoString = "";
      for (int j = 0; j < emosCount; j++)  {

         if (groupName.equalsIgnoreCase("Frequently Used")) {
            emoString = topEmosWithEmosOnly[j];
         } else {
            emoString = getEmojiString(groupName, emoGroup.emos[j]);
         }

         // Emojis that cannot be shown come back empty and are skipped without using a cell, so no
         // gap is left; the row counter wraps to a new column after row 4.
         if (emoString.length() > 0) {
            // Example for a normal group with 6 shown emojis: emoX starts at 1, so the first four
            // go to rows 1 to 4 of column 1, the fifth wraps to row 1 of column 2, and the sixth
            // goes to row 2.
            if (i > NUM_OF_EMO_ROWS) {
               emoX++;
               i = 1;
            }
            // The baseline sits emoSize below the top of row i, so the glyph fills that cell.
            tempCanvas.drawText(emoString,
                  emoX * fieldSize + lrOffset,  i * fieldSize + emoSize, emoPaint);
            emosMap.put(new Point(currentGroupStartX + emoX, i), emoString);
            i++;
         }
      }

      // The bitmap is cut to the columns actually used, which can be fewer than estimated when
      // emojis were skipped. The frequently used group keeps all its columns.
      if (emoGroup.isFrequentlyUsedGroup()) {
         emoX = emoCols - 1;
      }
      // emoX is the last column used, so emoX + 1 columns are kept, including the blank leading
      // column; in the example above that is 3 cells, and currentGroupStartX advances by 3.
      fullWidth = (emoX + 1) * fieldSize;
      // The cut never exceeds the bitmap's own width.
      int currentWidth = fullWidth > bitmap.getWidth() ? bitmap.getWidth() : fullWidth;
      Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, currentWidth, bitmap.getHeight());
      currentGroupStartX += emoX + 1;
      return bitmap2;
   }

   /**
    * Redraws only the frequently used group and swaps its image; this is skipped while the
    * background task is drawing or before that group's view exists.
    */
   public void updateFrequentlyUsedEmos(Customization customization) {

      if (isFillingEmoImages || frequentlyUsedIV == null) {
         Log.i(LOG_TAG, "Nema ga freq used iv!");
         return;
      }

      Bitmap bitmap = createBitmapForGroup(emoKeyboard.emoGroups[0], customization);
      frequentlyUsedIV.setImageBitmap(bitmap);
   }

   /**
    * Lays out a group as a GridView of cells fed through emoAdapter, and a posted runnable shows
    * the grid's drawing cache in pTargetIV. The returned bitmap carries only the background and
    * the group name, while emosMap and currentGroupStartX are updated as in createBitmapForGroup.
    */
   private Bitmap createSnapshotBitmapForGroup(Context pContext, final ImageView pTargetIV, EmoKeyboard.EmoGroup emoGroup, Customization customization) {
      int size = fieldSize * (NUM_OF_EMO_ROWS + 1);

      int xOffset = 0;
      if (!emoGroup.isFrequentlyUsedGroup()) {
         xOffset = fieldSize;
      } else {
         currentGroupStartX = 0;
      }

      int rows = NUM_OF_EMO_ROWS;
      String groupName = emoGroup.name;
      int groupEmoCount = emoGroup.emos.length;
      int emoCols = groupEmoCount / rows;
      if (groupEmoCount % rows != 0) {
         emoCols += 1;
      }

      int fullWidth = emoCols * fieldSize + xOffset;

      Bitmap bitmap = Bitmap.createBitmap(fullWidth, size, Bitmap.Config.RGB_565);
      bitmap.eraseColor(customization.backgroundEmoticonsColor);
      Canvas tempCanvas = new Canvas(bitmap);

      float tagSize = emoMaxSize / 2 ;
      float emoSize = emoMaxSize * 9/10;
      int i = 1;

      Paint tagPaint = new Paint();
      tagPaint.setAntiAlias(true);
      tagPaint.setSubpixelText(true);
      tagPaint.setColor(customization.selectedTextColor);
      tagPaint.setTextSize(tagSize);
      tagPaint.setTextAlign(Paint.Align.LEFT);

      Paint emoPaint = new Paint();
      emoPaint.setAntiAlias(true);
      emoPaint.setSubpixelText(true);
      emoPaint.setColor(customization.selectedTextColor);
      emoPaint.setTextSize(emoSize);
      emoPaint.setTextAlign(Paint.Align.CENTER);

      int emoX = 0;
      if (!emoGroup.isFrequentlyUsedGroup()) {
         emoX += 1;
      }

      tempCanvas.drawText(groupName,
            emoX * fieldSize + emoSize / 2,
            emoSize, tagPaint);

      String[] topEmosWithEmosOnly;
      int emosCount;
      String emoString;
      if (groupName.equalsIgnoreCase("Frequently Used")) {
         topEmosWithEmosOnly = frequentlyUsedEmojis.getTopEmos();
         emosCount = topEmosWithEmosOnly.length;
      } else {
         emosCount = groupEmoCount;
         // Holds one string per emoji, empty where the emoji cannot be shown, so adapter positions
         // match emoji indexes.
         topEmosWithEmosOnly = new String[emosCount];
      }

      i = 1;
      for (int j = 0; j < emosCount; j++)  {

         if (groupName.equalsIgnoreCase("Frequently Used")) {
            emoString = topEmosWithEmosOnly[j];
         } else {
            emoString = getEmojiString(groupName, emoGroup.emos[j]);
         }

         if (emoString.length() > 0) {
            if (i > NUM_OF_EMO_ROWS) {
               emoX++;
               i = 1;
            }
            topEmosWithEmosOnly[j] = emoString;
            emosMap.put(new Point(currentGroupStartX + emoX, i++), emoString);
         } else {
            topEmosWithEmosOnly[j] = "";
         }
      }

      emoAdapter.setEmos(topEmosWithEmosOnly);
      // Grid columns use the ceiling of emosCount over rows, the same rule as the bitmap width.
      int cols = emosCount / rows;
      if (emosCount % rows != 0) {
         cols += 1;
      }
      gridview = new GridView(pContext);
      gridview.setLayoutParams(new ViewGroup.LayoutParams(cols * fieldSize, rows * fieldSize));
      gridview.setNumColumns(cols);
      gridview.setColumnWidth(fieldSize);
      gridview.setVerticalSpacing(0);
      gridview.setHorizontalSpacing(0);
      gridview.setAdapter(emoAdapter);

      gridview.post(new Runnable() {
        @Override
        public void run() {
           gridview.setDrawingCacheEnabled(true);

           Bitmap bitmap = gridview.getDrawingCache();
           pTargetIV.setImageBitmap(bitmap);

           Log.i(LOG_TAG, "findEmoMaxSize trajao " + (System.currentTimeMillis() - startTime) + " ms");
        }
      });

      // As in createBitmapForGroup, the bitmap is cut to the columns used and currentGroupStartX
      // moves past them.
      fullWidth = (emoX + 1) * fieldSize;
      int currentWidth = fullWidth > bitmap.getWidth() ? bitmap.getWidth() : fullWidth;
      Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, currentWidth, bitmap.getHeight());
      currentGroupStartX += emoX + 1;
      return bitmap2;
   }

   /**
    * Builds the emoji text from one or two hex code points. The result is empty when the emoji
    * cannot be shown, and for any two-code-point emoji outside the Square Button group on Lollipop
    * and later and the Travel and Places group on Marshmallow and later.
    */
   public static String getEmojiString(String groupName, EmoKeyboard.Emo emo) {
      String emoString = "";
      // hex1 is parsed as base 16, so "1F600" gives 0x1F600, and code points above 0xFFFF become a
      // surrogate pair of two chars; text that is not hex throws NumberFormatException.
      int codePoint = Integer.parseInt(emo.hex1, 16);
      StringBuffer sb = new StringBuffer();
      sb.append(Character.toChars(codePoint));

      if (emo.hex2.length() == 0) {  // Only 1 hex
         emoString = sb.toString();
         if (!isEmojiRenderable(emoString)) {
            emoString = "";
         }
      } else if (
            (groupName.equalsIgnoreCase("Square Button") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            || (groupName.equalsIgnoreCase("Travel and Places") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ) {
         // 2 hex
         codePoint = Integer.parseInt(emo.hex2, 16);
         sb.append(Character.toChars(codePoint));
         emoString = sb.toString();

         if (!isEmojiRenderable(emoString)) {
            emoString = "";
         }
      }

      return emoString;
   }

   /**
    * Converts a touch point in pixels to a cell: with fieldSize 40 and density 2 a cell is 80 px,
    * so (250, 100) gives column 3, row 1. The column must be counted from the left edge of the
    * whole strip to match emosMap; row 0 and empty cells give an empty string.
    */
   public String getClickedEmoString(float x, float y) {
      float size = fieldSize * GfxUtils.density;
      int posX = (int)(x / size);
      int posY = (int)(y / size);

      String emoString = emosMap.get(new Point(posX, posY));
      if (emoString == null) emoString = "";
      return emoString;
   }

   /**
    * Fits the first ten emojis of group 1 into a fieldSize square and keeps the smallest fitting
    * size, starting from a cap of 120, so every sampled emoji fits its cell. Group 1 must hold at
    * least ten emojis; unshowable ones are skipped, so if none can be shown the cap stands.
    */
   int findEmoMaxSize(EmoKeyboard emoKeyboard) {
      String emoString;
      int maxSize;
      int emoMaxSize = 120;

      Paint paint = new Paint();

      for (int i=0; i < 10; i++) {
         emoString = getEmojiString(emoKeyboard.emoGroups[1].name, emoKeyboard.emoGroups[1].emos[i]);
         if (emoString != null && emoString.length() > 0) {
            maxSize = GfxUtils.findMaxFontSizeToFit(emoString, fieldSize, fieldSize, paint);
            if (maxSize < emoMaxSize) emoMaxSize = maxSize;
         }
      }

      return emoMaxSize;
   }

   /**
    * Draws the groups off the UI thread and delivers each bitmap through publishProgress, so
    * onProgressUpdate receives them on the UI thread in the same order.
    */
   private class FillEmoImageViewsAsyncTask extends AsyncTask<Customization, Bitmap, Long> {

      @Override
      protected Long doInBackground(Customization... params) {
         // Blocks updateFrequentlyUsedEmos until all groups are drawn.
         isFillingEmoImages = true;
         emoMaxSize = findEmoMaxSize(emoKeyboard);
         Bitmap bitmap;
         emoImageViewsAsyncCounter = 0;
         currentGroupStartX = 0;
         // Slot 0 is taken by the frequently used group, so the loop below starts at group 1 and
         // each bitmap's arrival order matches its group index.
         bitmap = createBitmapForGroup(frequentlyUsedEmojis.frequentlyUsedGroup, params[0]);
         publishProgress(bitmap);

         for (int i = 1; i < emoKeyboard.emoGroups.length; i++) {
            EmoKeyboard.EmoGroup emoGroup = emoKeyboard.emoGroups[i];
            bitmap = createBitmapForGroup(emoGroup, params[0]);
            publishProgress(bitmap);
         }
         isFillingEmoImages = false;
         return 0L;
      }

      @Override
      protected void onProgressUpdate(Bitmap... values) {
         // Bitmaps are sized in dp, so the views are scaled by density to reach pixels. They
         // arrive in group order, so the counter of delivered bitmaps gives the group's slot.
         if (emoImageViewsAsyncCounter == 0) {
            frequentlyUsedIV = new ImageView(context);
            frequentlyUsedIV.setImageBitmap(values[0]);
            frequentlyUsedIV.setLayoutParams(
                  new LinearLayout.LayoutParams(
                        (int)(values[0].getWidth() * GfxUtils.density),
                        (int)(values[0].getHeight() * GfxUtils.density)));
            // The first view is also kept as frequentlyUsedIV, which resizeEmoView and
            // updateFrequentlyUsedEmos act on.
            imageViewForGroup[0] = frequentlyUsedIV;
            emoImageViewContainer.addView(frequentlyUsedIV);

         } else {
            imageViewForGroup[emoImageViewsAsyncCounter] = new ImageView(context);
            imageViewForGroup[emoImageViewsAsyncCounter].setImageBitmap(values[0]);
            imageViewForGroup[emoImageViewsAsyncCounter].setLayoutParams(new LinearLayout.LayoutParams(
                  (int) (values[0].getWidth() * GfxUtils.density),
                  (int) (values[0].getHeight() * GfxUtils.density)));

            emoImageViewContainer.addView(imageViewForGroup[emoImageViewsAsyncCounter]);
         }
         emoImageViewsAsyncCounter++;
      }

      @Override
      protected void onPostExecute(Long aLong) {
      }
   }

   /**
    * Measures every emoji at targetMeasureSize and counts how often each whole-pixel width occurs
    * in allWidths; every width must stay below the array's 2000 entries. This runs while
    * hasNonRenderableWidth is still false, so emojis already rejected for zero width are counted
    * under width 0.
    */
   private static int getNonRenderableWidth(EmoKeyboard keyboard) {
      String emoString;

      int emoWidth;
      long start = System.currentTimeMillis();
      for (int i = 0; i < keyboard.emoGroups.length; i++) {
         for (int j = 0; j < keyboard.emoGroups[i].emos.length; j++) {
            emoString = getEmojiString(keyboard.emoGroups[i].name, keyboard.emoGroups[i].emos[j]);
            emoWidth = (int)measurePaint.measureText(emoString);
            allWidths[emoWidth] += 1;
         }
      }

      // the most frequent small width (seen more than 9 times) is taken as the width of an unrenderable glyph
      int nonRenderableWidth = 0;
      // The loop keeps the last index that qualifies, so the result is the largest width below
      // targetMeasureSize counted more than 9 times. A result of 0 leaves isEmojiRenderable on its
      // width-above-zero rule.
      for (int i = 0; i < allWidths.length; i++) {
         if (i < targetMeasureSize && allWidths[i] > 9) {
            nonRenderableWidth = i;
         }
      }

      Log.i(LOG_TAG, "getNonRenderableWidths trajao " + (System.currentTimeMillis() - start) + " ms");

      return nonRenderableWidth;
   }

   /**
    * Text size for all renderability measurements; the indexes of allWidths are pixel widths at
    * this size.
    */
   static float targetMeasureSize = 200; // text size used for measuring
   static Paint measurePaint;
   static int nonRenderableWidth;
   /**
    * Histogram of measured widths, indexed by width.
    */
   static int[] allWidths = new int[2000];
   static boolean hasNonRenderableWidth = false;
   static {
      if (measurePaint == null) {
         measurePaint = new Paint();
         measurePaint.setTextSize(targetMeasureSize);
      }
   }

   /**
    * Marshmallow and later ask the font directly through hasGlyph. Older versions fall back to
    * measuring: a string whose width equals the probed missing-glyph width is rejected, or, with
    * no probed width, only a zero width is rejected.
    */
   public static boolean isEmojiRenderable(String emoString) {

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         return measurePaint.hasGlyph(emoString);
      } else {
         if (hasNonRenderableWidth) {
            return (int)measurePaint.measureText(emoString) != nonRenderableWidth;
         } else {
            return measurePaint.measureText(emoString) > 0;
         }
      }
   }

   /**
    * Root frame built by the constructor; resizeEmoView changes its layout params in place.
    */
   FrameLayout getView() {
      return emoView;
   }
}
