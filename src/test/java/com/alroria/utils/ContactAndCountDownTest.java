/*
 * Tests two utilities: PinyinComparator ordering SortModel entries by their letters, and
 * CountDownButtonHelper disabling a button while it counts down. The countdown runs on the main
 * looper, and Robolectric's idleFor advances that looper's clock, so a minute passes instantly.
 */
package com.alroria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactAndCountDownTest {
    @Test
    public void comparatorPutsHashFirstAndAtLast() {
        List<SortModel> list = new ArrayList<>();
        StringBuilder order = new StringBuilder();
        for (String s : new String[]{"C", "@", "A", "#", "B", "@", "#"}) {
            SortModel m = new SortModel();
            m.setLetters(s);
            list.add(m);
        }
        Collections.sort(list, new PinyinComparator());
        for (SortModel m : list) order.append(m.getLetters());
        // "#" entries must come first, letters in alphabetical order, and "@" entries last.
        assertEquals("##ABC@@", order.toString());
        // Two equal markers compare as 0, so duplicates keep no fixed order between themselves.
        assertEquals(0, new PinyinComparator().compare(list.get(0), list.get(1)));
        assertEquals(0, new PinyinComparator().compare(list.get(5), list.get(6)));
    }

    @Test
    public void countDownDisablesButtonUntilDone() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        button.setText("获取验证码");
        boolean[] done = new boolean[1];
        // After 1.5 s the label must read 倒计时(59), which fits a 60-second count in 1-second steps
        // shown as prefix(remaining).
        CountDownButtonHelper helper = new CountDownButtonHelper(button, "倒计时", 60, 1);
        helper.setOnFinishListener(() -> done[0] = true);
        helper.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(button.isEnabled());
        assertEquals("倒计时(59)", button.getText().toString());
        // A further 60 s runs past the end, so the helper must by then have re-enabled the button,
        // restored its original text and called the finish listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled() && done[0]);
        assertEquals("获取验证码", button.getText().toString());
    }
}
