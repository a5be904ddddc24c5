/*
 * Builds a table of sans-serif font variants, each pairing a display name with a font family
 * string, a Typeface style constant and the lowest API level that supplies that family. The
 * constructor runs createFonts, which keeps only the entries whose minimum level is at or below
 * the running device's SDK_INT. It stores the kept entries in an array in insertion order, upright
 * weights first and then italics, and getAllFonts returns that array.
 */
package com.lanveria;

import android.graphics.Typeface;
import android.os.Build;

import java.util.ArrayList;

public class Fonts {

    /**
     * Holds only the fonts the running platform supports. On LOLLIPOP or later all twelve entries
     * stay. On JELLY_BEAN the Thin, Medium and Black entries and their italics are dropped,
     * leaving six.
     */
    FontInfo[] allFontsInfo;

    public Fonts() {
        createFonts();
    }

    /**
     * Each call replaces allFontsInfo with a new array, so arrays returned earlier by getAllFonts
     * keep their old contents.
     */
    public void createFonts() {
        ArrayList<FontInfo> fonts = new ArrayList<>();
        FontInfo fontInfo;

        // Non-italic
        fontInfo = new FontInfo();
        fontInfo.fontName = "Thin";
        fontInfo.fontFamily = "sans-serif-thin";
        fontInfo.textStyleInt = Typeface.NORMAL;
        fontInfo.minApiVersion = Build.VERSION_CODES.JELLY_BEAN_MR1;
        // An entry whose family needs a newer platform than SDK_INT is skipped instead of added.
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        fontInfo = new FontInfo();
        fontInfo.fontName = "Light";
        fontInfo.fontFamily = "sans-serif-light";
        fontInfo.textStyleInt = Typeface.NORMAL;
        fontInfo.minApiVersion = Build.VERSION_CODES.JELLY_BEAN;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        fontInfo = new FontInfo();
        fontInfo.fontName = "Regular";
        fontInfo.fontFamily = "sans-serif";
        fontInfo.textStyleInt = Typeface.NORMAL;
        fontInfo.minApiVersion = Build.VERSION_CODES.JELLY_BEAN;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        fontInfo = new FontInfo();
        fontInfo.fontName = "Medium";
        fontInfo.fontFamily = "sans-serif-medium";
        fontInfo.textStyleInt = Typeface.NORMAL;
        fontInfo.minApiVersion = Build.VERSION_CODES.LOLLIPOP;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        fontInfo = new FontInfo();
        fontInfo.fontName = "Bold";
        fontInfo.fontFamily = "sans-serif";
        // Bold has no family string of its own. It reuses sans-serif and selects the weight
        // through the BOLD style, as Bold Italic does with BOLD_ITALIC.
        fontInfo.textStyleInt = Typeface.BOLD;
        fontInfo.minApiVersion = Build.VERSION_CODES.JELLY_BEAN;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        fontInfo = new FontInfo();
        fontInfo.fontName = "Black";
        fontInfo.fontFamily = "sans-serif-black";
        fontInfo.textStyleInt = Typeface.NORMAL;
        fontInfo.minApiVersion = Build.VERSION_CODES.LOLLIPOP;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        // Italics
        fontInfo = new FontInfo();
        fontInfo.fontName = "Thin Italic";
        fontInfo.fontFamily = "sans-serif-thin";
        fontInfo.textStyleInt = Typeface.ITALIC;
        fontInfo.minApiVersion = Build.VERSION_CODES.JELLY_BEAN_MR1;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        fontInfo = new FontInfo();
        fontInfo.fontName = "Light Italic";
        fontInfo.fontFamily = "sans-serif-light";
        fontInfo.textStyleInt = Typeface.ITALIC;
        fontInfo.minApiVersion = Build.VERSION_CODES.JELLY_BEAN;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        fontInfo = new FontInfo();
        fontInfo.fontName = "Regular Italic";
        fontInfo.fontFamily = "sans-serif";
        fontInfo.textStyleInt = Typeface.ITALIC;
        fontInfo.minApiVersion = Build.VERSION_CODES.JELLY_BEAN;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        fontInfo = new FontInfo();
        fontInfo.fontName = "Medium Italic";
        fontInfo.fontFamily = "sans-serif-medium";
        fontInfo.textStyleInt = Typeface.ITALIC;
        fontInfo.minApiVersion = Build.VERSION_CODES.LOLLIPOP;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        fontInfo = new FontInfo();
        fontInfo.fontName = "Bold Italic";
        fontInfo.fontFamily = "sans-serif";
        fontInfo.textStyleInt = Typeface.BOLD_ITALIC;
        fontInfo.minApiVersion = Build.VERSION_CODES.JELLY_BEAN;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        fontInfo = new FontInfo();
        fontInfo.fontName = "Black Italic";
        fontInfo.fontFamily = "sans-serif-black";
        fontInfo.textStyleInt = Typeface.ITALIC;
        fontInfo.minApiVersion = Build.VERSION_CODES.LOLLIPOP;
        if (Build.VERSION.SDK_INT >= fontInfo.minApiVersion) {
            fonts.add(fontInfo);
        }

        // Sizing the array to the list first lets toArray fill it in place. When every entry is
        // filtered out, the result is an empty array, not null.
        allFontsInfo = new FontInfo[fonts.size()];
        fonts.toArray(allFontsInfo);

    }

    /**
     * An inner, non-static class, so each FontInfo can only be created through a Fonts instance
     * and holds a reference to it. createFonts sets its package-private fields one by one.
     */
    public class FontInfo {
        String fontName;
        String fontFamily;
        int textStyleInt;
        int minApiVersion;
    }

    /**
     * Returns the internal array itself, so element changes made by one caller are seen by every
     * other caller of this instance.
     */
    public FontInfo[] getAllFonts() {
        return allFontsInfo;
    }
}
