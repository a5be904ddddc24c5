/*
 * Runs an Android soft keyboard as an input method service. createInputView builds one view tree
 * holding lower-case, upper-case and symbol key layouts, a popup row of additional keys, a zoom
 * overlay for pressed keys and an emoji panel, and it must run before any other method that reads
 * those views or keyboards. Every touch on the key area goes through doTouch, which maps it to a
 * row and key, highlights the key, and on release commits text, switches layout or caps state, or
 * toggles the emoji panel. A long press posts a runnable that shows additional keys, lets the
 * space key move the cursor, or pastes a shortcut. Text goes to the current input connection when
 * there is one, otherwise to an EditTextChangedListener.
 */
package com.lanveria;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.inputmethodservice.InputMethodService;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.helpers.FrequentlyUsedEmojis;
import com.lanveria.parsers.KeyboardXmlParser;

public class CustomIME extends InputMethodService {

    public static final String LOG_TAG = "CustomIME";

    public static final String KEYBOARD_NAME_DEFAULT_KEYBOARD = "DefaultKeyboard";
    public static final String KEYBOARD_NAME_DOT_KEYBOARD = "DotKeyboard";
    public static final String KEYBOARD_NAME_EMAIL_KEYBOARD = "EmailKeyboard";
    public static final String KEYBOARD_NAME_TWITTER_KEYBOARD = "TwitterKeyboard";
    /**
     * Fraction of the screen height given to the key area: on a 2000 px tall screen the keyboard
     * is 800 px. doTouch divides touch y by the same product, so both uses must stay in step.
     */
    public static final float KEYBOARD_HEIGHT_TO_DISPLAY_HEIGHT_RATIO = 0.4f;
    /**
     * Code point U+20E3 (combining enclosing keycap); getNumOfCharsToDelete uses it to delete the
     * keycap together with the character before it.
     */
    public static final int ENCLOSING_KEYCAP_CODE_POINT = Integer.parseInt("20E3", 16);
    /**
     * Inclusive range of regional indicator letters; a flag emoji is two of these, so deleting one
     * also removes the one before it.
     */
    public static final int REGIONAL_INDICATOR_LETTER_A = Integer.parseInt("1F1E6", 16);
    public static final int REGIONAL_INDICATOR_LETTER_Z = Integer.parseInt("1F1FF", 16);

    /**
     * Fallback receiver for typed text, deletes and cursor moves, used only when
     * getCurrentInputConnection() returns null.
     */
    public EditTextChangedListener editTextChangedListener;
    /**
     * In sentence case, picks whether showActiveKeyboard shows the upper-case or lower-case
     * layout; doTouch and correctSentenceCase update it.
     */
    public boolean sentenceCaseShouldBeUpper;

    Context context;
    Customization customization;
    /**
     * The three layout views are built once per createInputView; activeKeyboardView always points
     * at whichever of them is currently visible.
     */
    ViewGroup activeKeyboardView, lowerCaseKeyboardView, upperCaseKeyboardView, symKeyboardView;
    KeyboardView activeKeyboardViewCreator, languageKeyboardViewCreator, symKeyboardViewCreator;
    Keyboard activeKeyboard, languageKeyboard, symKeyboard;
    RelativeLayout inputView;
    LinearLayout keyboardContainer;
    View lastTouchedView, lastMainTouchedView;
    EmoViewCreator emoViewCreator;
    FrameLayout emoView;
    MediaPlayer mediaPlayer;
    int keyboardHeight;
    View.OnTouchListener touchListener;
    FrameLayout touchedKeyForAnimation;
    ImageView clickView, additionalSpaceKeyIV, emoDeleteKeyIV;
    HorizontalScrollView emoHsv;
    String selectedEmoji;
    FrequentlyUsedEmojis frequentlyUsedEmojis;
    int orientation;
    /**
     * Being static, the flag is shared by every instance; createInputView clears it, and
     * onStartInputView and onShowInputRequested rebuild the view while it is set.
     */
    static boolean triggerImeRecreation = false;
    Fonts.FontInfo[] allFontsInfo;
    AdditionalKeyboardView additionalViewCreator;
    FrameLayout additionalView;
    Runnable longClickRunnable, deleteRunnable;
    boolean isAdditionalSpaceKeyViewVisible, isPastingShortcut, isClickAnimationActive;
    /**
     * Index 0 holds the key index within its row and index 1 the row index of the latest touch, so
     * the delayed long-click runnable knows which key is being held.
     */
    int[] lastTouchedKeys;
    /**
     * Set by showAdditionalKeys; doTouch reads it when a touch lands on the popup, where the row
     * index is negative.
     */
    Keyboard.Key[] currentAdditionalKeys;
    int currentTextLength;
    /**
     * Runs the long-click and repeat-delete runnables on the thread that created the service.
     */
    final Handler handler = new Handler();
    /**
     * Milliseconds a key must be held before showAdditionalKeys runs.
     */
    static final long TIME_FOR_LONG_CLICK = 500;
    /**
     * Repeat interval of a held delete key in milliseconds; the first repeat waits twice this, 200
     * ms.
     */
    static final long DELETE_PERIOD = 100;
    /**
     * Largest scroll change, in pixels, of the emoji strip between press and release that still
     * counts as a tap.
     */
    static final int CLICK_THRESHOLD = 20;
    static final int KEYBOARD_LANGUAGE = 1;
    static final int KEYBOARD_SYM = 2;
    /**
     * deleteRunnableCalled stops a second repeat from being posted while one is pending,
     * isDeleteRunning is true only while the runnable's body executes, and holdingDeleteKey keeps
     * the repeat going until a release clears it.
     */
    boolean deleteRunnableCalled = false, isDeleteRunning = false, holdingDeleteKey = false;
    View emoKey;
    /**
     * Set on ACTION_DOWN and cleared when a zoom animation ends, so one press shows at most one
     * zoom and later move events only highlight the key.
     */
    boolean mayShowClickAnimation;
    int hsvInitialScroll;

    /**
     * switchCapsState cycles sentence case to lower case to upper case and back to sentence case.
     */
    static final int KEY_STATE_LOWER_CASE = 1;
    static final int KEY_STATE_UPPER_CASE = 2;
    static final int KEY_STATE_SENTENCE_CASE = 3;
    int keyState;
    int activeKeyboardInt;

