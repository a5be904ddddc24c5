package com.lanveria;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;

import com.lanveria.parsers.LanguagesXmlParser;
import com.lanveria.parsers.SettingsXmlParser;
import com.lanveria.parsers.TagsXmlParser;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Customize all keyboard
 */
public class Customization {

    public static final String LOG_TAG = "Customization";
    //last created instance
    public static Customization instance;

    Context context;
    Resources res;
    /**
     * Link to different preferences
     */
    SharedPreferences prefs;
    /**
     * Keyboard skin selection. Key resources are looked up by name:
     * background_<background>_key_<template>_<type> where type = default, selected, highlited, emo;
     * if missing, template_key_<template>_<type> is used and tinted with the background's key color
     */
    public int selectedBackground;
    public int selectedKeyTemplate;
    public int selectedTextColor;
    /**
     * Background resource
     */
    int backgroundRes;

    /**
     * Selected languages related stuff--------------------------------------------
     */
    /**
     * HashMap for pairs like <Kbd_String-Tag,Language_Name>
     */
    public LinkedHashMap<String, String> languages;
    /**
     * Current code of selected language
     */
    public String selectedLanguageCode;
    /**
     * Hashmap like <Settings_key-Setting_Tag,Value>
     */
    public HashMap<String, String> settings;
    /**
     * Hashmap like <Kbd_String-Tag,Value>
     */
    public HashMap<String, String> tags;
    /**
     * String array for 10 extra buttons - names for quick click
     */
    String[] shortcuts;
    /**
     * Currently selected sound name
     */
    public String selectedSoundName;


    /**
     * Selected font related stuff--------------------------------------------
     */
    //All available fonts
    Fonts.FontInfo[] allFontsInfo;

    //fonts -------------------------------------------
    /**
     * All fonts name
     */
    String[] fontNames;
    /**
     * Typeface position in all fonts array - for quickly refresh selected
     */
    public int selectedTypefaceIndex;
    /**
     * Current selected Typeface
     */
    public Typeface selectedTypeface;


    /**
     * Skin resources and key background colors
     */
    int keyDefaultBgRes, keySelectedBgRes, keyHighlitedBgRes, keyEmoBgRes, keySpecialBgRes, trackpadBgdColor;
    int keyDefaultBgColor, keySelectedBgColor, keyHighlitedBgColor, keyEmoBgColor,keyEmoColor;
    int backgroundEmoticonsRes, backgroundEmoticonsColor; //backGround for Emo keyboard color
    int backgroundTrackpadRes; //backGround for trackpad
    int specialColor; //key color for special and additional buttons
    int additionalKeysSpecialBgRes;

    /**
     * Instances come only from getInstance.
     */
    private Customization() {}

    /**
     * Creates a new customization and stores it as the current instance
     *
     * @param context context for getting resources
     * @return instance of customization
     */
    public static Customization getInstance(Context context) {

        instance = new Customization();

        instance.fillCustomization(context);
        return instance;
    }

