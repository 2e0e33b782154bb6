package com.zenvaro.metronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TickTest extends AppTest {

    /**
     * Runs start, collects the first chunks the tick loop writes, then runs stop. The host's
     * AudioTrack does not block, so the loop is slowed down once there are enough.
     */
    static List<byte[]> record(Runnable start, Runnable stop, int chunks) throws InterruptedException {
        List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            if (written.size() < chunks) {
                written.add(data.clone());
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            start.run();
            long until = System.currentTimeMillis() + 10000;
            while (written.size() < chunks && System.currentTimeMillis() < until) Thread.sleep(5);
            stop.run();
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        return written;
    }

    /**
     * The kind of beat (1 accent, 2 first of a group, 3 other, 4 subdivision) whose sound, in the
     * pack the main screen names, the tick chunk starts with; 0 for silence.
     */
    static int kind(Resources resources, byte[] chunk) throws IOException {
        int[][] packs = {{R.raw.beep1d, R.raw.beep2d, R.raw.beep3d, R.raw.beep4d},
                {R.raw.classic1d, R.raw.classic2d, R.raw.classic3d, R.raw.classic4d},
                {R.raw.cowbell1d, R.raw.cowbell2d, R.raw.cowbell3d, R.raw.cowbell4d},
                {R.raw.wood1d, R.raw.wood2d, R.raw.wood3d, R.raw.wood4d}};
        if (Arrays.equals(new byte[chunk.length], chunk)) return 0;
        int[] pack = packs[TickManager.GetInstance().GetInstrument()];
        for (int k = 0; k < 4; k++) {
            try (InputStream in = resources.openRawResource(pack[k])) {
                byte[] sound = in.readAllBytes();
                int n = Math.min(sound.length, chunk.length);
                if (Arrays.equals(Arrays.copyOf(sound, n), Arrays.copyOf(chunk, n))) return k + 1;
            }
        }
        return -1;
    }

    @Test
    public void startButtonTicksUntilPressedAgain() throws Exception {
        MetronomeActivity main = startMain();
        ImageView start = main.findViewById(R.id.startButton);
        List<byte[]> chunks = record(() -> click(main, R.id.startButton), () -> {
            idle();
            assertTrue(TickManager.GetInstance().IsActive());
            assertEquals(R.drawable.stop_back, shadowOf(start.getDrawable()).getCreatedFromResId());
            assertFalse(text(main, R.id.measureCurrent).isEmpty());
            assertFalse(text(main, R.id.measureBeat).isEmpty());
            assertFalse(shadowOf((android.view.View) main.findViewById(R.id.stickAll)).getAnimations().isEmpty());
            click(main, R.id.startButton);
        }, 6);
        assertFalse(TickManager.GetInstance().IsActive());
        assertEquals(R.drawable.start_back, shadowOf(start.getDrawable()).getCreatedFromResId());
        // 60 bpm: a 0.1 s tick slot (8820 bytes) and 0.9 s of silence (79380 bytes) a beat.
        for (int i = 0; i < 6; i++) assertEquals(i % 2 == 0 ? 8820 : 79380, chunks.get(i).length);
        // The bar {2} with the accent on: the first slot is silent, then the other beat, the accent.
        assertArrayEquals(new int[]{0, 3, 1},
                new int[]{kind(main.getResources(), chunks.get(0)), kind(main.getResources(), chunks.get(2)), kind(main.getResources(), chunks.get(4))});
    }

    @Test
    public void barSplitAndSubdivisionShapeTheBeatPattern() throws Exception {
        MetronomeActivity main = startMain();
        TickManager tickManager = TickManager.GetInstance();
        tickManager.SetAccentMode(1);
        tickManager.SetBarSplit(new int[]{3, 2});
        tickManager.SetSubdivision(1);
        List<byte[]> chunks = record(tickManager::start, () -> tickManager.SetActiv(false), 24);
        int[] kinds = new int[12];
        for (int i = 0; i < 12; i++) {
            assertEquals(4410, chunks.get(2 * i).length);
            assertEquals(39690, chunks.get(2 * i + 1).length);
            kinds[i] = kind(main.getResources(), chunks.get(2 * i));
        }
        // Two slots a beat; groups of 3 and 2 beats, the accent on the bar's first beat (here the
        // silent first slot, and again after ten slots).
        assertArrayEquals(new int[]{0, 4, 3, 4, 3, 4, 2, 4, 3, 4, 1, 4}, kinds);
    }

    @Test
    public void tempoIsKeptWithin36And208() {
        TickManager tickManager = TickManager.GetInstance();
        tickManager.SetTempoBpm(250);
        assertEquals(208, tickManager.GetTempo());
        tickManager.SetTempoBpm(10);
        assertEquals(36, tickManager.GetTempo());
        tickManager.SetTempoDelay(500);
        assertEquals(120, tickManager.GetTempo());
    }
}
