package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

/**
 * Plays Android's part for CustomIME under Robolectric: creates the service, starts input on an
 * EditText, lays the input view out at the screen's size and delivers touches as MotionEvents.
 * MainActivity's own CustomIME is driven through the same presses.
 *
 * A press is a key named by its label or type ("q", "space", "caps", "delete", "emo", ...), or:
 * long:KEY[>TARGET] (held past 500 ms, then moved to an extra key's label or to an x fraction of
 * the screen), hold:KEY:MS, emoji:HEX[+HEX][>HEX[+HEX]] (tap, or press one emoji and release on
 * another), emo-delete, hide, show, rotate.
 */
public class ImeDriver {

    public CustomIME ime;
    public EditText editText;
    public EditorInfo editorInfo;
    /** Sounds started; Robolectric's MediaPlayer plays once it knows the data source. */
    public int soundsPlayed;
    long downTime;

    /** Starts CustomIME as Android does, on an EditText of the given input type and app package. */
    public static ImeDriver start(String packageName, int inputType) throws Exception {
        ImeDriver driver = new ImeDriver();
        driver.countSounds();
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        driver.editText = new EditText(app.get());
        driver.editText.setInputType(inputType);
        app.get().setContentView(driver.editText);
        driver.editText.requestFocus();
        app.windowFocusChanged(true);

        driver.ime = Robolectric.buildService(CustomIME.class).create().get();
        driver.ime.setInputView(driver.ime.onCreateInputView());
        driver.editorInfo = new EditorInfo();
        InputConnection ic = driver.editText.onCreateInputConnection(driver.editorInfo);
        driver.editorInfo.packageName = packageName;
        driver.startInput(ic);
        waitForEmojiPanel(driver.ime);
        return driver;
    }

    /** Starts input on a connection, as Android does when a field gains focus. */
    public void startInput(InputConnection ic) throws Exception {
        Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(ime, ic, editorInfo, false);
        show();
    }

    /** Builds an ImeDriver around a CustomIME that has no input connection (MainActivity's). */
    public static ImeDriver of(CustomIME ime) {
        ImeDriver driver = new ImeDriver();
        driver.ime = ime;
        driver.countSounds();
        waitForEmojiPanel(ime);
        return driver;
    }

