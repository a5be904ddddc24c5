package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

/**
 * Start command for the settings screen, not a test: README says how to run it. Reads -Dsteps
 * (';'-separated: a menu tag to click, "type:TEXT" typed with the screen's keyboard, "back", or a
 * key press as in ImeDriver) and -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        print("start", activity);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            ImeDriver keyboard = keyboard(activity);
            if (step.startsWith("type:")) {
                keyboard.type(step.substring("type:".length()));
            } else if ("back".equals(step)) {
                activity.onBackPressed();
            } else if (keyboard.keyCenter(step) != null || step.contains(":") || "emo-delete".equals(step)) {
                keyboard.press(step);
            } else {
                click(screen, step);
            }
            shadowOf(Looper.getMainLooper()).idle();
            print(step, activity);
        }
        ImeDriver.writePng(screen, System.getProperty("png", "target/settings.png"));
    }

    static ImeDriver keyboard(MainActivity activity) {
        ImeDriver driver = ImeDriver.of(activity.ime);
        driver.layout();
        return driver;
    }

    /** Clicks the view that carries the tag, scrolling a grid menu until its cell is bound. */
    static void click(View screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = screen.findViewWithTag(tag);
        RecyclerView grid = screen.findViewById(R.id.menu_container);
        for (int position = 0; view == null && grid != null && position < grid.getAdapter().getItemCount(); position++) {
            grid.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            view = screen.findViewWithTag(tag);
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing on screen has the tag " + tag);
        }
        view.performClick();
    }

    static void print(String step, MainActivity activity) {
        System.out.println(step + ": " + new TreeMap<>(activity.prefs.getAll()));
    }
}
