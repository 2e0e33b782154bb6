/*
 * Checks the main screen's sound controls. The instrument button cycles through the sound packs,
 * the accent toggle changes which sound opens the bar, and the volume bar's value is stored in
 * preferences, passed to TickManager and shown again by a new screen.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.SeekBar;

import org.junit.Test;

import java.util.List;

public class SoundControlsTest extends AppTest {

    @Test
    public void instrumentAccentAndVolumeControls() throws Exception {
        MetronomeActivity main = startMain();
        // Five reads across four clicks show the packs cycling, with the fifth wrapping back to
        // Beep.
        String[] shown = new String[5];
        shown[0] = text(main, R.id.TextSoundPack);
        for (int i = 1; i < 5; i++) {
            click(main, R.id.buttonInstrument);
            shown[i] = text(main, R.id.TextSoundPack);
        }
        assertArrayEquals(new String[]{"Beep", "Classic", "Cowbell", "Wood", "Beep"}, shown);

        // With the accent off the bar starts on a plain group beat.
        click(main, R.id.ToggleButtonAccent);
        assertEquals(0, TickManager.GetInstance().GetAccentMode());
        // Six chunks alternate tick slot and silence, so indices 0, 2 and 4 are the first three
        // beats.
        List<byte[]> chunks = TickTest.record(() -> click(main, R.id.startButton), () -> click(main, R.id.startButton), 6);
        assertArrayEquals(new int[]{0, 3, 2}, new int[]{TickTest.kind(main.getResources(), chunks.get(0)),
                TickTest.kind(main.getResources(), chunks.get(2)), TickTest.kind(main.getResources(), chunks.get(4))});

        SeekBar volume = main.findViewById(R.id.seekBarVolume);
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 80, true);
        assertEquals(80, PreferenceManager.getDefaultSharedPreferences(main).getInt("sound_volume", 0));
        assertEquals(80, TickManager.GetInstance().GetVolume());
        // A new screen shows the kept volume.
        assertEquals(80, ((SeekBar) startMain().findViewById(R.id.seekBarVolume)).getProgress());
    }
}
