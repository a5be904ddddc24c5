package com.lanveria;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start command for the input method, not a test: README says how to run it. Reads -Dpresses
 * (';'-separated, see ImeDriver), -Dpackage, -DinputType (text or email) and -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStart {

    @Test
    public void start() throws Exception {
        int inputType = "email".equals(System.getProperty("inputType"))
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        ImeDriver driver = ImeDriver.start(System.getProperty("package", "com.example.notes"), inputType);
        System.out.println("start: " + driver.state());
        for (String press : System.getProperty("presses", "").split(";")) {
            if (!press.trim().isEmpty()) {
                driver.press(press.trim());
                System.out.println(press.trim() + ": " + driver.state());
            }
        }
        ImeDriver.writePng(driver.ime.inputView, System.getProperty("png", "target/keyboard.png"));
    }
}
