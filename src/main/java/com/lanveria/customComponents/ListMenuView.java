/*
 * Builds a menu of rows from MenuRow objects and serves as the text target for the app's custom
 * keyboard. populateMenu inflates the layout and adds each row followed by a spacer. Rows tagged
 * "shortcuts-..." are wired for in-place editing, and every other row sends its tag to
 * MainActivity.instance.processClick. Starting an edit sets activeEditText and
 * editedShortcutNumberString. From then on the keyboard callbacks change only that field, and one
 * shared TextWatcher saves each change to shared preferences under the edited-shortcut key plus
 * that number.
 */
package com.lanveria.customComponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.CustomIME;
import com.lanveria.Customization;
import com.lanveria.GfxUtils;
import com.lanveria.MainActivity;
import com.lanveria.R;

/**
 * Custom {@code ViewGroup} entirely dedicated to menus consisting of rows: {@link MenuRow}
 */
public class ListMenuView extends MenuView implements CustomIME.EditTextChangedListener {
    public static final String LOG_TAG = "ListMenuView";
    public EditText activeEditText;
    /**
     * Row currently drawn with the pressed background; its background is set back to released when
     * a different row is clicked.
     */
    View clickedView;
    /**
     * Spacer height in pixels, one two-hundredth of the screen height by integer division; a 1920
     * px screen gives 9 px.
     */
    int verticalSpaceHeight;
    OnClickListener clickListener;
    MenuRow[] rows;
    /**
     * Instruction text shown above a shortcuts list, or null otherwise; the row loop sizes it only
     * when it is non-null.
     */
    TextView infoTv;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Part of the edited row's tag after "shortcuts-"; a tag of "shortcuts-3" gives "3", which is
     * appended to the preferences key.
     */
    String editedShortcutNumberString;
    OnClickListener editTextClickListener;
    OnFocusChangeListener editTextFocusChangeListener;

    public ListMenuView(Context context) {
        this(context, null);
    }

