/*
 * Starts MainActivity under Robolectric, opens its menus by clicking views by tag, and checks what
 * was stored in prefs and what the embedded ime now shows. Clicks go through SettingsStart.click,
 * which scrolls the grid menu until the tagged cell is bound, and then idle the main looper so
 * posted work runs before the checks. start() sets activity and screen and must run first in each
 * test. The last two tests call BackgroundsAdapter and ColorsAdapter directly for their position
 * and palette rules.
 */
package com.lanveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanveria.adapters.BackgroundsAdapter;
import com.lanveria.adapters.ColorsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The settings screen started as Android starts it, and the rules of the grid
 * adapters that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both are set by start(); helpers that are used before it would find them null.
     */
    MainActivity activity;
    View screen;

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
    }

    /**
     * Idles after the click so the screen and prefs have caught up before anything is checked.
     */
    void click(String tag) {
        SettingsStart.click(screen, tag);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up a drawable id by its name in the app's package.
     */
    int drawable(String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    /**
     * The image on the right of a main-menu row, which shows the current value.
     */
    ImageView rightImage(String tag) {
        return screen.findViewWithTag(tag).findViewById(R.id.one_row_right_image);
    }

    @Test
    public void mainMenuShowsEachValueAndTheKeyboardBelow() {
        start();
        // isMainMenuActive is a static flag that start() leaves true.
        assertTrue(MainActivity.isMainMenuActive);
        for (String tag : new String[] {"background", "buttonStyle", "textColor", "font", "shortcuts"}) {
            assertTrue(tag, screen.findViewWithTag(tag).isShown());
        }
        assertEquals("Background", ((EditText) screen.findViewWithTag("background").findViewById(R.id.one_row_left_text)).getText().toString());
        assertEquals(drawable("template_key_1_default"), shadowOf(rightImage("buttonStyle").getDrawable()).getCreatedFromResId());
        // With no stored choice, the text colour row is tinted white under SRC_IN.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), rightImage("textColor").getColorFilter());
        assertTrue(activity.ime.inputView.isShown());
        // The embedded keyboard is laid out at exactly keyboardHeight.
        assertEquals(activity.ime.keyboardHeight, activity.ime.inputView.getHeight());
    }

    @Test
    public void backgroundGridSelectsStoresAndShowsTheChoiceWithAdRowsCollapsed() {
        start();
        click("background");
        RecyclerView grid = screen.findViewById(R.id.menu_container);
        // Four backgrounds fill one row; the ad row below it is collapsed while no ad is loaded.
        assertEquals(2, grid.getAdapter().getItemCount());
        View adRow = grid.getLayoutManager().findViewByPosition(1);
        assertEquals(View.GONE, adRow.getVisibility());
        // The collapsed ad row is GONE and also has height 0, so it takes no space in the grid.
        assertEquals(0, adRow.getLayoutParams().height);
        click("background-3");
        // The number after "background-" is the value stored under selected_background_number.
        assertEquals(3, activity.prefs.getInt("selected_background_number", 0));
        assertEquals(View.VISIBLE, screen.findViewWithTag("background-3").findViewById(R.id.selection_image).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewWithTag("background-1").findViewById(R.id.selection_image).getVisibility());
        // The keyboard below the menu switches to the new background at once.
        assertEquals(drawable("background_3_default"), shadowOf(activity.ime.activeKeyboardView.getBackground()).getCreatedFromResId());
        // Back leaves the grid and returns to the main menu.
        activity.onBackPressed();
        assertTrue(MainActivity.isMainMenuActive);
        assertTrue(screen.findViewWithTag("shortcuts").isShown());
    }

    @Test
    public void textColorGridStoresTheChosenColour() {
        start();
        click("textColor");
        // The tag is "textColor-" followed by the colour int, and Color.RED is -65536.
        click("textColor--65536");
        assertEquals(Color.RED, activity.prefs.getInt("selected_text_color", 0));
        assertEquals(Color.RED, activity.ime.customization.selectedTextColor);
    }

    @Test
    public void fontListStoresTheChosenTypeface() {
        start();
        click("font");
        // Each font row is followed by a spacer, so half the children are fonts.
        assertEquals(new Fonts().getAllFonts().length, ((ViewGroup) screen.findViewById(R.id.menu_rows_container)).getChildCount() / 2);
        click("font-4");
        assertEquals(4, activity.prefs.getInt("selected_typeface_index", 0));
        assertEquals(4, activity.ime.customization.selectedTypefaceIndex);
    }

    @Test
    public void keyStyleListStoresTheChosenTemplate() {
        start();
        click("buttonStyle");
        // There are two key templates.
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.menu_rows_container)).getChildCount() / 2);
        click("buttonStyle-2");
        assertEquals(2, activity.prefs.getInt("selected_key_template_number", 0));
        assertEquals(drawable("template_key_2_default"), activity.ime.customization.keyDefaultBgRes);
    }

    @Test
    public void shortcutsTypedWithTheScreensKeyboardAreStoredAndPastedByTheInputMethod() throws Exception {
        start();
        click("shortcuts");
        ViewGroup rows = screen.findViewById(R.id.menu_rows_container);
        // The instructions header and ten rows, each followed by a spacer.
        assertEquals(22, rows.getChildCount());
        click("shortcuts-3");
        // Wraps the activity's embedded ime and lays it out so that keys can be found by position.
        ImeDriver keyboard = ImeDriver.of(activity.ime);
        keyboard.layout();
        keyboard.type("hi. ok ");
        keyboard.press("delete");
        // The typed text lands in front of the default "On my way", and delete removes the
        // trailing space.
        assertEquals("Hi. OkOn my way", activity.prefs.getString("edited_shortcut_3", null));
        // The shortcut editor, grandparent of the rows container, is the ime's
        // editTextChangedListener, which is how typing reaches the edited shortcut.
        assertEquals(activity.ime.editTextChangedListener, screen.findViewById(R.id.menu_rows_container).getParent().getParent());
        // A separate input method started afterwards reads the stored shortcut when 3 is
        // long-pressed.
        ImeDriver ime = ImeDriver.start("com.example.notes", KeyboardTest.TEXT);
        ime.press("long:3");
        assertEquals("Hi. OkOn my way", ime.editText.getText().toString());
    }

    @Test
    public void backgroundRowsSkipAdPositions() {
        start();
        BackgroundsAdapter adapter = new BackgroundsAdapter(activity, false);
        ArrayList<Integer> adPositions = new ArrayList<>();
        for (int position = 0; position < 12; position++) {
            if (adapter.getItemViewType(position) == BackgroundsAdapter.VIEW_TYPE_NATIVE_AD) {
                adPositions.add(position);
            }
        }
        // Ad rows sit at every fourth position starting from 1.
        assertEquals("[1, 5, 9]", adPositions.toString());
        // With nothing stored, the first background is selected.
        assertEquals(0, adapter.selectedItem);
    }

    @Test
    public void colourPaletteHoldsGreysThenHuesAndMarksTheStoredColour() {
        start();
        ColorsAdapter adapter = new ColorsAdapter(activity);
        ArrayList<Integer> colors = adapter.generateColors();
        // 222 colours: greys from white at 0 to black at 5, then hues, with red at 9 and a dark
        // red at 11.
        assertEquals(222, colors.size());
        assertEquals(Color.WHITE, (int) colors.get(0));
        assertEquals(Color.BLACK, (int) colors.get(5));
        assertEquals(Color.RED, (int) colors.get(9));
        assertEquals(Color.rgb(128, 0, 0), (int) colors.get(11));
        assertEquals(0, adapter.selectedItem);
        activity.prefs.edit().putInt("selected_text_color", Color.rgb(1, 2, 3)).commit();
        adapter.updateSelectedItem(activity);
        // A stored colour that isn't in the palette leaves selectedItem at -1.
        assertEquals(-1, adapter.selectedItem);
    }
}
