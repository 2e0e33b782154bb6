/*
 * Shows the metronome settings screen. It fills checkboxes, seekbars and a spinner from the
 * TickManager singleton, and saves each user change both to TickManager and as a key/value Setting
 * through SettingDS, with the shared MainDS opened just around that write. The vibration shift is
 * the exception and is kept in the default SharedPreferences under "vibra_move". The redraw flag
 * and the listenersToFire counter stop the values filled in by setValues from being saved back as
 * user edits. The modified flag lets onStop show a toast when something was saved.
 */
package com.zenvaro.metronome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.DataSource.SettingDS;
import com.zenvaro.metronome.Model.Setting;

public class PreferencesActivity extends Activity {
	// DB related fields
	MainDS ds;
	/**
	 * Set to true by every listener that stores a change, and read only in onStop.
	 */
	Boolean modified = false;
	/**
	 * While this is true the listeners return at once, so the setChecked, setProgress and
	 * setSelection calls in setValues do not write back the values they have just read.
	 */
	Boolean redraw = true;
	// Spinner reacts on initialization so we need to keep it from loading db for the first time
	int listenersToFire = 1;
	
	/**
	 * Listeners are attached once here and the widget values are filled in later by onResume, so
	 * init must run before setValues attaches nothing twice.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		listenersToFire = 1;
		redraw = true;
		init();
	}
	
	@Override
	protected void onResume() {
		// ds is fetched again on every resume, and the listeners use this reference when they
		// save.
		ds = MainDS.GetInstance(this);
		redraw = true;
		// Reset on every resume because the setSelection call in setValues produces one more
		// selection callback, which can arrive after redraw is already false; the counter swallows
		// that one call.
		listenersToFire = 1;
		setValues();
		super.onResume();
		redraw = false;
	}
	
	@Override
	protected void onStop(){
		if(modified)
			Toast.makeText(this, R.string.toast_setting_saved, Toast.LENGTH_LONG).show();
		super.onStop();
		// Finishing on stop means that leaving the screen destroys it, and opening it again goes
		// through onCreate and init again.
		finish();
	}
	
	private void init() {
		final PreferencesActivity activity = this;
		// Set listeners that store changed settings
		((CheckBox)findViewById(R.id.preferences_accent)).setOnCheckedChangeListener(
			(buttonView,isChecked)->{
				if(redraw) 
					 return;
				// TickManager is updated before the database, so the running metronome uses the
				// new accent mode even if the write that follows is slow.
				TickManager.GetInstance().SetAccentMode(isChecked ? 1 : 0);
				// Every listener here follows the same steps: open the shared MainDS, call the
				// static SettingDS.update with one keyed Setting, then close.
				activity.ds.open();
				Setting s = new Setting();
				s.SetKey("accent");
				s.SetValue(isChecked ? "1" : "0");
				SettingDS.update(s);
				activity.modified = true;
				activity.ds.close();
			}
		);
		
		((CheckBox)findViewById(R.id.vibrateCheckBox)).setOnCheckedChangeListener(
			(buttonView,isChecked)->{
				if(redraw) 
					 return;
				TickManager.GetInstance().SetVibroMode(isChecked ? 1 : 0);
				activity.ds.open();
				Setting s = new Setting();
				s.SetKey("vibro");
				s.SetValue(isChecked ? "1" : "0");
				SettingDS.update(s);
				activity.modified = true;
				activity.ds.close();
			}
		);
		
		((CheckBox)findViewById(R.id.preferences_flash)).setOnCheckedChangeListener(
			(buttonView,isChecked)->{
				if(redraw) 
					 return;
				if(isChecked)
					TickManager.GetInstance().SetFlashActive(1);
				else
					TickManager.GetInstance().SetFlashActive(0);
				activity.modified = true;
				activity.ds.open();
				Setting s = new Setting();
				s.SetKey("flash");
				// The on/off state is stored, which TickManager reads back under "flash".
				s.SetValue(""+TickManager.GetInstance().GetFlashActive());
				SettingDS.update(s);
				activity.ds.close();
			});
		
			((SeekBar)findViewById(R.id.preferences_flash_power)).setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener(){
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only drags by the user are stored; progress set by setValues arrives
						// with fromUser false, so the redraw check is a second guard.
						if(fromUser){
							if(redraw) {
								 return;
							}
							TickManager.GetInstance().SetFlashMode(progress);
							activity.modified = true;
							activity.ds.open();
							Setting s = new Setting();
							s.SetKey("flashLevel");
							// The stored value is read back from TickManager after SetFlashMode,
							// so the saved value is whatever TickManager kept, not the raw
							// progress.
							s.SetValue(""+TickManager.GetInstance().GetFlashMode());
							SettingDS.update(s);
							activity.ds.close();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
			});
		
			// The vibration shift is read here once in init, not in setValues, so it is not
			// refreshed on resume.
			final SharedPreferences app_settings = PreferenceManager.getDefaultSharedPreferences(this);
			((TextView)findViewById(R.id.preferences_vibra_text)).setText(getString(R.string.main_shift_vibro)+": "+app_settings.getInt("vibra_move",Const.VIBRA_MOVE_DEFAULT)+" ms");
			
			((SeekBar)findViewById(R.id.preferences_vibration)).setMax(200);
			((SeekBar)findViewById(R.id.preferences_vibration)).setProgress(app_settings.getInt("vibra_move",Const.VIBRA_MOVE_DEFAULT));
			((SeekBar)findViewById(R.id.preferences_vibration)).setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener(){
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// There is no redraw check here because only fromUser changes are
							// written, and the setProgress above runs before this listener is
							// attached.
							if(fromUser){
								 SharedPreferences.Editor editor = app_settings.edit();
								 editor.putInt("vibra_move",progress);
								 // commit writes to disk before it returns.
								 editor.commit();
								 activity.modified = true;
								 ((TextView)findViewById(R.id.preferences_vibra_text)).setText(getString(R.string.main_shift_vibro)+": "+progress+" ms");
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {}
				});

			// Four packs: the spinner position 0 to 3 is passed directly to SetInstrument, and
			// setValues selects GetInstrument() back at the same position.
			String[] items = new String[] {
					getText(R.string.soundPack_1).toString(), 
					getText(R.string.soundPack_2).toString(), 
					getText(R.string.soundPack_3).toString(),
					getText(R.string.soundPack_4).toString()};
			((Spinner)findViewById(R.id.preferences_instrument_pack)).setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item,items));
			((Spinner)findViewById(R.id.preferences_instrument_pack)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(redraw) 
						 return;
					
					// Example: onResume sets the counter to 1, the deferred callback from
					// setSelection lowers it to 0 and returns, and the next pick by the user is
					// saved.
					if(listenersToFire > 0){
						listenersToFire--;
						return;
					}
					TickManager.GetInstance().SetInstrument(position);
					activity.modified = true;
					activity.ds.open();
					Setting s = new Setting();
					s.SetKey("instrument");
					s.SetValue(""+TickManager.GetInstance().GetInstrument());
					SettingDS.update(s);
					activity.ds.close();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
	}

	/**
	 * Copies TickManager's current values into the widgets. A mode greater than 0 counts as
	 * checked, and redraw is held true for the whole copy.
	 */
	private void setValues(){
		redraw = true;
		((CheckBox)findViewById(R.id.preferences_accent)).setChecked(TickManager.GetInstance().GetAccentMode() > 0);
		((CheckBox)findViewById(R.id.vibrateCheckBox)).setChecked(TickManager.GetInstance().GetVibroMode() > 0);
		((CheckBox)findViewById(R.id.preferences_flash)).setChecked(TickManager.GetInstance().GetFlashActive() > 0);
		((SeekBar)findViewById(R.id.preferences_flash_power)).setProgress(TickManager.GetInstance().GetFlashMode());
		((Spinner)findViewById(R.id.preferences_instrument_pack)).setSelection(TickManager.GetInstance().GetInstrument());
		redraw = false;
	}
}