    public ListMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the menu layout and adds one view per non-null row, separated by spacer views.
     */
    public void populateMenu(final Context context, MenuRow[] rows) {
        prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        verticalSpaceHeight = GfxUtils.screenHeight / 200;
        this.rows = rows;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_menu_view, this);
        // Reset before the rows are added, then overwritten by a selected row here or by the top
        // of a clicked row later.
        scrollPos = 0;
        // The container is looked up from the root of the whole view hierarchy, after the inflate
        // above has attached it.
        LinearLayout rowsContainer = (LinearLayout) getRootView().findViewById(R.id.menu_rows_container);
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MainActivity.isMainMenuActive) {
                    // highlight the clicked row only while the main menu is inactive
                    if (clickedView != null) {
                        MenuRow.setBackground(getResources(), clickedView, MenuRow.menuReleasedRowBitmap);
                    }
                    clickedView = view;
                    // Records the clicked row's top edge in pixels, relative to its parent.
                    scrollPos = view.getTop();
                    MenuRow.setBackground(getResources(), view, MenuRow.menuPressedRowBitmap);
                }
                // The click reaches processClick whether or not the row was highlighted; the row's
                // tag must be a String for this cast.
                MainActivity.instance.processClick((String) view.getTag());
            }
        };

        // The watcher appends editedShortcutNumberString when it saves, so each save goes to
        // whichever shortcut was activated most recently.
        final String PREFS_KEY_EDITED_SHORTCUT = context.getString(R.string._key_EditedShortcut_);
        final TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change stores the full current text, so the saved value matches the field
                // after every keystroke; apply writes to disk in the background.
                editor = prefs.edit();
                editor.putString(PREFS_KEY_EDITED_SHORTCUT + editedShortcutNumberString, s.toString());
                editor.apply();
            }
        };

        // Both a click on the row and focus arriving in its field start editing, so either way of
        // reaching the field activates it.
        editTextClickListener = new OnClickListener() {
            @Override
            public void onClick(View editText) {
                activateEditing(editText, tw);
            }
        };
        editTextFocusChangeListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View editText, boolean hasFocus) {
                if (hasFocus) {
                    activateEditing(editText, tw);
                }
            }
        };

        // Cleared so that repopulating a non-shortcut menu does not size an old info view.
        infoTv = null;
        for (int i = 0; i < this.rows.length; i++) {
            if (rows[i] == null) {
                continue; // skip possible null rows
            }
            // The instruction block is added only when the first array entry is a shortcut row; if
            // rows[0] is null, the continue above skips this check.
            if (i == 0 && rows[0].tag.startsWith("shortcuts-")) {
                infoTv = new TextView(context);
                infoTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                infoTv.setText(Customization.getInstance(context).tags.get("instructions"));
                // The setting is parsed as base-16 text; text that is not hex, or that does not
                // fit in a signed int, throws NumberFormatException.
                int tvInfoTextColor = Integer.parseInt(Customization.getInstance(context).settings.get("infoTextColor"), 16);
                infoTv.setTextColor(tvInfoTextColor);
                // Posting defers the work until after layout, when getWidth and getHeight return
                // real sizes instead of 0.
                infoTv.post(new Runnable() {
                    @Override
                    public void run() {
                        MenuRow.setBackground(context.getResources(), infoTv,
                                GfxUtils.mergeRowBitmaps(context.getResources(),
                                        infoTv.getWidth(), infoTv.getHeight(),
                                        R.drawable.instruction_left, R.drawable.instruction_middle, R.drawable.instruction_right)
                        );
                    }
                });
                rowsContainer.addView(infoTv);
                View padding = new View(context);
                padding.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, verticalSpaceHeight));
                rowsContainer.addView(padding);
            }
            View row = rows[i].getOneMenuRow(inflater, getResources());
            // Shortcut rows get the editing listeners instead of clickListener, so tapping them
            // never calls processClick.
            if (rows[i].tag.startsWith("shortcuts-")) {
                row.setOnClickListener(editTextClickListener);
                row.findViewById(R.id.one_row_left_text).setOnFocusChangeListener(editTextFocusChangeListener);
                ((EditText) row.findViewById(R.id.one_row_left_text)).setSingleLine();
                ((EditText) row.findViewById(R.id.one_row_left_text)).addTextChangedListener(tw);
            } else {
                row.setOnClickListener(clickListener);
            }

            // The scroll position is estimated as index times row height, ignoring spacers and the
            // info view; i = 4 with a row height of 120 gives 480.
            if (rows[i].isSelected) {
                clickedView = row;
                scrollPos = i * MenuRow.menuRowHeight;
            }
            rowsContainer.addView(row);

            // add spacer views between the rows
            View padding = new View(context);
            padding.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, verticalSpaceHeight));
            rowsContainer.addView(padding);

            // This runs for every row once the info view exists, so its text size ends up matching
            // the last row's field. The cast requires every shortcut row to hold an EditText under
            // one_row_left_text.
            if (infoTv != null) {
                EditText et = (EditText) row.findViewById(R.id.one_row_left_text);
                float textSize = et.getTextSize();
                infoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                int tvInfoTextColor = Integer.parseInt(Customization.getInstance(context).settings.get("infoTextColor"), 16);
                infoTv.setTextColor(tvInfoTextColor);
                // Uses the text size in pixels as the padding on all four sides.
                infoTv.setPadding((int) textSize, (int) textSize, (int) textSize, (int) textSize);
                infoTv.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Remembers which shortcut is edited, focuses its EditText and attaches the given watcher to it
     */
    public void activateEditing(View view, final TextWatcher textWatcher) {
        // Does nothing while the main menu is active, so no field becomes active and the keyboard
        // callbacks stay inert.
        if (!MainActivity.isMainMenuActive) {
            // The tag comes from the clicked row, or from the parent row when the field itself
            // took focus; "shortcuts-12" gives "12". A tag shorter than the prefix makes substring
            // throw.
            if (view.getTag() != null) {
                editedShortcutNumberString = ((String) view.getTag()).substring("shortcuts-".length());
            } else if (view.getParent() != null) {
                View parentRow = (View) view.getParent();
                if (parentRow.getTag() != null)
                    editedShortcutNumberString = ((String) parentRow.getTag()).substring("shortcuts-".length());
            }

            // This local shadows the field, which is assigned only after focus is requested and
            // the watcher is attached.
            EditText activeEditText;
            if (view instanceof EditText) activeEditText = (EditText) view;
            else activeEditText = (EditText) view.findViewById(R.id.one_row_left_text);
            activeEditText.requestFocus();
            activeEditText.addTextChangedListener(textWatcher);
            this.activeEditText = activeEditText;
        }
    }

    /**
     * After this call, the keyboard callbacks do nothing until activateEditing runs again.
     */
    public void deactivateEditing() {
        if (activeEditText != null) {
            activeEditText.clearFocus();
            activeEditText = null;
        }
    }

    @Override
    public void onEditTextChanged(String string) {
        // Example: with "abcd" and selection 1..3, inserting "X" gives "aXd" with the cursor at 2.
        if (activeEditText != null && activeEditText.isFocused()) {
            int start = activeEditText.getSelectionStart();
            int end = activeEditText.getSelectionEnd();
            // replace the current selection with the inserted string
            activeEditText.setText(
                    new StringBuilder()
                            .append(activeEditText.getText().subSequence(0, start))
                            .append(string)
                            .append(activeEditText.getText().subSequence(end, activeEditText.getText().length()))
            );
            activeEditText.setSelection(start + string.length());
            checkCase();
        }
    }

    @Override
    public void onDelete(int count) {
        if (activeEditText != null && activeEditText.isFocused()) {
            int start = activeEditText.getSelectionStart();
            int end = activeEditText.getSelectionEnd();
            StringBuilder sb = new StringBuilder();
            // When text is selected, only the selection is removed and the cursor moves to its
            // start; the count argument is not read.
            if (start != end) {
                activeEditText.setText(
                        sb.append(activeEditText.getText().subSequence(0, start))
                                .append(activeEditText.getText().subSequence(end, activeEditText.getText().length()))
                );
                activeEditText.setSelection(start);
            } else {
                // With no selection, CustomIME decides how many characters before the cursor to
                // remove; with "hello", the cursor at 5 and a result of 1, the text becomes "hell"
                // with the cursor at 4.
                int numOfCharsToDelete = CustomIME.getNumOfCharsToDelete(activeEditText.getText(), 0, start);
                if (start > (numOfCharsToDelete - 1)) { // keeps the new start index from becoming negative
                    start -= numOfCharsToDelete; // 'subtract' this many chars (before cursor) by cursor placement
                    activeEditText.setText(
                            sb.append(activeEditText.getText().subSequence(0, start))
                                    .append(activeEditText.getText().subSequence(end, activeEditText.getText().length()))
                    );
                    activeEditText.setSelection(start);
                }
            }
            checkCase();
        }
    }

    @Override
    public void onSetCursorPosition(float normalizedXPosition) {
        if (activeEditText != null && activeEditText.isFocused()) {
            // CustomIME converts the normalized x position into a character index within the
            // current text.
            int position = CustomIME.getCorrectCursorPosition(activeEditText.getText(), normalizedXPosition);
            activeEditText.setSelection(position);
            checkCase();
        }
    }

    /**
     * Tells the keyboard whether sentence capitalization applies at the cursor. Only the sentence
     * flag is requested, so getCapsMode returns either that flag or 0, and comparing for equality
     * is enough. Empty text always counts as a sentence start.
     */
    private void checkCase() {
        Editable editable = activeEditText.getText();
        CharSequence text = editable.subSequence(0, editable.length());
        int caps = TextUtils.getCapsMode(text, activeEditText.getSelectionStart(), TextUtils.CAP_MODE_SENTENCES);
        if (editable.length() == 0) caps = TextUtils.CAP_MODE_SENTENCES;
        MainActivity.instance.ime.correctSentenceCase(caps == TextUtils.CAP_MODE_SENTENCES);
    }
}
