package com.lanveria;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanveria.customComponents.GridMenuView;
import com.lanveria.customComponents.ListMenuView;
import com.lanveria.customComponents.MenuRow;
import com.lanveria.customComponents.MenuView;
import com.lanveria.start.AdHelper;

/**
 * Settings screen: a menu on top and, below it, the keyboard as it will look, made by the
 * screen's own CustomIME. Without an input connection that keyboard hands its text to
 * ime.editTextChangedListener, which the shortcuts menu sets to itself.
 */
public class MainActivity extends Activity {

    public static final String LOG_TAG = "MainActivity";

    public static final String TAG_BACKGROUND = "background";
    public static final String TAG_BUTTON_STYLE = "buttonStyle";
    public static final String TAG_TEXT_COLOR = "textColor";
    public static final String TAG_FONT = "font";
    public static final String TAG_SHORTCUTS = "shortcuts";

    public static MainActivity instance;
    /**
     * True while the main menu is shown; ListMenuView highlights rows only in submenus.
     */
    public static boolean isMainMenuActive;

    public CustomIME ime;
    FrameLayout menuContainer;
    FrameLayout keyboardContainer;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Menu rows are sized from the screen, so both run before any row is made.
        GfxUtils.init(this);
        MenuRow.init(getResources());
        prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        menuContainer = new FrameLayout(this);
        root.addView(menuContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        keyboardContainer = new FrameLayout(this);
        root.addView(keyboardContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        ime = new CustomIME();
        ime.context = this;
        showKeyboard();
        showMainMenu();
    }

    /**
     * Builds the keyboard again, so it shows the stored choices.
     */
    void showKeyboard() {
        keyboardContainer.removeAllViews();
        keyboardContainer.addView(ime.createInputView());
    }

    /**
     * The old menu leaves the screen before the new one is populated: ListMenuView looks its
     * container up from its root view, which is then its own.
     */
    private void showMenu(MenuView menu, MenuRow[] rows) {
        menuContainer.removeAllViews();
        if (menu instanceof ListMenuView) {
            ((ListMenuView) menu).populateMenu(this, rows);
        }
        menuContainer.addView(menu);
    }

    private MenuRow createRow(String tag, String leftText, boolean isSelected) {
        MenuRow row = new MenuRow();
        row.tag = tag;
        row.leftText = leftText;
        row.isSelected = isSelected;
        row.rightImageColor = MenuRow.fontColor;
        return row;
    }

    private int getDrawableId(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    void showMainMenu() {
        isMainMenuActive = true;
        Customization customization = Customization.getInstance(this);
        String[] tags = {TAG_BACKGROUND, TAG_BUTTON_STYLE, TAG_TEXT_COLOR, TAG_FONT, TAG_SHORTCUTS};
        MenuRow[] rows = new MenuRow[tags.length];
        for (int i = 0; i < tags.length; i++) {
            rows[i] = createRow(tags[i], customization.tags.get(tags[i]), false);
            rows[i].isMainMenu = true;
        }
        rows[0].rightImageResId = getDrawableId("background_" + customization.selectedBackground + "_icon");
        rows[1].rightImageResId = getDrawableId("template_key_" + customization.selectedKeyTemplate + "_default");
        rows[2].rightImageColor = customization.selectedTextColor;
        rows[3].typeface = customization.selectedTypeface;
        rows[4].rightText = String.valueOf(customization.shortcuts.length);
        showMenu(new ListMenuView(this), rows);
    }

    /**
     * A menu tag opens its submenu; a tag "menu-value" from a submenu stores that choice and
     * rebuilds the keyboard below.
     */
    public void processClick(String tag) {
        Customization customization = Customization.getInstance(this);
        if (TAG_BACKGROUND.equals(tag) || TAG_TEXT_COLOR.equals(tag)) {
            isMainMenuActive = false;
            GridMenuView gridMenuView = new GridMenuView(this);
            gridMenuView.setNative(!AdHelper.getInstance(this).getAdMobNativeAds().isEmpty());
            gridMenuView.populateMenu(this, tag);
            showMenu(gridMenuView, null);
        } else if (TAG_FONT.equals(tag)) {
            isMainMenuActive = false;
            Fonts.FontInfo[] fonts = new Fonts().getAllFonts();
            MenuRow[] rows = new MenuRow[fonts.length];
            for (int i = 0; i < fonts.length; i++) {
                rows[i] = createRow(TAG_FONT + "-" + i, fonts[i].fontName, i == customization.selectedTypefaceIndex);
                rows[i].typeface = Typeface.create(fonts[i].fontFamily, fonts[i].textStyleInt);
            }
            showMenu(new ListMenuView(this), rows);
        } else if (TAG_BUTTON_STYLE.equals(tag)) {
            isMainMenuActive = false;
            int count = 0;
            while (getDrawableId("template_key_" + (count + 1) + "_default") > 0) {
                count++;
            }
            MenuRow[] rows = new MenuRow[count];
            for (int i = 0; i < count; i++) {
                rows[i] = createRow(TAG_BUTTON_STYLE + "-" + (i + 1), customization.tags.get(TAG_BUTTON_STYLE) + " " + (i + 1),
                        i + 1 == customization.selectedKeyTemplate);
                rows[i].rightImageResId = getDrawableId("template_key_" + (i + 1) + "_default");
            }
            showMenu(new ListMenuView(this), rows);
        } else if (TAG_SHORTCUTS.equals(tag)) {
            isMainMenuActive = false;
            MenuRow[] rows = new MenuRow[customization.shortcuts.length];
            for (int i = 0; i < rows.length; i++) {
                // Rows 1 to 9, then 0, as the number keys are laid out.
                String digit = String.valueOf((i + 1) % 10);
                rows[i] = createRow(TAG_SHORTCUTS + "-" + digit, customization.shortcuts[i], false);
                rows[i].rightText = digit;
            }
            ListMenuView listMenuView = new ListMenuView(this);
            ime.editTextChangedListener = listMenuView;
            showMenu(listMenuView, rows);
        } else {
            // The value follows the first '-', so a colour may be negative: "textColor--1".
            String menu = tag.substring(0, tag.indexOf('-'));
            int value = Integer.parseInt(tag.substring(tag.indexOf('-') + 1));
            int keyRes = R.string._key_SelectedBackgroundNumber_;
            if (TAG_TEXT_COLOR.equals(menu)) {
                keyRes = R.string._key_SelectedTextColor_;
            } else if (TAG_FONT.equals(menu)) {
                keyRes = R.string._key_SelectedTypefaceIndex_;
            } else if (TAG_BUTTON_STYLE.equals(menu)) {
                keyRes = R.string._key_SelectedKeyTemplateNumber_;
            }
            prefs.edit().putInt(getString(keyRes), value).apply();
            showKeyboard();
        }
    }

    @Override
    public void onBackPressed() {
        if (isMainMenuActive) {
            super.onBackPressed();
        } else {
            showMainMenu();
        }
    }
}
