/*
 * Drives CustomIME through ImeDriver presses and checks the emoji panel against the edit text, the
 * stored use counts and EmoViewCreator's hit map, plus the static rules for emoji strings and for
 * ranking frequently used emojis. Counts live in the static
 * FrequentlyUsedEmojis.frequentlyUsedEmosMap and, once saved, in "keyboard_prefs" under
 * "string_used_times_" followed by the emoji.
 */
package com.lanveria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.lanveria.helpers.FrequentlyUsedEmojis;
import com.lanveria.models.EmoKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The emoji panel, and the rules of FrequentlyUsedEmojis and of EmoViewCreator's emoji
 * strings and hit map.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {

    /**
     * Surrogate pairs; GRIN and DOG are what the panel commits for 1F600 and 1F436.
     */
    static final String GRIN = "\uD83D\uDE00";
    static final String DOG = "\uD83D\uDC36";
    static final String JOY = "\uD83D\uDE02";

    /**
     * Each test starts its own service on a chat app field of KeyboardTest's text type.
     */
    static ImeDriver start() throws Exception {
        return ImeDriver.start("com.example.chat", KeyboardTest.TEXT);
    }

    @Test
    public void emojiKeyOpensAndClosesThePanelAndTheLayoutKeyClosesIt() throws Exception {
        ImeDriver driver = start();
        driver.press("emo");
        assertEquals(View.VISIBLE, driver.ime.emoView.getVisibility());
        driver.press("emo");
        assertEquals(View.GONE, driver.ime.emoView.getVisibility());
        // Reopened, so the layout key is seen closing an open panel and returning to the language
        // keyboard.
        driver.press("emo");
        driver.press("layout");
        assertEquals(View.GONE, driver.ime.emoView.getVisibility());
        assertEquals(driver.ime.languageKeyboard, driver.ime.activeKeyboard);
    }

    @Test
    public void tapCommitsAndCountsAnEmojiWhileScrollOrSlideCommitsNothing() throws Exception {
        ImeDriver driver = start();
        driver.press("emo");
        driver.press("emoji:1F600");
        assertEquals(GRIN, driver.editText.getText().toString());
        assertEquals(1, (int) FrequentlyUsedEmojis.frequentlyUsedEmosMap.get(GRIN));
        // Pressed on 1F600 and released on 1F603: a slide between emojis commits nothing.
        driver.press("emoji:1F600>1F603");
        float[] at = driver.emojiCenter("1F436");
        driver.touch(MotionEvent.ACTION_DOWN, at);
        // Scrolling past the click threshold between down and up turns the touch into a scroll.
        driver.ime.emoHsv.scrollBy(CustomIME.CLICK_THRESHOLD * 2, 0);
        driver.touch(MotionEvent.ACTION_UP, at);
        // A release on a title or the panel's delete key commits nothing either.
        driver.touch(MotionEvent.ACTION_DOWN, new float[] {1, 1});
        driver.touch(MotionEvent.ACTION_UP, new float[] {1, 1});
        assertEquals(GRIN, driver.editText.getText().toString());
        assertEquals(1, (int) FrequentlyUsedEmojis.frequentlyUsedEmosMap.get(GRIN));
        // A release on no emoji yields an empty string, which must not be counted.
        assertEquals(null, FrequentlyUsedEmojis.frequentlyUsedEmosMap.get(""));
    }

    @Test
    public void countsAreSavedOnHideAndFrequentlyUsedIsRebuiltOnShowMostUsedFirst() throws Exception {
        ImeDriver driver = start();
        driver.press("emo");
        driver.press("emoji:1F436");
        driver.press("emoji:1F436");
        // Hiding saves the counts; JOY is stored at its seeded score, NUM_OF_FREQUENTLY_USED_EMOS.
        driver.press("hide");
        android.content.SharedPreferences prefs = driver.ime.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("string_used_times_" + DOG, 0));
        assertEquals(FrequentlyUsedEmojis.NUM_OF_FREQUENTLY_USED_EMOS, prefs.getInt("string_used_times_" + JOY, 0));
        // Raising DOG to 100 puts it above JOY, so after show the rebuilt group lists DOG then JOY
        // in column 0 from row 1.
        prefs.edit().putInt("string_used_times_" + DOG, 100).commit();
        driver.press("show");
        assertEquals(DOG, driver.ime.emoViewCreator.emosMap.get(new Point(0, 1)));
        assertEquals(JOY, driver.ime.emoViewCreator.emosMap.get(new Point(0, 2)));
    }

    @Test
    public void panelDeleteKeyDeletesAndRepeatsWhileHeld() throws Exception {
        ImeDriver driver = start();
        driver.editText.setText("abcdef");
        driver.editText.setSelection(6);
        driver.press("emo");
        // One short press deletes one character; the 450 ms hold then removes four more, from
        // "abcde" to "a".
        driver.press("emo-delete");
        assertEquals("abcde", driver.editText.getText().toString());
        driver.press("hold:emo-delete:450");
        assertEquals("a", driver.editText.getText().toString());
    }

    @Test
    public void afterRotationThePanelIsResizedAndCommitsTheEmojiUnderTheFinger() throws Exception {
        ImeDriver driver = start();
        driver.press("rotate");
        driver.press("emo");
        EmoViewCreator creator = driver.ime.emoViewCreator;
        // The panel is as high as the keyboard's first four rows; rowEndY holds fractions of
        // keyboardHeight.
        int height = (int) (driver.ime.keyboardHeight * driver.ime.languageKeyboard.rowEndY[3]);
        assertEquals(height, driver.ime.emoView.getLayoutParams().height);
        int fieldSize = (int) ImeDriver.field(creator, "fieldSize");
        // fieldSize is in dp: the panel height split into NUM_OF_EMO_ROWS + 1 rows, divided by
        // density.
        assertEquals(fieldSize, (int) (height / (EmoViewCreator.NUM_OF_EMO_ROWS + 1) / GfxUtils.density));
        // Each group view is as high as the panel's rows and as wide as its columns.
        assertEquals((int) (fieldSize * (EmoViewCreator.NUM_OF_EMO_ROWS + 1) * GfxUtils.density), creator.frequentlyUsedIV.getLayoutParams().height);
        // Eight columns wide, with 2 px allowed for rounding fieldSize to an int.
        assertEquals(8 * fieldSize * GfxUtils.density, creator.frequentlyUsedIV.getLayoutParams().width, 2);
        driver.press("emoji:1F436");
        assertEquals(DOG, driver.editText.getText().toString());
        driver.press("rotate");
    }

    @Test
    public void aFrequentlyUsedGroupOfFewerEmojisKeepsItsWidthSoTheNextGroupsKeepTheirHits() throws Exception {
        ImeDriver driver = start();
        EmoViewCreator creator = driver.ime.emoViewCreator;
        // As with a Frequently Used group of six seeds, or a device that renders only six.
        EmoKeyboard.EmoGroup frequentlyUsed = creator.emoKeyboard.emoGroups[0];
        // Keeps only the first six emojis of group 0.
        frequentlyUsed.emos = Arrays.copyOf(frequentlyUsed.emos, 6);
        // Each rotation rebuilds the group; the second sizes its view from the rebuilt bitmap.
        driver.press("rotate");
        driver.press("rotate");
        driver.press("emo");
        View group = creator.imageViewForGroup[1];
        // Same int cast as emojiCenter, so the field size matches the one the panel is laid out
        // with.
        float size = (int) ImeDriver.field(creator, "fieldSize") * GfxUtils.density;
        driver.ime.emoHsv.scrollTo(group.getLeft(), 0);
        // The middle of field (1, 1) of group 1, measured from that view's left edge and moved
        // into input view pixels by taking off the scroll; it must hit the group's first emoji,
        // which only holds if group 0 kept its full width.
        float[] at = {group.getLeft() + 1.5f * size - driver.ime.emoHsv.getScrollX(), 1.5f * size};
        driver.touch(MotionEvent.ACTION_DOWN, at);
        driver.idle(50);
        driver.touch(MotionEvent.ACTION_UP, at);
        EmoKeyboard.EmoGroup next = creator.emoKeyboard.emoGroups[1];
        assertEquals(EmoViewCreator.getEmojiString(next.name, next.emos[0]), driver.editText.getText().toString());
    }

    static EmoKeyboard.Emo emo(String hex1, String hex2) {
        // Emo is an inner class, so it needs an EmoKeyboard instance to be made.
        EmoKeyboard.Emo emo = new EmoKeyboard().new Emo();
        emo.hex1 = hex1;
        emo.hex2 = hex2;
        return emo;
    }

    @Test
    public void emojiStringsJoinTwoCodePointsOnlyForKeycapsAndFlags() {
        assertEquals(GRIN, EmoViewCreator.getEmojiString("Smileys and People", emo("1F600", "")));
        // A keycap joins a digit with U+20E3 only in a group named "Square Button".
        assertEquals("1\u20E3", EmoViewCreator.getEmojiString("Square Button", emo("31", "20E3")));
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8", EmoViewCreator.getEmojiString("Travel and Places", emo("1F1FA", "1F1F8")));
        // The same two code points that form a flag under "Travel and Places" give an empty string
        // in another group.
        assertEquals("", EmoViewCreator.getEmojiString("Smileys and People", emo("1F1FA", "1F1F8")));
    }

    @Test
    public void frequentlyUsedSeedsRankBelowStoredCounts() throws Exception {
        ImeDriver driver = start();
        driver.ime.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE).edit()
                .putInt("string_used_times_" + JOY, 35).putInt("string_used_times_" + GRIN, 40).commit();
        FrequentlyUsedEmojis frequentlyUsed = FrequentlyUsedEmojis.getInstance();
        frequentlyUsed.load(driver.ime, driver.ime.emoViewCreator.emoKeyboard);
        // A stored count is kept; the other seeds score by position: 32, 31, ...
        assertEquals(35, (int) FrequentlyUsedEmojis.frequentlyUsedEmosMap.get(JOY));
        assertEquals(31, (int) FrequentlyUsedEmojis.frequentlyUsedEmosMap.get("\u2764"));
        // One use raises GRIN from 40 to 41, which keeps it first.
        frequentlyUsed.submitUsedEmoji(GRIN);
        String[] top = frequentlyUsed.getTopEmos();
        assertEquals(FrequentlyUsedEmojis.NUM_OF_FREQUENTLY_USED_EMOS, top.length);
        assertArrayEquals(new String[] {GRIN, JOY, "\u2764"}, new String[] {top[0], top[1], top[2]});
        assertEquals(41, (int) FrequentlyUsedEmojis.frequentlyUsedEmosMap.get(GRIN));
        // The top-left field of the panel holds no emoji, so a click there returns an empty
        // string.
        assertEquals("", driver.ime.emoViewCreator.getClickedEmoString(0, 0));
    }
}