    void countSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            soundsPlayed++;
            return new ShadowMediaPlayer.MediaInfo(30, 0);
        });
    }

    /** The emoji panel is drawn by a background task; its bitmaps reach the views on the main looper. */
    static void waitForEmojiPanel(CustomIME ime) {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end && (ime.emoViewCreator.isFillingEmoImages
                || ime.emoViewCreator.emoImageViewContainer.getChildCount() < ime.emoViewCreator.emoKeyboard.emoGroups.length) && sleep());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    public void show() {
        ime.onShowInputRequested(0, false);
        ime.onStartInputView(editorInfo, false);
        layout();
    }

    public void layout() {
        View view = ime.inputView;
        view.measure(View.MeasureSpec.makeMeasureSpec(GfxUtils.screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(GfxUtils.screenHeight, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        layout();
    }

    void touch(int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, at[0], at[1], 0);
        ime.inputView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Centre of a key of the active keyboard, in input view pixels, or null. */
    public float[] keyCenter(String name) {
        Keyboard keyboard = ime.activeKeyboard;
        for (int r = 0; r < keyboard.numOfVisibleRows; r++) {
            int row = r == keyboard.numOfVisibleRows - 1 ? keyboard.activeLastRowIndex : r;
            Keyboard.Key[] keys = keyboard.rows[row].keys;
            for (int k = 0; k < keys.length; k++) {
                if (name.equals(keys[k].lowerCase) || name.equals(keys[k].upperCase) || name.equalsIgnoreCase(keys[k].type)) {
                    float[] endX = keyboard.rowKeysEndX[row].keyEndX;
                    return new float[] {((k == 0 ? 0 : endX[k - 1]) + endX[k]) / 2 * GfxUtils.screenWidth,
                            ((r == 0 ? 0 : keyboard.rowEndY[r - 1]) + keyboard.rowEndY[r]) / 2 * ime.keyboardHeight};
                }
            }
        }
        return null;
    }

    /** Where a long press slides to: the centre of an extra key as the popup draws it, or an x fraction of the screen. */
    float[] target(String name, float[] from) {
        for (int i = 0; ime.currentAdditionalKeys != null && i < ime.currentAdditionalKeys.length; i++) {
            Keyboard.Key key = ime.currentAdditionalKeys[i];
            if (name.equals(key.lowerCase) || name.equals(key.upperCase)) {
                View drawn = ((ViewGroup) ime.additionalView.findViewById(R.id.additional_keyboard_view)).getChildAt(i);
                float x = drawn.getWidth() / 2f;
                for (View view = drawn; view != ime.inputView; view = (View) view.getParent()) {
                    x += view.getLeft();
                }
                return new float[] {x, from[1]};
            }
        }
        return new float[] {Float.parseFloat(name) * GfxUtils.screenWidth, from[1]};
    }

    /** Centre of an emoji of the panel, in input view pixels, after scrolling it into view. */
    float[] emojiCenter(String hex) throws Exception {
        StringBuilder emoji = new StringBuilder();
        for (String codePoint : hex.split("\\+")) {
            emoji.appendCodePoint(Integer.parseInt(codePoint, 16));
        }
        float size = (int) field(ime.emoViewCreator, "fieldSize") * GfxUtils.density;
        for (Map.Entry<Point, String> entry : ime.emoViewCreator.emosMap.entrySet()) {
            if (entry.getValue().equals(emoji.toString())) {
                float x = (entry.getKey().x + 0.5f) * size;
                int scroll = Math.max(0, (int) x - GfxUtils.screenWidth / 2);
                ime.emoHsv.scrollTo(scroll, 0);
                return new float[] {x - ime.emoHsv.getScrollX(), (entry.getKey().y + 0.5f) * size};
            }
        }
        throw new IllegalArgumentException("no emoji " + hex + " in the panel");
    }

    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    public void press(String press) throws Exception {
        String[] parts = press.split(":");
        String[] slide = parts[parts.length - 1].split(">");
        switch (parts.length > 1 ? parts[0] : press) {
            case "hide":
                ime.onFinishInputView(true);
                ime.onWindowHidden();
                return;
            case "show":
                show();
                return;
            case "rotate":
                boolean portrait = GfxUtils.screenHeight > GfxUtils.screenWidth;
                RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
                ime.onConfigurationChanged(ime.getResources().getConfiguration());
                // The app under the keyboard is recreated too and starts its input again.
                show();
                return;
            case "emo-delete":
            case "hold":
                String key = parts.length > 1 ? parts[1] : press;
                View delete = ime.emoDeleteKeyIV;
                float[] at = "emo-delete".equals(key)
                        ? new float[] {delete.getX() + delete.getWidth() / 2f, delete.getBottom() / 2f} : center(key);
                hold(at, parts.length > 2 ? Long.parseLong(parts[2]) : 50);
                break;
            case "long":
                float[] from = center(slide[0]);
                touch(MotionEvent.ACTION_DOWN, from);
                idle(600);
                float[] to = slide.length > 1 ? target(slide[1], from) : from;
                touch(MotionEvent.ACTION_MOVE, to);
                touch(MotionEvent.ACTION_UP, to);
                break;
            case "emoji":
                float[] down = emojiCenter(slide[0]);
                touch(MotionEvent.ACTION_DOWN, down);
                idle(50);
                touch(MotionEvent.ACTION_UP, slide.length > 1 ? emojiCenter(slide[1]) : down);
                break;
            default:
                hold(center(press), 50);
        }
        idle(300);
    }

    float[] center(String name) {
        float[] at = keyCenter(name);
        if (at == null) {
            throw new IllegalArgumentException("no key " + name + " on the active keyboard");
        }
        return at;
    }

    void hold(float[] at, long millis) {
        touch(MotionEvent.ACTION_DOWN, at);
        idle(millis);
        touch(MotionEvent.ACTION_UP, at);
    }

    /** Types text with the keyboard's keys, a space with the space key. */
    public void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            String c = new String(Character.toChars(text.codePointAt(i)));
            press(" ".equals(c) ? "space" : c.toLowerCase());
        }
    }

    public String state() {
        String state = "text=\"" + editText.getText() + "\" cursor=" + editText.getSelectionStart() + " sounds=" + soundsPlayed;
        Intent started = shadowOf(ime).getNextStartedActivity();
        return started == null ? state : state + " started=" + started.getComponent().getClassName();
    }

    public static void writePng(View view, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