    /**
     * In this method get all information from prefs and resources using all related parsers and
     * populate customization
     *
     * @param context context for getting resources and preferences
     */
    public void fillCustomization(Context context) {

        this.context = context;
        res = context.getResources();
        prefs = context.getSharedPreferences(res.getString(R.string.prefs_name), Context.MODE_PRIVATE);

        selectedBackground = prefs.getInt(res.getString(R.string._key_SelectedBackgroundNumber_),
                res.getInteger(R.integer.default_background_number));

        selectedKeyTemplate = prefs.getInt(res.getString(R.string._key_SelectedKeyTemplateNumber_),
                res.getInteger(R.integer.default_key_template_number));

        // getIdentifier returns 0 when no resource of that name exists.
        backgroundRes = res.getIdentifier("background_" + selectedBackground + "_default",
                "drawable", context.getPackageName());

        //init text color
        selectedTextColor = getColorFromDrawableRes(context, res.getIdentifier("background_" + selectedBackground + "_text_color",
                "drawable", context.getPackageName()));

        // A stored text color overrides the one sampled from the skin.
        selectedTextColor = prefs.getInt(res.getString(R.string._key_SelectedTextColor_), selectedTextColor);

        keyDefaultBgRes = res.getIdentifier("background_" + selectedBackground + "_key_" + selectedKeyTemplate + "_default",
                "drawable", context.getPackageName());

        // A skin-specific key image is set to white; otherwise the generic template image is used
        // with the color sampled from the skin's key color drawable.
        if (keyDefaultBgRes > 0) {

            keyDefaultBgColor = Color.WHITE;
        }
        else {

            keyDefaultBgColor = getColorFromDrawableRes(context, res.getIdentifier("background_" +
                    selectedBackground + "_key_color", "drawable", context.getPackageName()));
            keyDefaultBgRes = res.getIdentifier("template_key_" + selectedKeyTemplate + "_default",
                    "drawable", context.getPackageName());
        }

        keySelectedBgRes = res.getIdentifier("background_" + selectedBackground + "_key_" + selectedKeyTemplate + "_selected",
                "drawable", context.getPackageName());

        if (keySelectedBgRes > 0) {

            keySelectedBgColor = Color.WHITE;
        }
        else {

            keySelectedBgColor = getColorFromDrawableRes(context, res.getIdentifier("background_" +
                    selectedBackground + "_key_selected_color", "drawable", context.getPackageName()));
            // The selected fallback uses the template's "_default" image, as does the highlighted
            // fallback; only emo has its own template image.
            keySelectedBgRes = res.getIdentifier("template_key_" + selectedKeyTemplate + "_default",
                    "drawable", context.getPackageName());
        }

        keyHighlitedBgRes = res.getIdentifier("background_" + selectedBackground + "_key_" + selectedKeyTemplate + "_highlited",
                "drawable", context.getPackageName());

        if (keyHighlitedBgRes > 0) {

            keyHighlitedBgColor = Color.WHITE;
        }
        else {

            keyHighlitedBgColor = getColorFromDrawableRes(context, res.getIdentifier("background_" +
                    selectedBackground + "_key_highlited_color", "drawable", context.getPackageName()));
            keyHighlitedBgRes = res.getIdentifier("template_key_" + selectedKeyTemplate + "_default",
                    "drawable", context.getPackageName());
        }

        keyEmoBgRes = res.getIdentifier("background_" + selectedBackground + "_key_" + selectedKeyTemplate + "_emo",
                "drawable", context.getPackageName());

        if (keyEmoBgRes > 0) {

            keyEmoBgColor = Color.WHITE;
        }
        else {

            keyEmoBgColor = getColorFromDrawableRes(context, res.getIdentifier("background_" +
                    selectedBackground + "_key_emo_color", "drawable", context.getPackageName()));
            keyEmoBgRes = res.getIdentifier("template_key_" + selectedKeyTemplate + "_emo",
                    "drawable", context.getPackageName());
        }

        specialColor = getColorFromDrawableRes(context, res.getIdentifier("background_" + selectedBackground + "_special_color",
                "drawable", context.getPackageName()));

        // Shared by all skins and key templates.
        additionalKeysSpecialBgRes = res.getIdentifier("template_special",
                "drawable", context.getPackageName());

        keySpecialBgRes = res.getIdentifier("template_key_" + selectedKeyTemplate + "_highlited",
                "drawable", context.getPackageName());

        backgroundEmoticonsRes = res.getIdentifier("background_" + selectedBackground + "_emoticons",
                "drawable", context.getPackageName());

        // An emoticon background image makes the color transparent; only without one is the color
        // sampled.
        if (backgroundEmoticonsRes > 0) {

            backgroundEmoticonsColor = Color.TRANSPARENT;
        }
        else {

            backgroundEmoticonsColor = getColorFromDrawableRes(context, res.getIdentifier("background_" + selectedBackground + "_emoticons_color",
                    "drawable", context.getPackageName()));
        }

        //Languages from xml
        languages = LanguagesXmlParser.getLanguagesFromFile(context, "languages.xml");

        //Selected language code from prefs
        selectedLanguageCode = prefs.getString(res.getString(R.string._key_SelectedLanguageCode_),
                res.getString(R.string.default_language_code));

        //Settings from xml
        settings = SettingsXmlParser.getSettingsFromFile(context, "settings.xml");

        //Tags for the selected language from xml
        tags = TagsXmlParser.getTagsFromFile(context, "tags_" + selectedLanguageCode + ".xml");

        //Fill shortcutButton array with prefs value
        refreshShortcuts();

        selectedSoundName = prefs.getString(res.getString(R.string._key_SelectedSoundName_),
                res.getString(R.string.default_sound_name));

        allFontsInfo = new Fonts().getAllFonts();

        selectedTypefaceIndex = prefs.getInt(
                res.getString(R.string._key_SelectedTypefaceIndex_),
                res.getInteger(R.integer.default_typeface_index));

        // The stored index must lie inside the font list, or this throws.
        Fonts.FontInfo selectedFontInfo = allFontsInfo[selectedTypefaceIndex];

        selectedTypeface = Typeface.create(selectedFontInfo.fontFamily, selectedFontInfo.textStyleInt);
    }

    public void refreshShortcuts() {
        /**
         * String array for 10 extra buttons - names for quick click
         */
        shortcuts = new String[10];
        String keyPrefix = res.getString(R.string._key_EditedShortcut_);
        //Fill shortcutButton array with prefs value
        for (int i = 0; i < shortcuts.length; i++) {

            // Slots 0 to 8 map to digits "1" to "9" and slot 9 to "0".
            String digit = String.valueOf(i + 1 > 9 ? 0 : i + 1);
            // Defaults to the language tag for the digit; a stored edit replaces it only when its
            // key exists in prefs.
            shortcuts[i] = tags.get(digit);
            String keyTag = keyPrefix + digit;
            if (prefs.contains(keyTag)) {

                shortcuts[i] = prefs.getString(keyTag, shortcuts[i]);
            }
        }
    }

    /**
     * Returns the center pixel, e.g. (2, 2) for a 5x5 bitmap. The resource must exist and decode
     * to a bitmap, or bitmap is null and this throws.
     */
    public int getColorFromDrawableRes(Context context, int drawableId) {
       // color of the center pixel of the drawable
       Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
       return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
