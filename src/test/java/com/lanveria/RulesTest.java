/*
 * Tests the rules under the keyboard without starting the service: key-position lookup on small
 * hand-built Keyboard objects, the static delete and cursor helpers of CustomIME, each XML parser
 * on its asset file, and the GfxUtils bitmap and text-size helpers. Hand-built keyboards get their
 * bottom rows through addKeyboard, and initKeyPositions must run before getKeyPosition can be
 * used. Position results come back as {key index, row index}, with the bottom band mapped to
 * whichever added row is active.
 */
package com.lanveria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.lanveria.models.EmoKeyboard;
import com.lanveria.parsers.EmoXmlParser;
import com.lanveria.parsers.FontsXmlParser;
import com.lanveria.parsers.KeyboardXmlParser;
import com.lanveria.parsers.LanguagesXmlParser;
import com.lanveria.parsers.SettingsXmlParser;
import com.lanveria.parsers.TagsXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the keyboard rests on (key positions, delete and cursor rules, the parsers on
 * their asset files), and the public bitmap helpers and FontsXmlParser.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The Robolectric application context, through which the parsers read assets and GfxUtils
     * reads drawables.
     */
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a keyboard with three visible rows, all sharing one Row object whose keys have the
     * given relative widths.
     */
    Keyboard keyboard(float... sizes) {
        Keyboard keyboard = new Keyboard();
        Keyboard.Row row = keyboard.new Row();
        row.keys = new Keyboard.Key[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            row.keys[i] = keyboard.new Key();
            row.keys[i].size = sizes[i];
        }
        keyboard.rows = new Keyboard.Row[] {row, row, row};
        keyboard.numOfVisibleRows = 3;
        return keyboard;
    }

    @Test
    public void keyPositionsSplitByKeySizeAndMapTheBottomBandToTheActiveLastRow() {
        Keyboard keyboard = keyboard(1, 2, 1);
        Keyboard dot = keyboard(1, 1);
        Keyboard email = keyboard(1, 1, 1, 1);
        // The dot row, added first, is the active bottom row until activateLastRow picks another.
        keyboard.addKeyboard(dot, "dot", true);
        keyboard.addKeyboard(email, "email", true);
        keyboard.initKeyPositions();
        // Sizes 1, 2 and 1 total 4, so the keys end at 1/4, 3/4 and 4/4 of the width.
        assertArrayEquals(new float[] {0.25f, 0.75f, 1f}, keyboard.rowKeysEndX[0].keyEndX, 1e-6f);
        // Three rows plus the bottom band make four bands of 0.25 each.
        assertArrayEquals(new float[] {0.25f, 0.5f, 0.75f, 1f}, keyboard.rowEndY, 1e-6f);
        // x = 0.5 lies between 0.25 and 0.75, so key 1; y = 0.4 lies between 0.25 and 0.5, so row
        // 1.
        assertArrayEquals(new int[] {1, 1}, keyboard.getKeyPosition(0.5f, 0.4f));
        // The bottom band is row 3, the dot row, until the email row is activated.
        assertArrayEquals(new int[] {1, 3}, keyboard.getKeyPosition(0.6f, 0.9f));
        keyboard.activateLastRow("email");
        // The email row's keys end at 0.25, 0.5, 0.75 and 1, so x = 0.6 hits key 2, and the row
        // index moves to 4.
        assertArrayEquals(new int[] {2, 4}, keyboard.getKeyPosition(0.6f, 0.9f));
    }

    @Test
    public void deleteTakesOneCodePointOrAWholeKeycapOrFlag() {
        // One plain letter is one char, an emoji surrogate pair is two, and a keycap digit plus
        // U+20E3 is two.
        assertEquals(1, CustomIME.getNumOfCharsToDelete("ab", 0, 2));
        assertEquals(2, CustomIME.getNumOfCharsToDelete("a\uD83D\uDE00", 0, 3));
        assertEquals(2, CustomIME.getNumOfCharsToDelete("a1\u20E3", 0, 3));
        // A pair of regional indicators is four chars removed together.
        assertEquals(4, CustomIME.getNumOfCharsToDelete("\uD83C\uDDFA\uD83C\uDDF8\uD83C\uDDEE\uD83C\uDDF9", 4, 4));
        // Nothing is deleted when there is nothing before the position or the string is empty.
        assertEquals(0, CustomIME.getNumOfCharsToDelete("ab", 0, 0));
        assertEquals(0, CustomIME.getNumOfCharsToDelete("", 0, 0));
    }

    @Test
    public void cursorPositionSnapsAtTheEdgesAndSkipsLowSurrogates() {
        String text = "0123456789";
        // Fractions below 0.1 snap to the start and fractions above 0.9 snap to the end.
        assertEquals(0, CustomIME.getCorrectCursorPosition(text, 0.05f));
        assertEquals(10, CustomIME.getCorrectCursorPosition(text, 0.95f));
        // (0.5 - 0.1) / 0.8 = 0.5 of 10 chars gives position 5.
        assertEquals(5, CustomIME.getCorrectCursorPosition(text, 0.5f));
        // Index 5 falls between the halves of the emoji at 4.
        assertEquals(4, CustomIME.getCorrectCursorPosition("abcd\uD83D\uDE00fghi", 0.5f));
    }

    @Test
    public void parsersReadTheirAssetFiles() {
        // keyboard_en.xml has four rows; row 1, key 2 is e, whose extra keys include é at index 1.
        Keyboard keyboard = KeyboardXmlParser.getKeyboardFromFile(context, "keyboard_en.xml");
        assertEquals(4, keyboard.rows.length);
        Keyboard.Key e = keyboard.rows[1].keys[2];
        assertEquals("e", e.lowerCase);
        assertEquals("E", e.upperCase);
        assertEquals("\u00e9", e.keys[1].lowerCase);
        // A key without extra keys gets an empty array, not null.
        assertEquals(0, keyboard.rows[1].keys[3].keys.length);
        // Row 3 starts with the caps key at width 1.5.
        assertEquals("caps", keyboard.rows[3].keys[0].type);
        assertEquals(1.5f, keyboard.rows[3].keys[0].size, 0);
        // The fourth key of last_dot.xml is the space.
        assertEquals(" ", KeyboardXmlParser.getKeyboardFromFile(context, "last_dot.xml").rows[0].keys[3].lowerCase);

        EmoKeyboard emoKeyboard = EmoXmlParser.getEmoKeyboardFromFile(context, "keyboard_emo.xml");
        // The emoji file has five groups, and only the first of these two is the frequently-used
        // group.
        assertEquals(5, emoKeyboard.emoGroups.length);
        assertEquals(true, emoKeyboard.emoGroups[0].isFrequentlyUsedGroup());
        assertEquals(false, emoKeyboard.emoGroups[1].isFrequentlyUsedGroup());
        // hex2 holds a second code point as hex, here the U+20E3 of a keycap.
        assertEquals("20E3", emoKeyboard.emoGroups[3].emos[0].hex2);

        // Tags are keyed by digit strings, and languages by language code.
        assertEquals("On my way", TagsXmlParser.getTagsFromFile(context, "tags_en.xml").get("3"));
        assertEquals("English", LanguagesXmlParser.getLanguagesFromFile(context, "languages.xml").get("en"));
        assertEquals("7f102040", SettingsXmlParser.getSettingsFromFile(context, "settings.xml").get("infoTextColor"));
    }

    @Test
    public void fontNamesAreReadInOrder() {
        // Font names come back in the order of the file.
        assertArrayEquals(new String[] {"Thin", "Light", "Regular", "Medium", "Bold", "Black"},
                FontsXmlParser.getFontNamesFromFile(context, "fonts.xml"));
    }

    /**
     * The marked array holds flat x, y pairs, and each pair is painted red on an otherwise
     * transparent bitmap.
     */
    static Bitmap bitmap(int width, int height, int[] marked) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < marked.length; i += 2) {
            bitmap.setPixel(marked[i], marked[i + 1], Color.RED);
        }
        return bitmap;
    }

    @Test
    public void trimAndCropKeepExactlyTheBoxOfMarkedPixels() {
        // Marks at (2,1), (7,3) and (4,2) span x 2 to 7 and y 1 to 3, a box 6 wide and 3 high.
        Bitmap source = bitmap(10, 5, new int[] {2, 1, 7, 3, 4, 2});
        Bitmap trimmed = GfxUtils.createTrimmedBitmap(source);
        assertEquals(6, trimmed.getWidth());
        assertEquals(3, trimmed.getHeight());
        // The mark at (7,3) moves to (7-2, 3-1) = (5,2) in the trimmed bitmap.
        assertEquals(Color.RED, trimmed.getPixel(5, 2));
        Bitmap cropped = GfxUtils.cropBitmapToBoundingBox(source, 0);
        assertEquals(6, cropped.getWidth());
        assertEquals(3, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        // A mark in the first column of the last row still counts.
        Bitmap corner = GfxUtils.cropBitmapToBoundingBox(bitmap(4, 4, new int[] {2, 1, 0, 3}), 0);
        assertEquals(3, corner.getWidth());
        assertEquals(3, corner.getHeight());
        // With no marks the width stays at the full 4.
        Bitmap blank = GfxUtils.cropBitmapToBoundingBox(bitmap(4, 3, new int[0]), 0);
        assertEquals(4, blank.getWidth());
    }

    @Test
    public void mergedRowAndMaskUseTheirResources() {
        // Three tab drawables are merged into one 200 by 48 row.
        Bitmap row = GfxUtils.mergeRowBitmaps(context.getResources(), 200, 48, R.drawable.tab_1, R.drawable.tab_2, R.drawable.tab_4);
        assertEquals(200, row.getWidth());
        assertEquals(48, row.getHeight());
        // Left cap, stretched middle and right cap, each in its own colour.
        assertEquals(0xFFDDE6F0, row.getPixel(20, 24));
        assertEquals(0xFFDDE6F0, row.getPixel(100, 24));
        assertEquals(0xFFB8D0EA, row.getPixel(185, 24));
        // Under DST_IN with icon_mask, pixel (1,1) ends up fully transparent while (32,4) keeps an
        // opaque colour.
        Bitmap masked = GfxUtils.getMaskedBitmap(context.getResources(), R.drawable.background_2_icon, R.drawable.icon_mask, PorterDuff.Mode.DST_IN);
        assertEquals(0, Color.alpha(masked.getPixel(1, 1)));
        assertEquals(0xFFEFE6D2, masked.getPixel(32, 4));
    }

    @Test
    public void maxFontSizeFitsTheBox() {
        Paint paint = new Paint();
        // The size found must fit 60 by 40, and three points more must not, so it is within three
        // of the largest size that fits.
        int size = GfxUtils.findMaxFontSizeToFit("Wg", 60, 40, paint);
        Rect bounds = new Rect();
        paint.setTextSize(size);
        paint.getTextBounds("Wg", 0, 2, bounds);
        assertEquals(true, bounds.width() <= 60 && bounds.height() <= 40);
        paint.setTextSize(size + 3);
        paint.getTextBounds("Wg", 0, 2, bounds);
        assertEquals(true, bounds.width() > 60 || bounds.height() > 40);
    }
}
