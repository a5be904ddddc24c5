/*
 * Models a keyboard as rows of weighted keys and maps a touch, given as fractions of the
 * keyboard's width and height, to a key. addKeyboard first copies in the main rows and then
 * appends alternative last rows by name, and activateLastRow picks which of them fills the bottom
 * slot. initKeyPositions must run after the rows are final and before getKeyPosition, because it
 * fills the boundary tables that the lookup reads.
 */
package com.lanveria;

import java.util.Arrays;
import java.util.HashMap;

public class Keyboard {

    public class Row {
        public Key[] keys;
    }

    // The following class is created in order to hold all customize keyboard buttons
    public class Key {
        public final static String TYPE_KEY = "key";
        public final static String TYPE_NUMBER = "number";
        public final static String TYPE_CAPS = "caps";
        public final static String TYPE_DELETE = "delete";
        public final static String TYPE_LAYOUT = "layout";
        public final static String TYPE_EMO = "emo";
        public final static String TYPE_KEYBOARD = "keyboard";
        public final static String TYPE_SPACE = "space";
        public final static String TYPE_DONE = "done";
        public final static String TYPE_EMPTY = "empty";

        public String type;
        public String upperCase;
        public String lowerCase;
        public float size;
        public Key[] keys;
    }

    public final static String LOG_TAG = "Keyboard";
    public int activeLastRowIndex;
    public int numOfVisibleRows;
    public Row[] rows;
    private HashMap<String, Integer> lastRowKeyboardNameMap = new HashMap<>();
    private boolean isCapsOn;

    /**
     * The name must have been registered by addKeyboard with isLast true. Otherwise get returns
     * null and unboxing it throws NullPointerException.
     */
    public void activateLastRow(String name) {
        activeLastRowIndex = lastRowKeyboardNameMap.get(name);
    }

    /**
     * The call with isLast false must come first, because the last-row branch reads rows.length
     * and appends to that array. Only the first appended last row raises numOfVisibleRows and
     * becomes active. For example, three main rows followed by two last rows give indices 3 and 4,
     * five rows in all, four visible and active index 3.
     */
    public void addKeyboard(Keyboard kbdToAdd, String name, boolean isLast) {
        if(isLast) {
            int curLen = rows.length;
            if (lastRowKeyboardNameMap.isEmpty()) {
                activeLastRowIndex = curLen;
                numOfVisibleRows++;
            }
            lastRowKeyboardNameMap.put(name, curLen);
            rows = Arrays.copyOf(rows, curLen + 1);
            rows[curLen] = kbdToAdd.rows[0];
        } else {
            rows = Arrays.copyOf(kbdToAdd.rows, kbdToAdd.rows.length);
            numOfVisibleRows = rows.length;
        }
    }

    public class RowKeysEndX {
        float [] keyEndX;
    }
    float [] rowEndY;
    RowKeysEndX[] rowKeysEndX;

    public void initKeyPositions() {
        int numOfRows = rows.length;
        rowEndY = new float [numOfVisibleRows];
        rowKeysEndX = new RowKeysEndX[numOfRows];
        float heightFactor = 1f/ numOfVisibleRows;

        for(int i=0; i<numOfRows; i++) {
            if (i < numOfVisibleRows) {
                rowEndY[i] = (i + 1) * heightFactor;
            }
            int numOfRowKeys = rows[i].keys.length;
            rowKeysEndX[i] = new RowKeysEndX();
            rowKeysEndX[i].keyEndX = new float [numOfRowKeys];
            // Let's first compute sum of key sizes.
            float sumOfKeysSizes = 0.0f;
            for (int j = 0; j < numOfRowKeys; j++) {
                sumOfKeysSizes += rows[i].keys[j].size;
            }
            // Key sizes act as relative weights. For example, sizes 1, 2 and 1 give a sum of 4 and
            // right edges 0.25, 0.75 and 1.0.
            float factor = 1/sumOfKeysSizes;
            float endX = 0.0f;
            for (int j = 0; j < numOfRowKeys; j++) {
                endX += rows[i].keys[j].size*factor;
                rowKeysEndX[i].keyEndX[j] = endX;
            }
            // Setting the last edge to exactly 1.0 stops float rounding from leaving an uncovered
            // strip at the right. Each row must have at least one key, or this index is -1.
            rowKeysEndX[i].keyEndX[numOfRowKeys - 1] = 1.0f;
        }
        rowEndY[numOfVisibleRows -1] = 1.0f;
    }

    public int[] getKeyPosition(float xFactor, float yFactor) {
        int[] keyPosition = new int[2];
        int rowIndexForKey = 0;

        for (int i=0; i<rowEndY.length; i++) {
            if(yFactor <= rowEndY[i]) {
                keyPosition[1] = i;
                rowIndexForKey = i;
                break;
            }
        }
        // The bottom slot stands for whichever last row is active, so its index is swapped for
        // activeLastRowIndex. For example, four visible rows end at 0.25, 0.5, 0.75 and 1.0, so y
        // 0.8 falls in slot 3 and is redirected. A factor above 1 matches nothing and leaves index
        // 0.
        if (rowIndexForKey == rowEndY.length -1) {
            keyPosition[1] = activeLastRowIndex;
            rowIndexForKey = activeLastRowIndex;
        }
        for (int i=0; i<rowKeysEndX[rowIndexForKey].keyEndX.length; i++) {
            if (xFactor <= rowKeysEndX[rowIndexForKey].keyEndX[i]) {
                keyPosition[0] = i;
                break;
            }
        }
        return  keyPosition;
    }

    public void setCaps(boolean isCaps) {
        this.isCapsOn = isCaps;
    }

    public boolean isCapsOn() {
        return this.isCapsOn;
    }

}
