package com.zenvaro.metronome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shared set-up of the app's tests: TickManager keeps its tempo, subdivision and volume in static
 * fields, which outlive a test, so each test ends with them back at their first values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetTickManager() {
        TickManager tickManager = TickManager.GetInstance();
        tickManager.dispose();
        tickManager.SetTempoBpm(60);
        tickManager.SetSubdivision(0);
        tickManager.SetVolume(50);
    }

    static MetronomeActivity startMain() {
        return Robolectric.buildActivity(MetronomeActivity.class).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /**
     * Presses start and at once stop. The host's AudioTrack does not block, so the main thread is
     * not left to idle while the loop runs free.
     */
    static void startAndStop(MetronomeActivity main) {
        View start = main.findViewById(R.id.startButton);
        start.performClick();
        start.performClick();
        idle();
    }

    /** Runs what the main thread has due, with time for the next frame's layout. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
