/*
 * Drives the main screen's menu and back keys and reads the result from the settings panel's
 * visibility and from the pager placed in the fragment placeholder. Back works in stages: it first
 * closes an open panel or pager, then shows the rate page, and only then finishes the activity.
 * The more-apps button opens the same pager on its other page.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.time.Duration;

public class MenuBackTest extends AppTest {

    static void press(MetronomeActivity main, int keyCode) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // 400 ms of main-looper time lets the work the key posts run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static int settings(MetronomeActivity main) {
        return main.findViewById(R.id.settings).getVisibility();
    }

    /** The pager shown over the main screen, or null. */
    static ViewPager pager(MetronomeActivity main) {
        ViewGroup placeholder = main.findViewById(R.id.fragments_placeholder);
        // The pager is taken to be the placeholder's first child; an empty placeholder means no
        // pager is shown.
        return placeholder.getChildCount() == 0 ? null : (ViewPager) placeholder.getChildAt(0);
    }

    @Test
    public void menuTogglesThePanelAndBackClosesItThenRatesThenExits() {
        MetronomeActivity main = startMain();
        press(main, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, settings(main));
        press(main, KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, settings(main));
        click(main, R.id.menuButton);
        assertEquals(View.VISIBLE, settings(main));

        press(main, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, settings(main));
        assertNull(pager(main));

        press(main, KeyEvent.KEYCODE_BACK);
        // Back with nothing open shows the pager on page 0, the rate page, instead of finishing.
        assertEquals(0, pager(main).getCurrentItem());
        assertFalse(main.isFinishing());
        // The yes button is found by its tag and opens the store page through a view intent.
        pager(main).findViewWithTag("RateUsYes").performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zenvaro.metronome", store.getDataString());

        press(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreAppsOpensItsPageWhichBackCloses() {
        MetronomeActivity main = startMain();
        click(main, R.id.moreApps);
        // More apps opens the pager on page 1.
        assertEquals(1, pager(main).getCurrentItem());
        press(main, KeyEvent.KEYCODE_BACK);
        assertNull(pager(main));
        assertFalse(main.isFinishing());
        // With the pager closed, back falls through to the rate page, as it does with nothing
        // open.
        press(main, KeyEvent.KEYCODE_BACK);
        assertEquals(0, pager(main).getCurrentItem());
    }
}