    /**
     * getResources() can fail before the service is attached; the failure is only logged and
     * orientation stays 0, which differs from the portrait and landscape values.
     */
    public CustomIME() {
        try {
            orientation = getResources().getConfiguration().orientation;
        } catch (Exception e) {
            Log.i(LOG_TAG, "Orijentaciju nije mogla biti pokupljena.");
        }
    }

    @Override
    public void onDestroy() {
        // Releasing the player here frees the last sound started by playSound.
        Log.wtf(LOG_TAG, "usao u onDestroy !!!");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // The service itself is the context for every view and resource lookup that follows.
        context = this;

        inputView = createInputView();

        // Lets the framework re-evaluate whether the input view should be shown now that it
        // exists.
        updateInputViewShown();

        return inputView;
    }

    public RelativeLayout createInputView() {
        // Cleared at the start so a rebuild triggered by the flag does not trigger another one.
        triggerImeRecreation = false;
        GfxUtils.init(context);

        // if we are updating the keyboard we have to remove all views first, since we're reusing the same object
        if(this.inputView != null)
            this.inputView.removeAllViews();

        // The same usage tracker is kept across rebuilds so emoji counts are not lost.
        if(frequentlyUsedEmojis == null)
            frequentlyUsedEmojis = FrequentlyUsedEmojis.getInstance();

        // Each rebuild starts in sentence case with an upper-case first letter.
        keyState = KEY_STATE_SENTENCE_CASE;
        sentenceCaseShouldBeUpper = true;

        customization = Customization.getInstance(context);
        // Reloads the user's settings so a rebuild picks up a changed language, sound, colours or
        // shortcuts.
        customization.fillCustomization(context);

        if(allFontsInfo == null)
            allFontsInfo = new Fonts().getAllFonts();

        activeKeyboardInt = KEYBOARD_LANGUAGE;
        // Example: GfxUtils.screenHeight 1920 gives (int)(1920 * 0.4) = 768 px.
        keyboardHeight = (int)(GfxUtils.screenHeight * KEYBOARD_HEIGHT_TO_DISPLAY_HEIGHT_RATIO);

            // The language file name comes from the selected language code, so code "en" loads
            // "keyboard_en.xml"; the last four files are alternative last rows.
            Keyboard mainKeyboard = KeyboardXmlParser.getKeyboardFromFile(context, "keyboard_" + customization.selectedLanguageCode + ".xml");
            Keyboard symKeyboard = KeyboardXmlParser.getKeyboardFromFile(context, "keyboard_sym.xml");
            Keyboard defaultKeyboard = KeyboardXmlParser.getKeyboardFromFile(context, "last_default.xml");
            Keyboard dotKeyboard = KeyboardXmlParser.getKeyboardFromFile(context, "last_dot.xml");
            Keyboard emailKeyboard = KeyboardXmlParser.getKeyboardFromFile(context, "last_email.xml");
            Keyboard twitterKeyboard = KeyboardXmlParser.getKeyboardFromFile(context, "last_twitter.xml");

            // The combined keyboard holds the main rows and, under their names, the four last-row
            // variants that activateLastRow later chooses from; initKeyPositions runs only after
            // every part is added.
            languageKeyboard = new Keyboard();
            languageKeyboard.addKeyboard(mainKeyboard, "", false);
            languageKeyboard.addKeyboard(defaultKeyboard, KEYBOARD_NAME_DEFAULT_KEYBOARD, true);
            languageKeyboard.addKeyboard(dotKeyboard, KEYBOARD_NAME_DOT_KEYBOARD, true);
            languageKeyboard.addKeyboard(emailKeyboard, KEYBOARD_NAME_EMAIL_KEYBOARD, true);
            languageKeyboard.addKeyboard(twitterKeyboard, KEYBOARD_NAME_TWITTER_KEYBOARD, true);
            languageKeyboard.initKeyPositions();

            // The symbol keyboard gets the same four last-row variants, so both layouts can show
            // the same last row for a field.
            this.symKeyboard = new Keyboard();
            this.symKeyboard.addKeyboard(symKeyboard, "", false);
            this.symKeyboard.addKeyboard(defaultKeyboard, KEYBOARD_NAME_DEFAULT_KEYBOARD, true);
            this.symKeyboard.addKeyboard(dotKeyboard, KEYBOARD_NAME_DOT_KEYBOARD, true);
            this.symKeyboard.addKeyboard(emailKeyboard, KEYBOARD_NAME_EMAIL_KEYBOARD, true);
            this.symKeyboard.addKeyboard(twitterKeyboard, KEYBOARD_NAME_TWITTER_KEYBOARD, true);
            this.symKeyboard.initKeyPositions();

        languageKeyboardViewCreator = new KeyboardView(context, languageKeyboard, customization);
        symKeyboardViewCreator = new KeyboardView(context, this.symKeyboard, customization);

        // activeKeyboardInt was just set to the language keyboard, so here the first branch is the
        // one taken.
        if(activeKeyboardInt != KEYBOARD_SYM) {
            activeKeyboard = languageKeyboard;
            activeKeyboardViewCreator = languageKeyboardViewCreator;
        } else {
            activeKeyboard = this.symKeyboard;
            activeKeyboardViewCreator = symKeyboardViewCreator;
        }

        // Both runnables are created once and survive rebuilds, so handler.removeCallbacks still
        // matches the instance that was posted earlier.
        if(longClickRunnable == null) {
            longClickRunnable = new Runnable() {
                @Override
                public void run() {
                    showAdditionalKeys();
                }
            };
        }

        if(deleteRunnable == null) {
            this.deleteRunnable = new Runnable() {
                @Override
                public void run() {
                // Marks a run in progress so a touch arriving meanwhile does not post a second
                // repeat.
                isDeleteRunning = true;
                if(holdingDeleteKey) {
                    deleteCodePoint();
                    deleteRunnableCalled = true;
                    // Reposts itself every DELETE_PERIOD; the chain ends once a release clears
                    // holdingDeleteKey and removes the callback.
                    handler.postDelayed(this, DELETE_PERIOD);
                }
                isDeleteRunning = false;
                }
            };
        }

        isAdditionalSpaceKeyViewVisible = false;
        isPastingShortcut = false;

        // Children of this layout are stacked in the order they are added, so the overlay, popup
        // and emoji panel added later draw above the keys.
        inputView = new RelativeLayout(context);
        LinearLayout.LayoutParams keyboardContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
        keyboardContainer = new LinearLayout(context);
        keyboardContainer.setLayoutParams(keyboardContainerParams);

        // All key hits are computed from coordinates relative to keyboardContainer, the only view
        // given this listener.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return doTouch(v, event);
            }
        };

        keyboardContainer.setOnTouchListener(touchListener);

        lowerCaseKeyboardView = languageKeyboardViewCreator.getLowerCaseKeyboardView();
        upperCaseKeyboardView = languageKeyboardViewCreator.getUpperCaseKeyboardView();
        symKeyboardView = symKeyboardViewCreator.getLowerCaseKeyboardView();

        // All three layouts stay attached; showActiveKeyboard picks one by toggling visibility
        // instead of swapping children.
        keyboardContainer.removeAllViews();
        keyboardContainer.addView(lowerCaseKeyboardView);
        keyboardContainer.addView(upperCaseKeyboardView);
        keyboardContainer.addView(symKeyboardView);

        activeKeyboardView = lowerCaseKeyboardView;

        inputView.addView(keyboardContainer);

        clickView = new ImageView(context);
        clickView.setScaleType(ImageView.ScaleType.CENTER);
        clickView.setVisibility(View.GONE);

        inputView.addView(clickView);

        // Empty overlay that showClickAnimation fills with a copy of the pressed key and scales
        // up.
        touchedKeyForAnimation = new FrameLayout(context);

        touchedKeyForAnimation.setVisibility(View.GONE);
        inputView.addView(touchedKeyForAnimation);
        additionalViewCreator = new AdditionalKeyboardView(context, customization);
        additionalView = additionalViewCreator.getView();
        additionalView.setVisibility(View.GONE);

        inputView.addView(additionalView);

        // The emoji panel is built once and reused on later rebuilds, where only its background is
        // refreshed to match the current customization.
        if(emoView == null) {
            // The panel height is keyboardHeight scaled by the second-to-last row's rowEndY, so it
            // covers the rows above the last row; for example 0.8 of 800 px gives 640 px.
            emoViewCreator = new EmoViewCreator(context, customization, ViewGroup.LayoutParams.MATCH_PARENT, (int)(keyboardHeight * languageKeyboard.rowEndY[languageKeyboard.rowEndY.length - 2]));
            emoView = emoViewCreator.getView();

            emoDeleteKeyIV = (ImageView)emoView.findViewById(R.id.emo_delete_key_imageview);
            emoHsv = (HorizontalScrollView)emoView.findViewById((R.id.emo_horizontal_scroll_view));
            // Handles taps on emoji and a hold-to-repeat delete key drawn at the panel's top
            // right.
            emoHsv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float touchedX = event.getX();
                    float touchedY = event.getY();

                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The delete hit test is the area above the delete icon's bottom edge and
                        // right of its left edge; one character is deleted at once and repeats
                        // start 200 ms later.
                        if(!isDeleteRunning && !holdingDeleteKey && touchedY < emoDeleteKeyIV.getBottom() && touchedX > emoDeleteKeyIV.getX()) {
                            holdingDeleteKey = true;
                            deleteCodePoint();
                            if(!isDeleteRunning && !deleteRunnableCalled) {
                                deleteRunnableCalled = true;
                                handler.postDelayed(deleteRunnable, DELETE_PERIOD * 2);
                            }
                        } else {
                            // Remembers the scroll offset and the emoji under the finger; adding
                            // the scroll turns the view x into a position in the scrolled content.
                            hsvInitialScroll = emoHsv.getScrollX();
                            selectedEmoji = emoViewCreator.getClickedEmoString(touchedX + emoHsv.getScrollX(), touchedY);
                        }
                    } else if(event.getAction() == MotionEvent.ACTION_UP) {
                        // Any release stops repeat delete, whether or not it began on the delete
                        // key.
                        handler.removeCallbacks(deleteRunnable);
                        deleteRunnableCalled = false;
                        holdingDeleteKey = false;

                        // True when the strip scrolled less than CLICK_THRESHOLD either way since
                        // the press: a start of 100 and an end of 115 differ by 15 and count as a
                        // tap, an end of 130 does not.
                        boolean isTap = hsvInitialScroll >= emoHsv.getScrollX() && hsvInitialScroll - emoHsv.getScrollX() < CLICK_THRESHOLD || hsvInitialScroll <= emoHsv.getScrollX() && emoHsv.getScrollX() - hsvInitialScroll < CLICK_THRESHOLD;
                        String releasedEmoji = emoViewCreator.getClickedEmoString(touchedX + emoHsv.getScrollX(), touchedY);

                        // The emoji under the finger on release must match the one picked on
                        // press, so sliding onto another emoji cancels the tap. A release off any
                        // emoji (the delete key, a title) gives "" and commits nothing.
                        if(isTap && selectedEmoji != null && selectedEmoji.equalsIgnoreCase(releasedEmoji) && releasedEmoji.length() > 0) {
                            // With a connection, the emoji is committed with the cursor placed
                            // after it and counted as used; the listener path does not count it.
                            if(getCurrentInputConnection() != null) {
                                getCurrentInputConnection().commitText(releasedEmoji, 1);
                                frequentlyUsedEmojis.submitUsedEmoji(releasedEmoji);
                                selectedEmoji = "";
                            } else if(editTextChangedListener != null) {
                                editTextChangedListener.onEditTextChanged(selectedEmoji);
                                selectedEmoji = "";
                            }

                            maybePlaySound(customization.selectedSoundName);
                        }
                    }

                    // Returning false leaves the event to the scroll view, so the strip still
                    // scrolls.
                    return false;
                }
            });

            emoView.setVisibility(View.GONE);
        } else {
            emoView.setVisibility(View.GONE);
            emoViewCreator.updateEmoViewBackground(emoView, customization);
        }

        // Added last so the panel draws above the key layouts.
        inputView.addView(emoView);

        lastTouchedKeys = new int[2];

        mayShowClickAnimation = true;

        // Applies the sentence-case state set above to pick and show the starting layout.
        showActiveKeyboard();

        return inputView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only an orientation change rebuilds; GfxUtils.init refreshes screen dimensions first so
        // the new keyboardHeight uses them.
        if(orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            GfxUtils.isOrientationChanged = true;
            triggerImeRecreation = true;

            if(context != null) {
                GfxUtils.init(context);
            }

            setInputView(onCreateInputView());
            // The reused emoji panel is resized to the height computed from the rebuilt keyboard's
            // keyboardHeight.
            this.emoViewCreator.resizeEmoView(ViewGroup.LayoutParams.MATCH_PARENT, (int)(keyboardHeight * languageKeyboard.rowEndY[languageKeyboard.rowEndY.length - 2]));
        }
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);

        // Carries out a rebuild flagged while the view was not being recreated.
        if(triggerImeRecreation) {
            setInputView(onCreateInputView());
        }

        emoView.setVisibility(View.GONE);
        // Clears the pressed look left on the last touched key by the previous field.
        if(lastTouchedView != null) {
            ((ImageView) lastTouchedView.findViewById(R.id.key_background)).setImageResource(customization.keyDefaultBgRes);
            ((ImageView) lastTouchedView.findViewById(R.id.key_background)).setColorFilter(customization.keyDefaultBgColor, PorterDuff.Mode.MULTIPLY);
        }

        // Every new input field starts on the language keyboard.
        activeKeyboardInt = KEYBOARD_LANGUAGE;
        showActiveKeyboard();

        // Picks the last row by field: an email address field gets the email row, a field in a
        // package starting with "com.twitter" the Twitter row, anything else the dot row.
        EditorInfo currentEditorInfo = getCurrentInputEditorInfo();

        // TYPE_MASK_VARIATION isolates the variation bits so other class or flag bits in inputType
        // don't affect the match.
        boolean isEmailAddress = (currentEditorInfo.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        boolean isTwitterPost = currentEditorInfo.packageName.startsWith("com.twitter");
        String keyboardToShow;
        if(isEmailAddress) {
            keyboardToShow = KEYBOARD_NAME_EMAIL_KEYBOARD;
        } else if (isTwitterPost) {
            keyboardToShow = KEYBOARD_NAME_TWITTER_KEYBOARD;
        } else {
            keyboardToShow = KEYBOARD_NAME_DOT_KEYBOARD;
        }

        // hide the previously active last row, switch rows, then show the new one
        lowerCaseKeyboardView.findViewById(R.id.last_row).findViewWithTag(languageKeyboard.activeLastRowIndex).setVisibility(View.GONE);
        upperCaseKeyboardView.findViewById(R.id.last_row).findViewWithTag(languageKeyboard.activeLastRowIndex).setVisibility(View.GONE);
        symKeyboardView.findViewById(R.id.last_row).findViewWithTag(symKeyboard.activeLastRowIndex).setVisibility(View.GONE);

        // activateLastRow changes activeLastRowIndex, so the old rows must be hidden by tag before
        // this call and the new ones shown after it.
        languageKeyboard.activateLastRow(keyboardToShow);
        symKeyboard.activateLastRow(keyboardToShow);

        lowerCaseKeyboardView.findViewById(R.id.last_row).findViewWithTag(languageKeyboard.activeLastRowIndex).setVisibility(View.VISIBLE);
        upperCaseKeyboardView.findViewById(R.id.last_row).findViewWithTag(languageKeyboard.activeLastRowIndex).setVisibility(View.VISIBLE);
        symKeyboardView.findViewById(R.id.last_row).findViewWithTag(symKeyboard.activeLastRowIndex).setVisibility(View.VISIBLE);
    }

    /**
     * Normalizes the touch: x over screen width and y over keyboard height, so x 540 on a 1080 px
     * screen gives 0.5. keyPosition holds key then row index, and -1 means no key; a popup key has
     * a key index with a negative row. Returns true for every event, consuming it.
     */
    public boolean doTouch(View v, MotionEvent event) {
        float touchedX = event.getX() / GfxUtils.screenWidth;
        float touchedY = event.getY() / (GfxUtils.screenHeight * KEYBOARD_HEIGHT_TO_DISPLAY_HEIGHT_RATIO);
        int[] keyPosition = new int[] {-1, -1};

        // Three modes: the popup of additional keys takes the touch, a visible space-key indicator
        // turns the touch into cursor movement, otherwise the active keyboard resolves a key.
        boolean isAdditionalViewVisible = additionalView.getVisibility() == View.VISIBLE;
        additionalSpaceKeyIV = (ImageView)activeKeyboardView.findViewById(R.id.space_key_imageview);
        boolean isAdditionalSpaceKeyViewVisible = additionalSpaceKeyIV.getVisibility() == View.VISIBLE;

        if(isAdditionalViewVisible) {
            keyPosition = additionalViewCreator.getKeyPosition(touchedX);
        } else if(isAdditionalSpaceKeyViewVisible) {
            // In cursor mode keyPosition stays at -1, so nothing is committed and no key is
            // highlighted.
            if(getCurrentInputConnection() != null) {
                ExtractedText text = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
                // An editor that can't hand out its text gives null, and the cursor stays put.
                if (text != null) {
                    // The x position maps onto the field's text length; see
                    // getCorrectCursorPosition.
                    int cursorPos = getCorrectCursorPosition(text.text, touchedX);
                    getCurrentInputConnection().setSelection(cursorPos, cursorPos);
                }
            } else if(editTextChangedListener != null) {
                editTextChangedListener.onSetCursorPosition(touchedX);
            }
        } else {
            keyPosition = activeKeyboard.getKeyPosition(touchedX, touchedY);
        }

        // troche glup, ali za sada radi sa reuzcojm tako da je ok
        if(lastTouchedKeys == null) {
            lastTouchedKeys = new int[2];
        }

        // Saved so the long-click runnable, which fires later, knows which key was held.
        lastTouchedKeys[0] = keyPosition[0];
        lastTouchedKeys[1] = keyPosition[1];

        View newView = null;
        if(isAdditionalViewVisible) {
            LinearLayout scrollViewChild = (LinearLayout)additionalView.findViewById(R.id.additional_keyboard_view);
            // A popup key view is found by its index among the popup's children, a main key view
            // by its Key object used as tag.
            newView = scrollViewChild.getChildAt(keyPosition[0]);
        } else if(!isAdditionalSpaceKeyViewVisible && !isPastingShortcut){
            newView = activeKeyboardView.findViewWithTag(activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]]);
        }

        // The emoji key keeps its highlighted background while the emoji panel is open, so the
        // reset below skips it in that case.
        boolean isEmoLastTouched = false;
        if (lastTouchedView != null) {
            Object oldTag = lastTouchedView.getTag();
            if (oldTag != null && oldTag instanceof Keyboard.Key) {
                isEmoLastTouched = ((Keyboard.Key) oldTag).type.equalsIgnoreCase("emo");
            }
        }


        // Resets the previous key only when the finger has moved to a different view.
        if(lastTouchedView != null && newView != lastTouchedView && !(isEmoLastTouched && emoView.getVisibility() == View.VISIBLE)) {
            ((ImageView) lastTouchedView.findViewById(R.id.key_background)).setImageResource(customization.keyDefaultBgRes);
            ((ImageView) lastTouchedView.findViewById(R.id.key_background)).setColorFilter(customization.keyDefaultBgColor, PorterDuff.Mode.MULTIPLY);
        }

        lastTouchedView = newView;

        boolean isIndexValid = keyPosition[0] >= 0 && keyPosition[1] >= 0;
        // Empty keys end handling here, before any highlight, commit or release cleanup.
        boolean isEmptyKey = isIndexValid && activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]].type.equalsIgnoreCase("empty");

        if(isEmptyKey)
            return true;

        Object newTag = null;
        if (newView != null) {
            newTag = newView.getTag();
        }

        boolean isEmoNewTouched = false;
        if (newTag != null && newTag instanceof Keyboard.Key) {
            isEmoNewTouched = ((Keyboard.Key) newTag).type.equalsIgnoreCase("emo");
        }

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each press schedules the long-click; the ACTION_UP branch below removes it.
            handler.postDelayed(longClickRunnable, TIME_FOR_LONG_CLICK);
            isPastingShortcut = false;
            mayShowClickAnimation = true;
        }

        // The first emoji key seen is remembered for the layout key to reset later; keys with a
        // text label get the zoom once per press, other keys a selected background.
        if(newView != null && !isEmptyKey) {
            if(isEmoNewTouched) {
                if(emoKey == null) {
                    emoKey = newView;
                }
            } else if(newView.findViewById(R.id.key_foreground) != null  && newView.findViewById(R.id.key_foreground) instanceof TextView && mayShowClickAnimation) {
                showClickAnimation(newView);
            } else {
                ((ImageView) newView.findViewById(R.id.key_background)).setImageResource(customization.keySelectedBgRes);
                ((ImageView) newView.findViewById(R.id.key_background)).setColorFilter(customization.keySelectedBgColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        // While the popup is open the key that opened it keeps the special background.
        if(lastMainTouchedView != null && isAdditionalViewVisible) {
            ((ImageView) lastMainTouchedView.findViewById(R.id.key_background)).setImageResource(customization.keySpecialBgRes);
            ((ImageView) lastMainTouchedView.findViewById(R.id.key_background)).setColorFilter(customization.specialColor, PorterDuff.Mode.SRC_IN);
        }

        boolean actionUp = false;

        // Text follows the active keyboard's caps state, for main keys and for popup keys alike.
        String textToCommit = "";

        if(keyPosition[0] >= 0 && keyPosition[1] >= 0) {
            if (activeKeyboard.isCapsOn()) {
                textToCommit = activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]].upperCase;
            } else {
                textToCommit = activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]].lowerCase;
            }
        } else if(keyPosition[0] >= 0 && keyPosition[1] < 0 && currentAdditionalKeys != null){
            if (activeKeyboard.isCapsOn()) {
                textToCommit = currentAdditionalKeys[keyPosition[0]].upperCase;
            } else {
                textToCommit = currentAdditionalKeys[keyPosition[0]].lowerCase;
            }
        }

        if(event.getAction() == MotionEvent.ACTION_UP) {
            // Release cleanup: stops repeat delete and long-click, resets highlights, hides the
            // popup and the space indicator.
            holdingDeleteKey = false;
            if(lastTouchedView != null && lastTouchedView.findViewById(R.id.key_background) != null && !isEmoNewTouched) {
                ((ImageView) lastTouchedView.findViewById(R.id.key_background)).setImageResource(customization.keyDefaultBgRes);
                ((ImageView) lastTouchedView.findViewById(R.id.key_background)).setColorFilter(customization.keyDefaultBgColor, PorterDuff.Mode.MULTIPLY);
            }
            if(lastMainTouchedView != null) {
                ((ImageView) lastMainTouchedView.findViewById(R.id.key_background)).setImageResource(customization.keyDefaultBgRes);
                ((ImageView) lastMainTouchedView.findViewById(R.id.key_background)).setColorFilter(customization.keyDefaultBgColor, PorterDuff.Mode.MULTIPLY);
                lastMainTouchedView = null;
            }
            additionalView.setVisibility(View.GONE);
            handler.removeCallbacks(longClickRunnable);
            handler.removeCallbacks(deleteRunnable);
            deleteRunnableCalled = false;
            isAdditionalSpaceKeyViewVisible = false;
            activeKeyboardView.findViewById(R.id.space_key_imageview).setVisibility(View.INVISIBLE);

            // A release counts only when both normalized coordinates are non-zero; only a counted
            // release commits or acts on a key.
            if(touchedX != 0 && touchedY != 0) {
                actionUp = true;
            }
        }

        // Press or move on the delete key: one delete on press, then a repeat that starts 200 ms
        // later unless one is already pending or running.
        if(keyPosition[0] >= 0 && keyPosition[1] >= 0 && event.getAction() != MotionEvent.ACTION_UP && activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]].type.equalsIgnoreCase("delete")) {
            holdingDeleteKey = true;
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                deleteCodePoint();
            }
            if(!isDeleteRunning && !deleteRunnableCalled) {
                deleteRunnableCalled = true;
                handler.postDelayed(deleteRunnable, DELETE_PERIOD * 2);
            }
        } else if(actionUp && !isPastingShortcut) {
            if(keyPosition[0] >= 0 && keyPosition[1] >= 0) {
                if(!activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]].type.equalsIgnoreCase("empty")) {
                    if(activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]].type.equalsIgnoreCase("done")) {
                        if(getCurrentInputConnection() != null) {
                            // Sends an Enter key press and release to the field.
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                        }
                        maybePlaySound(customization.selectedSoundName);
                    } else if(activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]].type.equalsIgnoreCase("emo")) {
                        // The emoji key toggles the panel and switches its own background between
                        // the emoji style and the default.
                        if (emoView.getVisibility() != View.VISIBLE) {
                            this.emoView.setVisibility(View.VISIBLE);
                            ((ImageView) newView.findViewById(R.id.key_background)).setImageResource(customization.keyEmoBgRes);
                            ((ImageView) newView.findViewById(R.id.key_background)).setColorFilter(customization.keyEmoBgColor, PorterDuff.Mode.SRC_IN);
                        } else {
                            this.emoView.setVisibility(View.GONE);
                            ((ImageView) this.lastTouchedView.findViewById(R.id.key_background)).setImageResource(customization.keyDefaultBgRes);
                            ((ImageView) this.lastTouchedView.findViewById(R.id.key_background)).setColorFilter(customization.keyDefaultBgColor, PorterDuff.Mode.MULTIPLY);
                        }
                        maybePlaySound(customization.selectedSoundName);
                    } else if(activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]].type.equalsIgnoreCase("keyboard")) {
                        if(getCurrentInputConnection() != null) {
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // service context.
                            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setComponent(new ComponentName(getApplicationContext(), MainActivity.class)));
                        }
                    } else if(activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]].type.equalsIgnoreCase("layout")) {
                        // With the emoji panel open the layout key only closes it and resets every
                        // emoji key background; otherwise it swaps the language and symbol
                        // layouts.
                        if (emoView.getVisibility() == View.VISIBLE) {
                            emoView.setVisibility(View.GONE);
                            if (emoKey != null) {
                                ((ImageView) emoKey.findViewById(R.id.key_background)).setImageResource(customization.keyDefaultBgRes);
                                ((ImageView) emoKey.findViewById(R.id.key_background)).setColorFilter(customization.keyDefaultBgColor, PorterDuff.Mode.MULTIPLY);
                                for (View emoKeyView : languageKeyboardViewCreator.emoKeys) {
                                    ((ImageView) emoKeyView.findViewById(R.id.key_background)).setImageResource(customization.keyDefaultBgRes);
                                    ((ImageView) emoKeyView.findViewById(R.id.key_background)).setColorFilter(customization.keyDefaultBgColor, PorterDuff.Mode.MULTIPLY);
                                }
                                for (View emoKeyView : symKeyboardViewCreator.emoKeys) {
                                    ((ImageView) emoKeyView.findViewById(R.id.key_background)).setImageResource(customization.keyDefaultBgRes);
                                    ((ImageView) emoKeyView.findViewById(R.id.key_background)).setColorFilter(customization.keyDefaultBgColor, PorterDuff.Mode.MULTIPLY);
                                }
                            }
                        } else {
                            if(activeKeyboardInt == KEYBOARD_LANGUAGE) {
                                activeKeyboardInt = KEYBOARD_SYM;
                            } else if(activeKeyboardInt == KEYBOARD_SYM) {
                                activeKeyboardInt = KEYBOARD_LANGUAGE;
                            }

                            showActiveKeyboard();
                        }
                        maybePlaySound(customization.selectedSoundName);
                    } else if(activeKeyboard.rows[keyPosition[1]].keys[keyPosition[0]].type.equalsIgnoreCase("caps")) {
                        // Caps advances the key state, then the layout is re-shown to match it.
                        switchCapsState();
                        showActiveKeyboard();
                        maybePlaySound(customization.selectedSoundName);
                    } else if(textToCommit != null) {
                        if(getCurrentInputConnection() != null) {
                            getCurrentInputConnection().commitText(textToCommit, 1);
                        } else if(editTextChangedListener != null) {
                            editTextChangedListener.onEditTextChanged(textToCommit);
                        }
                        maybePlaySound(customization.selectedSoundName);
                    }
                }
            } else if(keyPosition[0] >= 0 && keyPosition[1] < 0) {
                if(textToCommit != null) {
                    if(getCurrentInputConnection() != null) {
                        getCurrentInputConnection().commitText(textToCommit, 1);
                    } else if(editTextChangedListener != null) {
                        editTextChangedListener.onEditTextChanged(textToCommit);
                    }
                    maybePlaySound(customization.selectedSoundName);
                }
            }
        }
        // After every event in sentence case, upper case is chosen when the cursor caps mode
        // equals CAP_MODE_SENTENCES exactly or the field text is empty or unavailable, then the
        // language layout is re-shown.
        if(keyState == KEY_STATE_SENTENCE_CASE) {
            if(getCurrentInputConnection() != null) {
                int mask = getCurrentInputConnection().getCursorCapsMode(getCurrentInputEditorInfo().inputType);
                if (mask == TextUtils.CAP_MODE_SENTENCES) {
                    sentenceCaseShouldBeUpper = true;
                } else {
                    sentenceCaseShouldBeUpper = false;
                }
                ExtractedText text = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);

                if(text == null || text.text == null || text.text.length() == 0) {
                    sentenceCaseShouldBeUpper = true;
                }
            }
            if (activeKeyboardInt == KEYBOARD_LANGUAGE) {
                showActiveKeyboard();
            }
        }
        return true;
    }

    /**
     * Copies the pressed key's background and label into the overlay, hides the real key, scales
     * the overlay to twice its size over 100 ms, then restores both views. isClickAnimationActive
     * keeps a second animation from starting before the first ends.
     */
    private void showClickAnimation(View view) {
        if(!isClickAnimationActive) {
            isClickAnimationActive = true;
            final View touchedKey = view;
            final View touchedKeyRow = (View)view.getParent();

            touchedKeyForAnimation.setLayoutParams(new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight()));

            // Pozadina dugmeta
            ImageView oldBg = (ImageView) touchedKey.findViewById(R.id.key_background);

            ImageView bg = (ImageView)touchedKeyForAnimation.findViewById(R.id.key_background);
            // The overlay's children are created on first use and reused afterwards; only their
            // content is refreshed.
            if(bg == null) {
                bg = new ImageView(context);
                bg.setId(R.id.key_background);
                bg.setLayoutParams(oldBg.getLayoutParams());

                touchedKeyForAnimation.addView(bg);
            }

            bg.setScaleType(oldBg.getScaleType());
            bg.setImageDrawable(oldBg.getDrawable());
            // ImageView.getColorFilter exists only from API 16, so older devices copy the image
            // without its tint.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bg.setColorFilter(oldBg.getColorFilter());
            }



            // Foreground teksta na dugmetu
            TextView oldFg = (TextView) touchedKey.findViewById(R.id.key_foreground);

            TextView fg = (TextView)touchedKeyForAnimation.findViewById(R.id.key_foreground);
            if(fg == null) {
                fg = new TextView(context);
                fg.setId(R.id.key_foreground);
                fg.setLayoutParams(oldFg.getLayoutParams());

                touchedKeyForAnimation.addView(fg);
            }

            fg.setText(oldFg.getText());
            fg.setTypeface(oldFg.getTypeface());
            // getTextSize returns pixels, so the size is set in pixels to match exactly.
            fg.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldFg.getTextSize());
            fg.setTextColor(oldFg.getCurrentTextColor());
            fg.setGravity(oldFg.getGravity());

            touchedKey.setVisibility(View.INVISIBLE);

            touchedKeyForAnimation.setX(view.getX());
            // The key's y is relative to its row, so the row's y is added to place the overlay in
            // inputView coordinates.
            touchedKeyForAnimation.setY(view.getY() + touchedKeyRow.getY());
            touchedKeyForAnimation.setVisibility(View.VISIBLE);

            ViewPropertyAnimator anim = touchedKeyForAnimation.animate();
            anim.scaleX(2).scaleY(2).setDuration(100);

            // withEndAction exists only from API 16; older devices use an animator listener for
            // the same restore steps.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                anim.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        touchedKeyForAnimation.setVisibility(View.INVISIBLE);
                        touchedKeyForAnimation.setScaleX(1);
                        touchedKeyForAnimation.setScaleY(1);

                        touchedKey.setVisibility(View.VISIBLE);
                        isClickAnimationActive = false;
                        // Blocks another zoom until the next ACTION_DOWN sets this back to true.
                        mayShowClickAnimation = false;
                    }
                });
            } else {
                anim.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        touchedKeyForAnimation.setVisibility(View.INVISIBLE);
                        touchedKeyForAnimation.setScaleX(1);
                        touchedKeyForAnimation.setScaleY(1);

                        touchedKey.setVisibility(View.VISIBLE);
                        isClickAnimationActive = false;
                        mayShowClickAnimation = false;
                    }
                });
            }

            anim.start();
        }
    }

    // mora biti posle initializacije tastaute
    private void showActiveKeyboard() {
        // Hides every layout first, then shows one: the symbol layout, or for the language
        // keyboard the case layout chosen by keyState and sentenceCaseShouldBeUpper, also setting
        // the keyboard's caps flag to match.
        hideAllKeyboards();
        if(activeKeyboardInt != KEYBOARD_SYM) {
            activeKeyboard = languageKeyboard;
            activeKeyboardViewCreator = languageKeyboardViewCreator;
            switch(keyState) {
                case KEY_STATE_LOWER_CASE:
                    activeKeyboard.setCaps(false);
                    activeKeyboardView = lowerCaseKeyboardView;
                    lowerCaseKeyboardView.setVisibility(View.VISIBLE);
                    break;
                case KEY_STATE_UPPER_CASE:
                    activeKeyboard.setCaps(true);
                    activeKeyboardView = upperCaseKeyboardView;
                    upperCaseKeyboardView.setVisibility(View.VISIBLE);
                    break;
                default:
                    activeKeyboard.setCaps(sentenceCaseShouldBeUpper);
                    if(sentenceCaseShouldBeUpper) {
                        activeKeyboardView = upperCaseKeyboardView;
                        upperCaseKeyboardView.setVisibility(View.VISIBLE);
                    } else {
                        activeKeyboardView = lowerCaseKeyboardView;
                        lowerCaseKeyboardView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Runs after activeKeyboardView is set, because the caps icon is looked up inside that
            // view.
            updateCapsKeyImage();
        } else {
            symKeyboardView.setVisibility(View.VISIBLE);
            activeKeyboard = symKeyboard;
            activeKeyboardViewCreator = symKeyboardViewCreator;
            activeKeyboardView = symKeyboardView;
        }
    }

    private void hideAllKeyboards() {
        lowerCaseKeyboardView.setVisibility(View.GONE);
        upperCaseKeyboardView.setVisibility(View.GONE);
        symKeyboardView.setVisibility(View.GONE);
    }

    /**
     * Cycles sentence case to lower case, lower case to upper case, and upper case back to
     * sentence case.
     */
    private void switchCapsState() {
        switch(keyState) {
            case KEY_STATE_LOWER_CASE:
                keyState = KEY_STATE_UPPER_CASE;
                break;
            case KEY_STATE_SENTENCE_CASE:
                keyState = KEY_STATE_LOWER_CASE;
                break;
            default:
                keyState = KEY_STATE_SENTENCE_CASE;
        }
    }

    private void updateCapsKeyImage() {
        ImageView capsKeyIv = (ImageView)activeKeyboardView.findViewById(R.id.caps_key_imageview);

        switch(keyState) {
            case KEY_STATE_LOWER_CASE:
                capsKeyIv.setImageResource(R.drawable.symbol_case_lower);
                break;
            case KEY_STATE_UPPER_CASE:
                capsKeyIv.setImageResource(R.drawable.symbol_case_upper);
                break;
            default:
                capsKeyIv.setImageResource(R.drawable.symbol_case_first);
                break;
        }
    }


    /**
     * Runs from the handler once a key has been held for TIME_FOR_LONG_CLICK: it opens the popup
     * for a key with additional keys, enters cursor mode for the space key, or pastes a shortcut
     * for a number key.
     */
    private void showAdditionalKeys() {
        lastMainTouchedView = lastTouchedView;

        currentAdditionalKeys = activeKeyboard.rows[lastTouchedKeys[1]].keys[lastTouchedKeys[0]].keys;
        if(currentAdditionalKeys.length > 0 && lastMainTouchedView != null) {
            additionalViewCreator.updateViewForKey(context, lastTouchedView, currentAdditionalKeys, activeKeyboard.isCapsOn(), customization);
            ((ImageView) lastMainTouchedView.findViewById(R.id.key_background)).setImageResource(customization.keySpecialBgRes);
            ((ImageView) lastMainTouchedView.findViewById(R.id.key_background)).setColorFilter(customization.specialColor, PorterDuff.Mode.SRC_IN);
        } else if(activeKeyboard.rows[lastTouchedKeys[1]].keys[lastTouchedKeys[0]].type.equalsIgnoreCase("space")) {
            // Shows the space indicator that makes doTouch move the cursor, and starts the cursor
            // in the middle of the text: length 11 puts it at 5.
            isAdditionalSpaceKeyViewVisible = true;
            activeKeyboardView.findViewById(R.id.space_key_imageview).setVisibility(View.VISIBLE);

            if(getCurrentInputConnection() != null) {
                ExtractedText text = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);

                if (text != null && text.text != null) {
                    currentTextLength = text.text.length();
                } else {
                    currentTextLength = 0;
                }

                int middle = currentTextLength / 2;

                // If the middle lands on the second half of a surrogate pair it steps back so the
                // cursor never splits a character.
                if (middle > 0 && Character.isLowSurrogate(text.text.charAt(middle)))
                    middle--;

                getCurrentInputConnection().setSelection(middle, middle);
            }
        } else if(activeKeyboard.rows[lastTouchedKeys[1]].keys[lastTouchedKeys[0]].type.equalsIgnoreCase("number")) {
            isPastingShortcut = true;
            // The number key's label picks the shortcut: digits 1 to 9 map to indices 0 to 8 and 0
            // maps to 9, so "3" gives 2 and "0" gives 10 and then 9.
            int shortcutIndex = Integer.parseInt(activeKeyboard.rows[lastTouchedKeys[1]].keys[lastTouchedKeys[0]].lowerCase);
            if(shortcutIndex == 0)
                shortcutIndex = 10;

            shortcutIndex--;

            // Reloads shortcuts so text edited since the last view build is used.
            customization.refreshShortcuts();

            if(getCurrentInputConnection() != null) {
                getCurrentInputConnection().commitText(customization.shortcuts[shortcutIndex], 1);
            } else if(editTextChangedListener != null) {
                editTextChangedListener.onEditTextChanged(customization.shortcuts[shortcutIndex]);
            }
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // Persists emoji usage each time the keyboard window hides.
        frequentlyUsedEmojis.saveEmoUsageToPrefs();
    }

    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        // A flagged rebuild happens before the window shows, then frequently used emoji are
        // reloaded into the panel.
        if(triggerImeRecreation) {
            setInputView(onCreateInputView());
        }
        if(this.emoViewCreator != null && this.emoViewCreator.frequentlyUsedIV != null) {
            frequentlyUsedEmojis.load(context, this.emoViewCreator.emoKeyboard);

            emoViewCreator.updateFrequentlyUsedEmos(customization);
        }
        return super.onShowInputRequested(flags, configChange);
    }

    private void maybePlaySound(String selectedSound) {
        // Looks up a raw resource by the selected sound name; 0 means no such resource, and then
        // no sound plays.
        int soundId = context.getResources().getIdentifier(selectedSound, "raw", context.getPackageName());

        if (soundId > 0) {
            playSound(soundId);
        }
    }

    /**
     * Releases the previous player before creating a new one, so at most one player is held at a
     * time.
     */
    private void playSound(int soundId) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = MediaPlayer.create(context, soundId);
        mediaPlayer.setLooping(false);
        mediaPlayer.start();
    }

    /**
     * With a connection it deletes the number of UTF-16 units returned by getNumOfCharsToDelete
     * before the cursor; the listener path asks for one unit.
     */
    private void deleteCodePoint() {
        if (getCurrentInputConnection() != null) {
            ExtractedText eText = getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
            if (eText != null) {
                int numOfCharsToDelete = getNumOfCharsToDelete(eText.text, eText.startOffset, eText.selectionStart);
                if (numOfCharsToDelete > 0) {
                    getCurrentInputConnection().deleteSurroundingText(numOfCharsToDelete, 0);
                }
            }
        } else if(editTextChangedListener != null) {
            editTextChangedListener.onDelete(1);
        }
        maybePlaySound(customization.selectedSoundName);
    }

    /**
     * Counts UTF-16 units to delete before the cursor at startOffset plus selectionStart, or
     * returns 0 for empty text or a cursor outside 1..length. "a😀" with the cursor at 3 gives 2;
     * two regional indicators at cursor 4 give 2 plus 2 for the first, 4; "1" plus U+20E3 at
     * cursor 2 gives 1 plus 1, 2.
     */
    public static int getNumOfCharsToDelete(CharSequence text, int startOffset, int selectionStart) {
        int nonAbsCursorPos = startOffset + selectionStart;
        int numOfCharsToDelete = 0;

        if (text.length() > 0 && nonAbsCursorPos > 0 && nonAbsCursorPos <= text.length()) {
            int currentChar = Character.codePointBefore(text, nonAbsCursorPos);
            numOfCharsToDelete = Character.charCount(currentChar);
            if (currentChar == ENCLOSING_KEYCAP_CODE_POINT ||
                    (currentChar >= REGIONAL_INDICATOR_LETTER_A &&
                            currentChar <= REGIONAL_INDICATOR_LETTER_Z)) {
                int index = nonAbsCursorPos  - numOfCharsToDelete;
                // codePointBefore needs an index of at least 1, so the lookup index is clamped to
                // 1.
                numOfCharsToDelete += Character.charCount(Character.codePointBefore(text, (index >= 1 ? index : 1)));
            }
        }
        return numOfCharsToDelete;
    }

    /**
     * Maps a normalized x to a text index: below 0.1 gives 0, above 0.9 gives the length, and
     * between them the 0.8 wide middle spans the text. Length 20 at x 0.5 gives (int)(20 * 0.4 /
     * 0.8) = 10; a result inside a surrogate pair steps back by one.
     */
    public static int getCorrectCursorPosition(CharSequence text, float touchedX) {
        int correctCursorPos;
        // tasteri na pocetku i kraju se mnogo slabo mogu selektovati, pa ih zato posebno tretiramo, ali da bi to izgledalo dobro mora da se odi sa ivice da se snimi touch
        if(touchedX < 0.1f) {
            correctCursorPos = 0;
        } else if(touchedX > 0.9f) {
            correctCursorPos = text.length();
        } else {
            // posto se na4o touch ivica uzimamo da imamo range od 0.8
            correctCursorPos = (int)(text.length() * (touchedX - 0.1d) / 0.8d);
        }

        if(correctCursorPos > 0 && correctCursorPos < text.length() && Character.isLowSurrogate(text.charAt(correctCursorPos))) {
            correctCursorPos--;
        }

        return correctCursorPos;
    }

    /**
     * Lets a caller set the sentence-case letter case; it has effect only in sentence case and
     * re-shows the layout only while the language keyboard is active.
     */
    public void correctSentenceCase(boolean isUpper) {
        if(keyState == KEY_STATE_SENTENCE_CASE) {
            sentenceCaseShouldBeUpper = isUpper;
            if (activeKeyboardInt == KEYBOARD_LANGUAGE) {
                showActiveKeyboard();
            }
        }
    }

    /**
     * Receives input when no input connection exists; onSetCursorPosition gets x as a fraction of
     * screen width, 0 to 1, and onDelete a count of UTF-16 units.
     */
    public interface EditTextChangedListener {
        void onEditTextChanged(String newText);
        void onDelete(int numOfCharsToDelete);
        void onSetCursorPosition(float normalizedXPosition);
    }
}
