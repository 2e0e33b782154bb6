/*
 * Checks the metre controls of the main screen through their spinners, and checks that the tick
 * loop survives bar changes while it runs. pick touches a spinner before setting its selection, as
 * a user would. Bar length, note value and subdivision are read back from TickManager after each
 * pick.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class MetreTest extends AppTest {

    static void pick(MetronomeActivity main, int id, int position) {
        Spinner spinner = main.findViewById(id);
        spinner.dispatchTouchEvent(TempoTest.touch(MotionEvent.ACTION_DOWN, 5));
        spinner.setSelection(position);
        idle();
    }

    @Test
    public void spinnersSetBarNoteAndSubdivision() {
        MetronomeActivity main = startMain();
        idle();
        pick(main, R.id.spinnerMetrumUpper, 6);
        // Position 6 of the upper spinner is a bar of 7, and the new length resets the split to
        // one group of that length.
        assertEquals(7, TickManager.GetInstance().GetMetrumLength());
        assertArrayEquals(new int[]{7}, TickManager.GetInstance().GetBarSplit());

        pick(main, R.id.spinnerMetrumLower, 3);
        // Position 3 of the lower spinner is the eighth note.
        assertEquals(8, TickManager.GetInstance().GetMetrumNote());
        Spinner subdivision = main.findViewById(R.id.SubdivisionSpinner);
        // An eighth note offers none, 2, 3 and 4 notes a beat.
        assertEquals(4, subdivision.getCount());

        // The first press keeps it open, though the spinner's first layout reports position 0.
        click(main, R.id.SubdivisionButton);
        assertEquals(View.VISIBLE, subdivision.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.SubdivisionButton).getVisibility());
        subdivision.setSelection(2);
        idle();
        assertEquals(2, TickManager.GetInstance().GetSubdivision());
        assertEquals(4, TickManager.GetInstance().GetNote());

        // Picking no subdivision folds the spinner back into the button.
        subdivision.setSelection(0);
        idle();
        assertEquals(0, TickManager.GetInstance().GetSubdivision());
        assertEquals(View.VISIBLE, main.findViewById(R.id.SubdivisionButton).getVisibility());

        // A new note value drops the subdivision, and a quarter offers six.
        subdivision.setSelection(1);
        idle();
        // Position 2 of the lower spinner is the sixteenth.
        pick(main, R.id.spinnerMetrumLower, 2);
        assertEquals(16, TickManager.GetInstance().GetMetrumNote());
        assertEquals(0, TickManager.GetInstance().GetSubdivision());
        assertEquals(6, subdivision.getCount());
    }

    @Test
    public void aShorterBarWhileTickingKeepsTheLoopRunning() {
        startMain();
        TickManager tickManager = TickManager.GetInstance();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on the loop thread would not fail the test by itself, so a default handler
        // records it; the old handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure.set(e));
        try {
            tickManager.start();
            long until = System.currentTimeMillis() + 2000;
            for (int i = 0; System.currentTimeMillis() < until && failure.get() == null; i++) {
                // For up to two seconds the split flips between twelve beats and one, so the bar
                // keeps changing under the running loop.
                tickManager.SetBarSplit(i % 2 == 0 ? new int[]{4, 4, 4} : new int[]{1});
            }
            tickManager.SetActiv(false);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No recorded failure means the loop survived every change.
        assertNull(failure.get());
    }
}
