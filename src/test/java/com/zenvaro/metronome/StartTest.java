/*
 * Checks that the launcher screen starts the main screen and finishes itself, and that the main
 * screen opens with the default tempo, metre, sound pack and volume. The started intent is taken
 * from the splash screen's shadow and passed on to build the main screen, so that screen starts as
 * the launcher would start it.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void launcherHandsOverToTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MetronomeActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen must finish as well as start the next screen.
        assertTrue(splash.isFinishing());

        MetronomeActivity main = Robolectric.buildActivity(MetronomeActivity.class, next).setup().get();
        Spinner upper = main.findViewById(R.id.spinnerMetrumUpper);
        Spinner lower = main.findViewById(R.id.spinnerMetrumLower);
        String metre = upper.getSelectedItem() + "/" + lower.getSelectedItem();
        int volume = ((SeekBar) main.findViewById(R.id.seekBarVolume)).getProgress();
        // Prints a one-line summary of the started screen before the values are asserted.
        System.out.println("MetronomeActivity is running: " + text(main, R.id.TempoValue) + " bpm ("
                + text(main, R.id.TempoDescription) + "), metre " + metre + ", sound pack "
                + text(main, R.id.TextSoundPack) + ", volume " + volume);

        // Defaults: 60 bpm named Largo, metre 2/4 read from both spinners, the Beep pack and
        // volume 50.
        assertEquals("60", text(main, R.id.TempoValue));
        assertEquals("Largo", text(main, R.id.TempoDescription));
        assertEquals("2/4", metre);
        assertEquals("Beep", text(main, R.id.TextSoundPack));
        assertEquals(50, volume);
    }
}
