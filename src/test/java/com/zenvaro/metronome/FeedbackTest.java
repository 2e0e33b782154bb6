/*
 * Checks the feedback shown on each beat: the flash overlay with its dimming view, and vibration
 * read through Robolectric's vibrator shadow. The flash colour is read from the ColorDrawable
 * background of the flasher view after a flash level is set through TickManager. One test runs the
 * real tick loop inside TickTest.record. Another sends messages straight to the activity's
 * feedback handler and times the vibration against the host's animation clock. The last runs
 * FlashTask by hand for each level.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

public class FeedbackTest extends AppTest {

    static int flashColour(MetronomeActivity main) {
        return ((ColorDrawable) main.findViewById(R.id.flasher).getBackground()).getColor();
    }

    @Test
    public void beatsVibrateAndFlash() throws Exception {
        MetronomeActivity main = startMain();
        // Flash on at level 3, which the table in the last test maps to 0x88888888.
        TickManager.GetInstance().SetFlashActive(1);
        TickManager.GetInstance().SetFlashMode(3);
        ShadowVibrator vibrator = shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE));
        // While the loop plays, the dim layer shows, the flasher has the level-3 colour and the
        // vibrator has run for 50 ms; the second click on start stops the loop.
        TickTest.record(() -> click(main, R.id.startButton), () -> {
            idle();
            assertEquals(View.VISIBLE, main.findViewById(R.id.flasherDim).getVisibility());
            assertEquals(0x88888888, flashColour(main));
            assertEquals(50, vibrator.getMilliseconds());
            click(main, R.id.startButton);
        }, 6);
        // Stopping the loop hides the dimming layer again.
        assertEquals(View.GONE, main.findViewById(R.id.flasherDim).getVisibility());
    }

    @Test
    public void onlySteadyBeatsVibrateAfterTheShift() throws Exception {
        // The host's own pendulum animations move its clock on; the shift is timed on that clock.
        ShadowView.setUseRealViewAnimations(true);
        try {
            MetronomeActivity main = startMain();
            ShadowVibrator vibrator = shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE));
            // Vibration stays in mode 0 during the real start; the loop is then switched off with
            // SetActiv(false) and given 200 ms before the handler is driven by hand.
            TickManager.GetInstance().SetVibroMode(0);
            main.findViewById(R.id.startButton).performClick();
            TickManager.GetInstance().SetActiv(false);
            Thread.sleep(200);
            idle();

            TickManager.GetInstance().SetVibroMode(1);
            // The first swing after start does not vibrate.
            main.kierunekSticka = 0;
            main.feedbackHandle.handleMessage(new Message());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(0, vibrator.getMilliseconds());
            // A steady beat vibrates 50 ms once the shift, 100 ms as the settings show it, has passed.
            main.feedbackHandle.handleMessage(new Message());
            // 90 ms falls short of the 100 ms shift and the next 20 ms passes it, so the 50 ms
            // vibration shows only after the second wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90));
            assertEquals(0, vibrator.getMilliseconds());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertEquals(50, vibrator.getMilliseconds());
            // The screen still shows ticking: start and stop leave it stopped.
            startAndStop(main);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    @Test
    public void flashColourFollowsTheLevel() {
        MetronomeActivity main = startMain();
        TickManager.GetInstance().SetFlashActive(1);
        int[] colours = new int[12];
        for (int level = 0; level < 12; level++) {
            TickManager.GetInstance().SetFlashMode(level);
            // Each level gets a fresh FlashTask, and the colour is read straight after execute.
            main.new FlashTask().execute();
            colours[level] = flashColour(main);
        }
        // Levels 0 to 10 go from a faint grey to white; any other keeps the last colour.
        assertArrayEquals(new int[]{0x55555555, 0x66666666, 0x77777777, 0x88888888, 0x99999999, 0xaaaaaaaa,
                0xbbbbbbbb, 0xcccccccc, 0xdddddddd, 0xeeeeeeee, 0xffffffff, 0xffffffff}, colours);
        // With the flash off, no flash and no dimming.
        TickManager.GetInstance().SetFlashActive(0);
        // The flasher is hidden by hand first, so the asserts show that a run with the flash off
        // leaves it hidden and the dim layer gone.
        main.findViewById(R.id.flasher).setVisibility(View.GONE);
        main.new FlashTask().execute();
        assertEquals(View.GONE, main.findViewById(R.id.flasherDim).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.flasher).getVisibility());
    }
}
