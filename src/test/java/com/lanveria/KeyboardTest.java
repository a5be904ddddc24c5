/*
 * Drives the input method under Robolectric through ImeDriver, which starts it for a given app
 * package and input type, feeds it taps, long presses, holds and rotations, and then reads the
 * edited text, the keyboard views and the service's public fields. Key steps are named as strings
 * and handed to ImeDriver.press, for example "caps", "long:e>ë" (long press, slide, release) or
 * "hold:delete:450". The type method sends characters by the labels on their keys. The checks
 * depend on the keyboard_en.xml layout and on the default skin and colours held in the service's
 * customization.
 */
package com.lanveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The input method started as Android starts it, driven by touches.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * A plain text field that asks for sentence capitalisation; the "Hi. So" results rely on this
     * flag, and SettingsTest reuses the constant.
     */
    static final int TEXT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

    /**
     * Starts the keyboard in a plain notes field, which per bottomRowFollowsTheField gets the
     * bottom row that has only the dot.
     */
    static ImeDriver start() throws Exception {
        return ImeDriver.start("com.example.notes", TEXT);
    }

    @Test
    public void showsLanguageLayoutWithOneBottomRowInTheChosenSkin() throws Exception {
        CustomIME ime = start().ime;
        // Four rows of keyboard_en.xml plus the bottom row, of which only the dot row shows.
        assertEquals(5, ime.languageKeyboard.numOfVisibleRows);
        ViewGroup lastRow = ime.activeKeyboardView.findViewById(R.id.last_row);
        int visibleRows = 0;
        // The count starts at child 1 and skips the first child, so it counts only the bottom-row
        // variants, and exactly one of them may be visible.
        for (int i = 1; i < lastRow.getChildCount(); i++) {
            visibleRows += lastRow.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, visibleRows);
        // The visible variant is found by using the keyboard's activeLastRowIndex as its view tag,
        // so that index and the tags must stay in step.
        assertEquals(View.VISIBLE, lastRow.findViewWithTag(ime.languageKeyboard.activeLastRowIndex).getVisibility());
        // Skin 1 is the default: the keyboard background must have been created from the drawable
        // looked up by the name background_1_default.
        assertEquals(ime.getResources().getIdentifier("background_1_default", "drawable", "com.lanveria"),
                shadowOf(ime.activeKeyboardView.getBackground()).getCreatedFromResId());
        // Row 1, key 0 of keyboard_en.xml is the Q key; its view is found by using the Key object
        // itself as the tag.
        Keyboard.Key q = ime.languageKeyboard.rows[1].keys[0];
        TextView label = ime.activeKeyboardView.findViewWithTag(q).findViewById(R.id.key_foreground);
        assertEquals("Q", label.getText().toString());
        // The label colour comes from customization.selectedTextColor, not from a fixed colour in
        // the layout.
        assertEquals(ime.customization.selectedTextColor, label.getCurrentTextColor());
    }

    @Test
    public void typesInSentenceCaseAndCapsCyclesWithItsImage() throws Exception {
        ImeDriver driver = start();
        driver.type("hi. so");
        // The field start and the letter after ". " are capitalised without touching caps.
        assertEquals("Hi. So", driver.editText.getText().toString());
        driver.press("caps");
        // Caps steps through lower, upper and first-letter, and the caps image follows each step.
        assertEquals(R.drawable.symbol_case_lower, capsImage(driver));
        driver.type("a");
        driver.press("caps");
        assertEquals(R.drawable.symbol_case_upper, capsImage(driver));
        driver.type("b");
        driver.press("caps");
        assertEquals(R.drawable.symbol_case_first, capsImage(driver));
        // In the first-letter state a letter in the middle of a sentence stays lower case, so "c"
        // is not capitalised.
        driver.type("c");
        assertEquals("Hi. SoaBc", driver.editText.getText().toString());
    }

    /**
     * Returns the resource id that the caps key's current drawable was created from, so each caps
     * state can be matched to its image.
     */
    static int capsImage(ImeDriver driver) {
        ImageView caps = driver.ime.activeKeyboardView.findViewById(R.id.caps_key_imageview);
        return shadowOf(caps.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void deleteRemovesOneCodePointKeycapOrFlagAndRepeatsWhileHeld() throws Exception {
        ImeDriver driver = start();
        // The text ends in a keycap ("1" plus U+20E3) followed by a pair of regional indicators,
        // four chars that form one flag.
        driver.editText.setText("abcdef1\u20E3\uD83C\uDDFA\uD83C\uDDF8");
        driver.editText.setSelection(driver.editText.length());
        // The first delete takes all four chars of the flag and the second takes both chars of the
        // keycap.
        driver.press("delete");
        assertEquals("abcdef1\u20E3", driver.editText.getText().toString());
        driver.press("delete");
        assertEquals("abcdef", driver.editText.getText().toString());
        // One at once, then after 200 ms and every 100 ms: 0, 200, 300 and 400 ms.
        driver.press("hold:delete:450");
        // Four deletions from the six letters of "abcdef" leave "ab"; a fifth would need the hold
        // to last until 500 ms.
        assertEquals("ab", driver.editText.getText().toString());
    }

    @Test
    public void layoutKeyTogglesLettersAndSymbols() throws Exception {
        ImeDriver driver = start();
        driver.press("layout");
        // The layout key swaps activeKeyboard to symKeyboard, and a second press swaps it back.
        assertEquals(driver.ime.symKeyboard, driver.ime.activeKeyboard);
        driver.type("@");
        driver.press("layout");
        assertEquals(driver.ime.languageKeyboard, driver.ime.activeKeyboard);
        driver.type("x");
        // Text typed on both layouts ends up in the same field in order.
        assertEquals("@x", driver.editText.getText().toString());
    }

    @Test
    public void bottomRowFollowsTheField() throws Exception {
        // An email field gets a bottom row that has "@" but no "#".
        ImeDriver email = ImeDriver.start("com.example.mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.type("@");
        assertEquals("@", email.editText.getText().toString());
        assertNull(email.keyCenter("#"));
        // The package com.twitter.android gets both "#" and "@", even in a plain text field.
        ImeDriver twitter = ImeDriver.start("com.twitter.android", TEXT);
        twitter.type("#@");
        assertEquals("#@", twitter.editText.getText().toString());
        // Any other package shows neither "@" nor ","; keyCenter returns null for a key that isn't
        // on screen.
        ImeDriver other = start();
        assertNull(other.keyCenter("@"));
        assertNull(other.keyCenter(","));
        other.type(".");
        assertEquals(".", other.editText.getText().toString());
    }

    @Test
    public void doneSendsEnter() throws Exception {
        // With the multi-line flag the done key commits a newline, and the letter after that line
        // break is not capitalised.
        ImeDriver driver = ImeDriver.start("com.example.notes", TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        driver.type("a");
        driver.press("done");
        driver.type("b");
        assertEquals("A\nb", driver.editText.getText().toString());
    }

    @Test
    public void longPressOpensExtraKeysAndCommitsTheOneReleasedOn() throws Exception {
        ImeDriver driver = start();
        driver.type("x");
        driver.press("long:e>ë");
        assertEquals("Xë", driver.editText.getText().toString());
        // additionalView holds the extra keys and is hidden again once the finger is lifted.
        assertEquals(View.GONE, driver.ime.additionalView.getVisibility());
        // A key without extra keys commits itself.
        driver.press("long:w");
        assertEquals("Xëw", driver.editText.getText().toString());
        // Extra keys of other sizes keep their own widths: é after a double-width è.
        driver.ime.languageKeyboard.rows[1].keys[2].keys[0].size = 2;
        driver.press("long:e>é");
        assertEquals("Xëwé", driver.editText.getText().toString());
    }

    @Test
    public void longPressOnSpaceDragsTheCursor() throws Exception {
        ImeDriver driver = start();
        driver.editText.setText("hello world");
        // The number after ">" is the fraction of the space key's width that the finger is dragged
        // to.
        driver.press("long:space>0.5");
        // (0.5 - 0.1) / 0.8 of 11 chars.
        assertEquals(5, driver.editText.getSelectionStart());
        // At 0.95 the position is past the 0.9 edge, so the cursor snaps to the end at 11.
        driver.press("long:space>0.95");
        assertEquals(11, driver.editText.getSelectionStart());
        assertEquals("hello world", driver.editText.getText().toString());
        // An editor that can't hand out its text leaves the cursor where it is.
        driver.startInput(new BaseInputConnection(driver.editText, false));
        driver.press("long:space>0.5");
        assertEquals(11, driver.editText.getSelectionStart());
    }

    @Test
    public void longPressOnNumberPastesItsShortcut() throws Exception {
        ImeDriver driver = start();
        driver.press("long:1");
        // The default shortcut for key 1 is "Hello!".
        assertEquals("Hello!", driver.editText.getText().toString());
        // A stored edited_shortcut_0 preference replaces the default shortcut for key 0.
        driver.ime.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE).edit()
                .putString("edited_shortcut_0", "ten").commit();
        driver.press("long:0");
        assertEquals("Hello!ten", driver.editText.getText().toString());
        // Pasted inside the text, the cursor lands right after the shortcut.
        driver.editText.setSelection(6);
        driver.press("long:0");
        assertEquals("Hello!tenten", driver.editText.getText().toString());
        assertEquals(9, driver.editText.getSelectionStart());
    }

    @Test
    public void keyboardKeyStartsTheSettingsScreen() throws Exception {
        ImeDriver driver = start();
        // The keyboard key starts MainActivity and commits nothing to the field.
        driver.press("keyboard");
        assertEquals(MainActivity.class.getName(), shadowOf(driver.ime).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", driver.editText.getText().toString());
    }

    @Test
    public void eachKeyPressPlaysTheSelectedSound() throws Exception {
        ImeDriver driver = start();
        driver.type("ab");
        driver.press("caps");
        driver.press("delete");
        // The four presses a, b, caps and delete each play one sound.
        assertEquals(4, driver.soundsPlayed);
    }

    @Test
    public void rotationRebuildsForTheNewSizeAndResizesTheEmojiPanel() throws Exception {
        ImeDriver driver = start();
        int portraitHeight = driver.ime.keyboardHeight;
        View oldView = driver.ime.inputView;
        // Rotating swaps the screen dimensions; keyboardHeight is recomputed from
        // GfxUtils.screenHeight times the ratio, and the input view is built again.
        driver.press("rotate");
        assertTrue(GfxUtils.screenWidth > GfxUtils.screenHeight);
        assertEquals((int) (GfxUtils.screenHeight * CustomIME.KEYBOARD_HEIGHT_TO_DISPLAY_HEIGHT_RATIO), driver.ime.keyboardHeight);
        assertNotEquals(portraitHeight, driver.ime.keyboardHeight);
        assertNotEquals(oldView, driver.ime.inputView);
        // The last row's bottom matches keyboardHeight within one pixel, so the rows fill the
        // whole new height.
        assertEquals(driver.ime.keyboardHeight, driver.ime.activeKeyboardView.findViewById(R.id.last_row).getBottom(), 1);
        // The emoji panel is 80% of the keyboard height; a keyboardHeight of 400 gives 320.
        assertEquals((int) (driver.ime.keyboardHeight * 0.8f), driver.ime.emoView.getLayoutParams().height);
        driver.type("q");
        assertEquals("Q", driver.editText.getText().toString());
        // Rotates back to the first orientation; nothing is checked after it.
        driver.press("rotate");
    }

    @Test
    public void tappedLetterPopsUpEnlargedAndSymbolKeyShowsSelectedBackground() throws Exception {
        ImeDriver driver = start();
        CustomIME ime = driver.ime;
        // On ACTION_DOWN the touched key view is hidden and touchedKeyForAnimation shows its label
        // at the same width.
        driver.touch(MotionEvent.ACTION_DOWN, driver.keyCenter("g"));
        View key = ime.lastTouchedView;
        assertEquals(View.VISIBLE, ime.touchedKeyForAnimation.getVisibility());
        assertEquals(View.INVISIBLE, key.getVisibility());
        assertEquals("G", ((TextView) ime.touchedKeyForAnimation.findViewById(R.id.key_foreground)).getText().toString());
        assertEquals(key.getWidth(), ime.touchedKeyForAnimation.getLayoutParams().width);
        driver.touch(MotionEvent.ACTION_UP, driver.keyCenter("g"));
        // Idling 300 ms lets the pop-up finish, after which the key is shown again and the pop-up
        // is hidden.
        driver.idle(300);
        assertEquals(View.VISIBLE, key.getVisibility());
        assertEquals(View.INVISIBLE, ime.touchedKeyForAnimation.getVisibility());
        driver.touch(MotionEvent.ACTION_DOWN, driver.keyCenter("layout"));
        ImageView background = ime.lastTouchedView.findViewById(R.id.key_background);
        // A symbol key is not popped up; its background is tinted with keySelectedBgColor under
        // MULTIPLY instead.
        assertEquals(new PorterDuffColorFilter(ime.customization.keySelectedBgColor, PorterDuff.Mode.MULTIPLY), background.getColorFilter());
        // The two colours must differ, or the tint check above would prove nothing.
        assertNotEquals(ime.customization.keyDefaultBgColor, ime.customization.keySelectedBgColor);
    }
}
