/*
 * Checks every way the main screen sets the tempo: the plus and minus buttons, holding plus, the
 * seek bar, tapping, and touching the pendulum stick. It also checks the tempo name shown with
 * each value. The test moves main-looper time, or real time where taps are timed, and reads
 * results from the screen texts or from the TickManager singleton.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A fixed screen size keeps the measured stick height, and with it the touch position, the same on
 * each run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TempoTest extends AppTest {

    /**
     * Builds a touch at x 5 and the given y, with down and event times set to now.
     */
    static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
    }

    @Test
    public void buttonsSeekBarTapAndStickSetTheTempo() throws Exception {
        MetronomeActivity main = startMain();
        click(main, R.id.TempoPlus);
        assertEquals("61", text(main, R.id.TempoValue));
        click(main, R.id.TempoMinus);
        click(main, R.id.TempoMinus);
        assertEquals("59", text(main, R.id.TempoValue));
        assertEquals("Largo", text(main, R.id.TempoDescription));

        // Held for a second, + repeats every 100 ms.
        View plus = main.findViewById(R.id.TempoPlus);
        plus.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        // Moves looper time forward by 1050 ms while the button is down; from 59 the held plus
        // ends at 69, named Adagio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
        plus.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
        idle();
        assertEquals(69, TickManager.GetInstance().GetTempo());
        assertEquals("Adagio", text(main, R.id.TempoDescription));

        SeekBar seekBar = main.findViewById(R.id.TempoSeekBar);
        // Progress 100 maps to 120 bpm; progress 220 gives 208, the top of the 36 to 208 range.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
        assertEquals("120", text(main, R.id.TempoValue));
        assertEquals("Moderato", text(main, R.id.TempoDescription));
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 220, true);
        assertEquals("208", text(main, R.id.TempoValue));
        assertEquals("Prestissimo", text(main, R.id.TempoDescription));

        // Two taps 500 ms apart give about 120 bpm; a single tap changes nothing.
        click(main, R.id.TempoTap);
        assertEquals(208, TickManager.GetInstance().GetTempo());
        // A real sleep, since taps are timed by the clock; the range 90 to 120 allows the gap to
        // run over 500 ms.
        Thread.sleep(500);
        click(main, R.id.TempoTap);
        int tapped = TickManager.GetInstance().GetTempo();
        assertTrue("tapped " + tapped, tapped >= 90 && tapped <= 120);

        // While stopped, a touch halfway down the stick sets 126 bpm.
        main.onWindowFocusChanged(true);
        View stick = main.findViewById(R.id.stickAll);
        // The stick's height is the body image's measured height times WYSOKOSC_STICKA; touching
        // at half of it gives 126, Allegro moderato.
        float stickHeight = main.findViewById(R.id.korpusImageView).getMeasuredHeight() * MetronomeActivity.WYSOKOSC_STICKA;
        stick.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, stickHeight / 2));
        assertEquals(126, TickManager.GetInstance().GetTempo());
        assertEquals("Allegro moderato", text(main, R.id.TempoDescription));
        // A touch at twice the stick's height, below its end, gives the top tempo, 208.
        stick.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, stickHeight * 2));
        assertEquals(208, TickManager.GetInstance().GetTempo());
    }
}
