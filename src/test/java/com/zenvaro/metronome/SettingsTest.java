/*
 * Checks that settings changed on the preferences screen reach default shared preferences as each
 * control changes. It also checks that a saved toast appears only once the screen is paused and
 * stopped, and that a newly built TickManager reads the stored values back. The test opens the
 * screen from the main menu and drives its controls through their listeners. It then disposes the
 * TickManager singleton, so the next GetInstance call must build its state from what was stored.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    @Test
    public void settingsComeBackAtTheNextStart() {
        MetronomeActivity main = startMain();
        click(main, R.id.main_menu_about);
        // The about menu item is expected to start PreferencesActivity; the intent taken from the
        // main screen's shadow is handed to the built activity, so any extras it carries reach the
        // screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
        PreferencesActivity settings = controller.get();
        idle();

        SeekBar shift = settings.findViewById(R.id.preferences_vibration);
        // With nothing stored yet, the vibration shift starts at 100.
        assertEquals(100, shift.getProgress());
        // Calling the listener with fromUser true mimics a user drag rather than a programmatic
        // progress change.
        shadowOf(shift).getOnSeekBarChangeListener().onProgressChanged(shift, 150, true);
        assertTrue(settings.modified);
        assertEquals("Vibration shift: 150 ms", text(settings, R.id.preferences_vibra_text));
        // The 150 is already under "vibra_move" while the screen is still open, so this value is
        // written on change, not on closing.
        assertEquals(150, PreferenceManager.getDefaultSharedPreferences(settings).getInt("vibra_move", 0));

        ((CheckBox) settings.findViewById(R.id.vibrateCheckBox)).setChecked(false);
        SeekBar level = settings.findViewById(R.id.preferences_flash_power);
        shadowOf(level).getOnSeekBarChangeListener().onProgressChanged(level, 7, true);
        // Ticked and unticked again: the flash stays off whatever the level.
        ((CheckBox) settings.findViewById(R.id.preferences_flash)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.preferences_flash)).setChecked(false);
        ((Spinner) settings.findViewById(R.id.preferences_instrument_pack)).setSelection(2);
        idle();

        // No toast is expected before closing; the saved toast must come from pause and stop.
        assertNull(ShadowToast.getTextOfLatestToast());
        controller.pause().stop();
        assertEquals(settings.getString(R.string.toast_setting_saved), ShadowToast.getTextOfLatestToast());

        // After dispose, the next instance has to load from preferences: vibration unticked gives
        // 0, accent untouched stays 1, flash unticked gives 0 while its level 7 is kept, and
        // spinner position 2 gives instrument 2.
        TickManager.GetInstance().dispose();
        TickManager next = TickManager.GetInstance();
        assertEquals(0, next.GetVibroMode());
        assertEquals(1, next.GetAccentMode());
        assertEquals(0, next.GetFlashActive());
        assertEquals(7, next.GetFlashMode());
        assertEquals(2, next.GetInstrument());
    }
}
