/*
 * Runs the main metronome screen. It links the tempo, metre, subdivision, sound and volume
 * controls to the shared TickManager singleton, animates a swinging stick and an optional screen
 * flash on each beat, and hosts a slide-up settings panel and a pager fragment. Beat messages
 * arrive on feedbackHandle, which picks the next rotation from the stored swing direction and the
 * stopped flag. Controls write into TickManager and then call the refresh methods, which read
 * TickManager back into the widgets. Those refreshes call setSelection on spinners, so the redraw
 * flag and the listenersToFire countdown stop code-driven selections from being taken as user
 * choices.
 */
package com.zenvaro.metronome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenvaro.metronome.DataSource.MainDS;
import com.zenvaro.metronome.PlayList.PlaylistLoadActivity;
import com.zenvaro.metronome.PlayList.PlaylistSelectForEditActivity;
import com.zenvaro.metronome.ViewPager.ViewPagerFragment;

import java.io.File;
import java.util.Calendar;

import pl.netigen.netigenapi.BaseBannerActivity;
import pl.netigen.netigenapi.Utils;

/**
 * The static fields (stopped, pozycjaStick, _instance) live as long as the process, not the
 * instance. A recreated activity therefore sees the play state and last stick-head position left
 * by the previous one.
 */
public class MetronomeActivity extends BaseBannerActivity {
    /**
     * Width-to-height ratio for the start and tempo buttons: setUpScreen makes the start button
     * 0.13 × 1.55 ≈ 0.20 of the body height wide and 0.13 of it tall.
     */
    public static final float STOSUNEK_BUTTONA = 1.55f;
    /**
     * Start button height as a fraction of the measured body height; the tempo buttons use half of
     * it for width and 1/1.7 of it for height.
     */
    public static final float ROZMIAR_BUTTONA = 0.13f;
    /**
     * Start button bottom margin as a fraction of the body width, not its height.
     */
    public static final float MARGINES_BUTTONA = 0.17f;
    /**
     * Stick image length as a fraction of body height. It is also the pivot's vertical offset in
     * the rotations and the scale of the tempo-to-head-position mapping.
     */
    public static final float WYSOKOSC_STICKA = 0.47f;
    /**
     * Bottom margin of the stick container as a fraction of body height; setUpScreen subtracts the
     * head height from it.
     */
    public static final float MARGINES_DOLNY_STICKA = 0.29f;
    /**
     * Tempo digits get body width × 0.06 as text size, and the tempo label gets half of that.
     */
    public static final float TEMPO_TEXT_SIZE = 0.06f;
    /**
     * Milliseconds that textVisibility waits before hiding the tempo readout and the plus and
     * minus buttons.
     */
    public static final int CZAS_WYSWIETLENIA_TEKSTU_TEMPA = 2000;
    /**
     * Id of the notification that onStop posts while ticking; onResume and the stopped branch of
     * onStop cancel it.
     */
    public static final int NOTIFICATION_EX = 1;
    private static boolean adViewClicked;
    private static boolean adViewOpened;
    static MetronomeActivity _instance;
    private static boolean interstitialShowed;
    /**
     * Starts true, so the first layout puts the stick head at its rest offset. The start button,
     * the stick touch listener and feedbackHandle all read or write it.
     */
    private static boolean stopped = true;
    /**
     * Top margin in pixels of the stick head, taken from the last stick touch and clamped to 1 …
     * 0.95 × stick height. setUpScreen reuses it when it rebuilds the screen while playing.
     */
    static int pozycjaStick;
    File file;
    private FragmentTransaction fragmentTransaction;
    Handler hideTextHandler;
    ImageView korpus;
    RotateAnimation rotation;
    RelativeLayout stick;
    RotateAnimation stickMove;
    private boolean interstitialOpened;
    private RelativeLayout mainLayoutView;
    private NotificationManager notificationManager;
    private boolean screenSetUp;
    private boolean shouldBeClosed;
    private ImageView startButton;
    private TextView tempoTextview;
    private ViewPagerFragment viewPagerFragment;
    /**
     * Swing amplitude in degrees. feedbackHandle recomputes it from the tempo on every beat, so
     * the initial 50 applies only before the first beat.
     */
    int wychylenie = 50;
    /**
     * Direction of the next swing. 0 asks for the opening swing from upright; +1 or -1 is the sign
     * of the swing's end angle, flipped after each beat.
     */
    int kierunekSticka = 1;
    int screenWidth;
    int screenHeight;

    /**
     * True while the code itself is updating widgets; the spinner listeners ignore selections
     * while it is set.
     */
    Boolean redraw = true;
    /**
     * Number of upcoming spinner selection callbacks to ignore as code-driven. onCreate and
     * onResume set it to 4, and a touch on a spinner sets it to 0 so the user's next choice is
     * applied.
     */
    int listenersToFire = 4;

    MainDS datasource = null;
    /**
     * Time of the previous tap on the tempo-tap button; null until the first tap.
     */
    Calendar lastTap = null;
    int soundId = 0;
    /**
     * Runs when the slide-out animation ends. The panel stays visible while it slides down and
     * leaves the layout only afterwards.
     */
    Animation.AnimationListener menuListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            findViewById(R.id.settings).setVisibility(View.GONE);
            if (!adViewClicked) Log.d("adViewClicked", "zrobione");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
    /**
     * Any message posted here re-reads TickManager into every widget through refreshDisplayedData.
     */
    Handler playlistRefreshHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshDisplayedData();
        }
    };
    /**
     * Handles one message per beat on the main thread. Amplitude falls with tempo: 40 BPM gives
     * 45°, 120 BPM gives (int)(45 − 80/181 × 25) = 33°, 221 BPM gives 20°. Each swing lasts one
     * beat, 60000/tempo ms, for example 500 ms at 120 BPM.
     */
    @SuppressLint("HandlerLeak")
    Handler feedbackHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            wychylenie = (int) (45 - ((TickManager.GetInstance().GetTempo() - 40f) / 181f) * 25f);
            // efekt marks the opening swing after start and the return swing after stop; neither
            // of them vibrates.
            boolean efekt = false;

            // While running with a set direction, the stick swings from -dir × amp to dir × amp
            // and the direction flips, so consecutive beats swing back and forth.
            if (kierunekSticka != 0 && !stopped) {
                stickMove = getRotateAnimation((int) ((60 * 1000f) / TickManager.GetInstance().GetTempo()), wychylenie, kierunekSticka);
                kierunekSticka *= -1;
            } else if (stopped) {
                stickMove = getEndRotateAnimation((int) ((60 * 1000f) / TickManager.GetInstance().GetTempo()), wychylenie, kierunekSticka);
                efekt = true;
            } else {
                stickMove = getInitRotateAnimation((int) ((60 * 1000f) / TickManager.GetInstance().GetTempo()), wychylenie);
                kierunekSticka = -1;
                efekt = true;
            }
            // Starting a new animation on the stick replaces the one still running from the
            // previous beat.
            stick.startAnimation(stickMove);
            // The flash runs only while the metronome is playing; the return swing after stop does
            // not flash.
            if (!stopped) new FlashTask().execute();
            ((TextView) findViewById(R.id.measureBeat)).setText("" + (TickManager.GetInstance().GetRepeatsCount() + 1));
            ((TextView) findViewById(R.id.measureCurrent)).setText("" + (TickManager.GetInstance().GetCurrentTick()));
            // The measure labels show the repeat count plus one and the current tick, both as
            // plain decimal text.
            findViewById(R.id.measureBeat).invalidate();
            findViewById(R.id.measureCurrent).invalidate();
            // The preference is read on every beat, so a changed vibra_move delay applies at the
            // next beat without a restart.
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(MetronomeActivity.this);
            // Vibrates only if vibro mode is on, the device reports a vibrator, and this is
            // neither the opening nor the closing swing. Exceptions from the vibrator service are
            // caught so that they do not escape the beat handler.
            if (TickManager.GetInstance().GetVibroMode() > 0 && MetronomeActivity.this.isVibro() && !efekt) {
                try {
                    Vibrator vb = (Vibrator) MetronomeApplication.getAppContext().getSystemService(
                            Context.VIBRATOR_SERVICE);
                    int vibraParam = app_preferences.getInt("vibra_move", Const.VIBRA_MOVE_DEFAULT);
                    if (vb != null) {
                        // The buzz is delayed by the "vibra_move" preference in ms (default 100),
                        // and it lasts 50 ms.
                        new Handler().postDelayed(() -> vb.vibrate(50), vibraParam);
                    }
                } catch (Exception e) {

                }
            }
        }
    };
    /**
     * Set in onStart and cleared in onStop. openViewPager and closeViewPagerFragment commit
     * fragment transactions only while it is true.
     */
    private boolean canCommitFragments = true;
    private Handler tempoPlusHandler = new Handler();
    /**
     * Auto-repeat for a held plus button: adds 1 BPM, refreshes the display and schedules itself
     * again 100 ms later, until the touch listener removes it on release or cancel. Holding for
     * one second adds about 10 BPM.
     */
    private Runnable tempoPlusTask = new Runnable() {

        @Override
        public void run() {
            TickManager.GetInstance().SetTempoBpm(TickManager.GetInstance().GetTempo() + 1);
            refreshTempoDisplay();

            tempoPlusHandler.postAtTime(this, SystemClock.uptimeMillis() + 100);
        }
    };
    private Handler tempoMinusHandler = new Handler();
    /**
     * Auto-repeat for a held minus button: takes 1 BPM off every 100 ms until the touch listener
     * removes the callback.
     */
    private Runnable tempoMinusTask = new Runnable() {

        @Override
        public void run() {
            TickManager.GetInstance().SetTempoBpm(TickManager.GetInstance().GetTempo() - 1);
            refreshTempoDisplay();

            tempoMinusHandler.postAtTime(this, SystemClock.uptimeMillis() + 100);
        }
    };
    TextView tempoText = null;
    /**
     * Reference to this activity used inside the lambdas and listeners set up in init.
     */
    private Activity activity;

    /**
     * Returns the activity registered by the lifecycle methods; onPause and onStop set it to null,
     * so callers such as FlashTask must check for null.
     */
    public static MetronomeActivity GetInstance() {
        return _instance;
    }

    /**
     * Deletes the contents of dir depth first and returns how many files and directories were
     * removed; dir itself is kept. A null or non-directory argument returns 0. An exception ends
     * the walk at that level, is logged, and the count reached so far is returned.
     */
    int clearCacheFolder(final File dir) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {

                for (File child : dir.listFiles()) {
                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child);
                    }
                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.delete()) {
                        deletedFiles++;
                    }
                }
            } catch (Exception e) {
                Log.e("CACHE CLEAR", String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }

    /**
     * Toggles the settings panel. Showing makes it visible and slides it up from its own height to
     * 0. Hiding slides it down and lets menuListener set it GONE at the end. Both take 300 ms with
     * an accelerating curve.
     */
    public void menuStateChange() {
        LinearLayout settings = findViewById(R.id.settings);
        TranslateAnimation animation = null;
        if (settings.getVisibility() != View.VISIBLE) {
            settings.setVisibility(View.VISIBLE);
            animation = new TranslateAnimation(0, 0, settings.getHeight(), 0);
        } else {
            animation = new TranslateAnimation(0, 0, 0, settings.getHeight());
            animation.setAnimationListener(menuListener);
        }
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator(1.0f));
        settings.startAnimation(animation);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            menuStateChange();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (hideSettingsIfVisible()) {
                return true;
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (shouldBeClosed) {
                        finish();
                        return super.onKeyDown(keyCode, event);
                    }
                    if (isViewPagerOpened()) {
                        closeViewPagerFragment();
                        return true;
                    }
                    openRating();
                    shouldBeClosed = true;
                    return true;

                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Slides the panel out if it is visible and returns whether it did. Most controls call it
     * first, so using any control closes the menu. It also registers this activity in _instance.
     */
    private Boolean hideSettingsIfVisible() {
        _instance = this;
        LinearLayout settings = findViewById(R.id.settings);
        if (settings.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, settings.getHeight());
            animation.setAnimationListener(menuListener);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateInterpolator(1.0f));
            settings.startAnimation(animation);
            return true;
        }
        return false;
    }

    /**
     * Clears _instance and canCommitFragments first, so FlashTask skips its view updates and no
     * fragment commit runs after stop. If TickManager is still ticking, it posts a notification
     * that reopens this activity. Otherwise it releases the engine, cancels that notification,
     * drops the keep-screen-on flag and empties the cache directory.
     */
    @Override
    protected void onStop() {
        _instance = null;
        canCommitFragments = false;
        redraw = true;
        super.onStop();
        Log.d("BOOT", "OnStop middle");
        if (!interstitialOpened) {
            if (TickManager.GetInstance().IsActive()) {

                String ticker = getString(R.string.app_name);
                long when = System.currentTimeMillis();
                Context context = getApplicationContext();
                CharSequence contentTitle = getString(R.string.notifHeader);
                CharSequence contentText = getString(R.string.notifDescription);
                Intent notificationIntent = new Intent(this, MetronomeActivity.class);
                // Request code 0 and no flags; tapping the notification starts MetronomeActivity.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                Notification notification = new NotificationCompat.Builder(context)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(android.R.drawable.ic_media_play)
                        .setTicker(ticker)
                        .setWhen(when)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .build();

                notificationManager.notify(NOTIFICATION_EX, notification);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                TickManager.GetInstance().dispose();
                notificationManager.cancel(NOTIFICATION_EX);
                File cacheDir = getCacheDir();
                clearCacheFolder(cacheDir);
            }
        }
    }

    /**
     * Reloads the data source, pushes TickManager state into the widgets and restores the stop
     * icon if a beat is still running. It also cancels the notification and TickManager's
     * NOTIFICATION_PHRING. listenersToFire is reset to 4 at the end so that spinner callbacks
     * queued by the refresh are dropped.
     */
    @Override
    protected void onResume() {
        redraw = true;
        Log.d("DB:SUB", "Resume " + TickManager.GetInstance().GetSubdivision() + " " + redraw + " " + listenersToFire);
        datasource = MainDS.GetInstance(MetronomeApplication.getAppContext());

        _instance = this;
        refreshDisplayedData();
        if (!stopped) {
            startButton.setImageResource(R.drawable.stop_back);
        }

        notificationManager = (NotificationManager) MetronomeApplication.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Both notifications are dropped on return, NOTIFICATION_EX and the call one.
        notificationManager.cancel(NOTIFICATION_EX);
        notificationManager.cancel(TickManager.NOTIFICATION_PHRING);
        super.onResume();
        redraw = false;
        listenersToFire = 4;
        Log.d("BOOT", "OnResume Completed");
        hideSettingsIfVisible();
    }

    /**
     * The first focus change runs setUpScreen once, since it reads measured view sizes. Each gain
     * of focus copies the subdivision spinner's position into TickManager and shows the spinner,
     * or the plain button when the subdivision is 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!screenSetUp) {
            setUpScreen();
            screenSetUp = true;
        }
        if (hasFocus) {
            _instance = this;
            redraw = true;
            TickManager.GetInstance().SetSubdivision(((Spinner) findViewById(R.id.SubdivisionSpinner)).getSelectedItemPosition());
            if (TickManager.GetInstance().GetSubdivision() == 0) {
                findViewById(R.id.SubdivisionSpinner).setVisibility(View.GONE);
                findViewById(R.id.SubdivisionButton).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.SubdivisionSpinner).setVisibility(View.VISIBLE);
                findViewById(R.id.SubdivisionButton).setVisibility(View.GONE);
            }
            redraw = false;
            Log.d("DB", "FOC SUBDIV" + ((Spinner) findViewById(R.id.SubdivisionSpinner)).getSelectedItemPosition());
            Log.d("DB:SUB", "FocusWIndow " + TickManager.GetInstance().GetSubdivision() + " " + redraw + " " + listenersToFire);
        }
    }

    @Override
    protected void onRestart() {
        redraw = true;
        _instance = this;
        super.onRestart();
        redraw = false;
        Log.d("BOOT", "OnRestart Completed");
    }

    /**
     * Unregisters the instance and pauses the banner before the base class pauses.
     */
    @Override
    protected void onPause() {
        _instance = null;
        onBannerAdPause();
        super.onPause();
        Log.d("BOOT", "OnPause Completed");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("BOOT", "OnDestroy Completed");
    }


    @Override
    protected void onStart() {
        _instance = this;
        canCommitFragments = true;
        super.onStart();
    }

    /**
     * Container that the base banner activity uses for its ad view.
     */
    @Override
    public RelativeLayout getBannerRelativeLayout() {
        return (RelativeLayout) findViewById(R.id.adsLayout);
    }

    /**
     * Restores the volume from the sound_volume preference (default 50), routes the hardware
     * volume keys to the music stream and wires every control through init. redraw stays true for
     * the whole setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        redraw = true;
        _instance = this;
        activity = this;

        listenersToFire = 4;


        super.onCreate(savedInstanceState);

        mainLayoutView = findViewById(R.id.mainLayoutView);


        tempoText = findViewById(R.id.TempoValue);
        stick = findViewById(R.id.stickAll);
        korpus = findViewById(R.id.korpusImageView);
        startButton = findViewById(R.id.startButton);
        tempoTextview = findViewById(R.id.TempoText);


        datasource = MainDS.GetInstance(MetronomeApplication.getAppContext());

        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        TickManager.GetInstance().SetVolume(app_preferences.getInt("sound_volume", 50));
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        init();
        redraw = false;
        Log.d("BOOT", "OnCreate Completed");
    }

    /**
     * Pushes all TickManager state into the widgets: tempo, instrument, volume, metre,
     * subdivision, accent, vibro, and the song and playlist names. redraw is true only while it
     * runs; spinner callbacks that arrive after it returns are absorbed by the listenersToFire
     * countdown.
     */
    private void refreshDisplayedData() {
        redraw = true;
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        refreshTempoDisplay();
        refreshSoundPackDisplay();
        ((SeekBar) findViewById(R.id.seekBarVolume)).setProgress(app_preferences.getInt("sound_volume", 50));
        ((Spinner) findViewById(R.id.spinnerMetrumUpper)).setSelection(TickManager.GetInstance().GetMetrumLength() - 1);

        refreshSubdivisionDisplay();

        // Inverse of the lower spinner's mapping: note 64 selects position 0, 32 → 1, 16 → 2, 8 →
        // 3, 4 → 4. Any other value leaves the selection unchanged.
        switch (TickManager.GetInstance().GetMetrumNote()) {
            case 64:
                ((Spinner) findViewById(R.id.spinnerMetrumLower)).setSelection(0);
                break;
            case 32:
                ((Spinner) findViewById(R.id.spinnerMetrumLower)).setSelection(1);
                break;
            case 16:
                ((Spinner) findViewById(R.id.spinnerMetrumLower)).setSelection(2);
                break;
            case 8:
                ((Spinner) findViewById(R.id.spinnerMetrumLower)).setSelection(3);
                break;
            case 4:
                ((Spinner) findViewById(R.id.spinnerMetrumLower)).setSelection(4);
                break;
        }
        ((ToggleButton) findViewById(R.id.ToggleButtonAccent)).setChecked(TickManager.GetInstance().GetAccentMode() == 1);
        ((ToggleButton) findViewById(R.id.main_toggle_vibro)).setChecked(TickManager.GetInstance().GetVibroMode() == 1);

        // A null song or playlist blanks its label.
        if (TickManager.GetInstance().GetCurrentSong() != null) {
            ((TextView) findViewById(R.id.songName)).setText(TickManager.GetInstance().GetCurrentSong().GetName());
        } else {
            ((TextView) findViewById(R.id.songName)).setText("");
        }
        if (TickManager.GetInstance().GetCurrentPlaylist() != null) {
            ((TextView) findViewById(R.id.playlistName)).setText(TickManager.GetInstance().GetCurrentPlaylist().toString());
        } else {
            ((TextView) findViewById(R.id.playlistName)).setText("");
        }
        redraw = false;
    }

    /**
     * The instrument index must be 0 to 3, the range that the instrument button cycles through,
     * since it indexes this four-name array.
     */
    private void refreshSoundPackDisplay() {
        String[] instrument = {getString(R.string.beep), getString(R.string.classic), getString(R.string.cowbell), getString(R.string.wood)};
        TextView soundpack = findViewById(R.id.TextSoundPack);
        soundpack.setText(instrument[TickManager.GetInstance().GetInstrument()]);
    }


    /**
     * Wires every control on the screen to TickManager. Each handler closes the settings panel
     * first, writes the new value and then refreshes the affected display.
     */
    private void init() {
        redraw = true;
        findViewById(R.id.startButton).setOnClickListener(v -> {
            // block repeated clicks for one beat
            v.setClickable(false);
            // The lock lasts one beat, 60000/tempo ms: 500 ms at 120 BPM, 1500 ms at 40 BPM.
            long ms = 60000 / TickManager.GetInstance().GetTempo();
            new Handler().postDelayed(() -> {
                v.setClickable(true);
            }, ms);

            hideSettingsIfVisible();
            // Stopping hides the flash overlay, sets stopped and shows the start icon. Starting
            // sets the direction to 0, so the first beat plays the opening swing from upright.
            if (TickManager.GetInstance().IsActive()) {
                TickManager.GetInstance().SetActiv(false);
                activity.findViewById(R.id.flasherDim).setVisibility(View.GONE);
                stopped = true;
                startButton.setImageResource(R.drawable.start_back);
            } else {
                TickManager.GetInstance().start();
                kierunekSticka = 0;
                stopped = false;
                startButton.setImageResource(R.drawable.stop_back);
            }
        });

        // Cycles the instrument 0 → 1 → 2 → 3 → 0 and then redraws everything, including the
        // sound-pack label.
        findViewById(R.id.buttonInstrument).setOnClickListener(v -> {
            hideSettingsIfVisible();
            int x = TickManager.GetInstance().GetInstrument();
            x += 1;
            if (x > 3) x = 0;
            TickManager.GetInstance().SetInstrument(x);
            refreshDisplayedData();
        });

        // Flips the accent mode between 0 and 1; the toggle button changes its own checked state.
        findViewById(R.id.ToggleButtonAccent).setOnClickListener(v -> {
            hideSettingsIfVisible();
            if (TickManager.GetInstance().GetAccentMode() == 0) {
                TickManager.GetInstance().SetAccentMode(1);
            } else {
                TickManager.GetInstance().SetAccentMode(0);
            }
        });

        findViewById(R.id.main_menu_song_save).setOnClickListener(v -> {
            hideSettingsIfVisible();
            Intent i = new Intent(activity, SongSaveActivity.class);
            activity.startActivity(i);
        });
        findViewById(R.id.main_menu_song_load).setOnClickListener(v -> {
            hideSettingsIfVisible();
            Intent i = new Intent(activity, SongLoadActivity.class);
            activity.startActivity(i);
        });
        findViewById(R.id.main_menu_about).setOnClickListener(v -> {
            hideSettingsIfVisible();
            Intent intent = new Intent(activity, PreferencesActivity.class);
            // The preferences screen is handed to the ad manager's full-screen call together with
            // the intent instead of being started directly.
            getAdmobManager().showFullScreenIfAvailable(intent, false);

        });
        findViewById(R.id.main_menu_playlist_load).setOnClickListener(v -> {
            hideSettingsIfVisible();
            Intent i = new Intent(activity, PlaylistLoadActivity.class);
            activity.startActivity(i);
        });
        findViewById(R.id.main_menu_playlist_edit).setOnClickListener(v -> {
            hideSettingsIfVisible();
            Intent i = new Intent(activity, PlaylistSelectForEditActivity.class);
            activity.startActivity(i);
        });
        findViewById(R.id.main_menu_info).setOnClickListener(v -> {
            hideSettingsIfVisible();
            Intent i = new Intent(activity, AboutActivity.class);
            activity.startActivity(i);
        });

        // On API levels above 18 the more-apps button opens the pager on page 1; on older levels
        // it opens the allaps_url link.
        findViewById(R.id.moreApps).setVisibility(View.VISIBLE);
        findViewById(R.id.moreApps).setOnClickListener(v -> {
            hideSettingsIfVisible();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                openMoreApps();

            } else {
                goUrl(R.string.allaps_url);
            }
        });
        // The initial labels are set only when a song or playlist exists; otherwise the layout
        // text stays.
        if (TickManager.GetInstance().GetCurrentSong() != null) {
            ((TextView) findViewById(R.id.songName)).setText(TickManager.GetInstance().GetCurrentSong().GetName());
        }
        if (TickManager.GetInstance().GetCurrentPlaylist() != null) {
            ((TextView) findViewById(R.id.playlistName)).setText(TickManager.GetInstance().GetCurrentPlaylist().toString());
        }

        // Tap tempo: the gap in ms between two taps goes to SetTempoDelay when it is under 5000.
        // For example, taps 500 ms apart pass 500. The first tap, or one after a 5 s pause, only
        // records the time.
        findViewById(R.id.TempoTap).setOnClickListener(v -> {
            hideSettingsIfVisible();
            long czas = 0;
            if (lastTap != null) {
                czas = Calendar.getInstance().getTimeInMillis() - lastTap.getTimeInMillis();
                if (czas < 5000) {
                    TickManager.GetInstance().SetTempoDelay(czas);
                    refreshTempoDisplay();
                }
            }
            lastTap = Calendar.getInstance();
        });
        ((SeekBar) findViewById(R.id.TempoSeekBar)).setMax(220);
        // A single click adds exactly 1 BPM.
        findViewById(R.id.TempoPlus).setOnClickListener(v -> {
            hideSettingsIfVisible();

            TickManager.GetInstance().SetTempoBpm(TickManager.GetInstance().GetTempo() + 1);
            refreshTempoDisplay();
        });
        // Returning false lets the click listener fire as well, so a short press gives +1 and a
        // hold adds repeats starting 100 ms after the press. Every touch also shows the tempo
        // readout and moves the stick head to the current tempo.
        findViewById(R.id.TempoPlus).setOnTouchListener((v, event) -> {
            textVisibility();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    setHeadPosition();

                    tempoPlusHandler.removeCallbacks(tempoPlusTask);
                    tempoPlusHandler.postAtTime(tempoPlusTask, SystemClock.uptimeMillis() + 100);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    tempoPlusHandler.removeCallbacks(tempoPlusTask);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    tempoPlusHandler.removeCallbacks(tempoPlusTask);
                    break;
                }
            }
            return false;
        });
        // Same scheme as the plus button; on release the head is moved again to match the tempo
        // reached after the repeats.
        findViewById(R.id.TempoMinus).setOnTouchListener((v, event) -> {
            textVisibility();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    setHeadPosition();

                    tempoMinusHandler.removeCallbacks(tempoMinusTask);
                    tempoMinusHandler.postAtTime(tempoMinusTask, SystemClock.uptimeMillis() + 100);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    setHeadPosition();
                    tempoMinusHandler.removeCallbacks(tempoMinusTask);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    tempoMinusHandler.removeCallbacks(tempoMinusTask);
                    break;
                }
            }
            return false;
        });

        findViewById(R.id.TempoMinus).setOnClickListener(v -> {
            hideSettingsIfVisible();

            TickManager.GetInstance().SetTempoBpm(TickManager.GetInstance().GetTempo() - 1);
            refreshTempoDisplay();
        });

        ((SeekBar) findViewById(R.id.TempoSeekBar)).setOnSeekBarChangeListener(

                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            Log.d("DATA RESTART", "TEMPO SEEKBAR");
                            hideSettingsIfVisible();
                            // Progress 0 … 220 becomes 20 … 240 BPM. The fromUser check ignores
                            // the setProgress calls made by refreshTempoDisplay.
                            TickManager.GetInstance().SetTempoBpm(20 + progress);
                            refreshTempoDisplay();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        refreshTempoDisplay();


        // Upper metre choices "1" to "21". Position p becomes a bar split of one group of p + 1
        // beats.
        String[] metrums = new String[21];
        for (int i = 0; i < 21; i++) {
            metrums[i] = "" + (i + 1);
        }
        findViewById(R.id.spinnerMetrumUpper).setClickable(true);
        ((Spinner) findViewById(R.id.spinnerMetrumUpper)).setAdapter(new MetrumAdapter((Spinner) findViewById(R.id.spinnerMetrumUpper), MetronomeActivity.this, android.R.layout.simple_spinner_item, metrums));

        // A touch arms the spinner: the countdown goes to 0 and redraw is cleared, so the next
        // selection is applied. Returning false lets the spinner open normally.
        findViewById(R.id.spinnerMetrumUpper).setOnTouchListener((v, event) -> {
            listenersToFire = 0;
            redraw = false;
            return false;
        });
        ((Spinner) findViewById(R.id.spinnerMetrumUpper)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        Log.d("FIRELIST", "SpinnerMetrumUpper " + listenersToFire);
                        // selections fired by the code itself are only counted down
                        if (listenersToFire <= 0 && !redraw) {

                            Log.d("DATA RESTART", "METRUM UPPER");
                            hideSettingsIfVisible();

                            // Position 0 sets the split {1}; position 20 sets {21}.
                            TickManager.GetInstance().SetBarSplit(new int[]{position + 1});
                        } else {
                            listenersToFire--;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        findViewById(R.id.spinnerMetrumLower).setClickable(true);
        ((Spinner) findViewById(R.id.spinnerMetrumLower)).setAdapter(new MetrumAdapter((Spinner) findViewById(R.id.spinnerMetrumLower), MetronomeActivity.this, android.R.layout.simple_spinner_item, new String[]{"1", "2", "4", "8", "16"}));

        findViewById(R.id.spinnerMetrumLower).setOnTouchListener((v, event) -> {
            listenersToFire = 0;
            redraw = false;
            return false;
        });

        ((Spinner) findViewById(R.id.spinnerMetrumLower)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        Log.d("FIRELIST", "SpinnerMetrumLower " + listenersToFire);
                        if (listenersToFire <= 0 && !redraw) {
                            Log.d("DATA RESTART", "METRUM LOWER");
                            hideSettingsIfVisible();

                            // Positions map 0 → 64, 1 → 32, 2 → 16, 3 → 8, 4 → 4, the inverse of
                            // refreshDisplayedData. The sound set is then regenerated and the
                            // subdivision spinner rebuilt, because its choices depend on the note
                            // value.
                            switch (position) {
                                case 0:
                                    TickManager.GetInstance().SetMetrumNote(64);
                                    break;
                                case 1:
                                    TickManager.GetInstance().SetMetrumNote(32);
                                    break;
                                case 2:
                                    TickManager.GetInstance().SetMetrumNote(16);
                                    break;
                                case 3:
                                    TickManager.GetInstance().SetMetrumNote(8);
                                    break;
                                case 4:
                                    TickManager.GetInstance().SetMetrumNote(4);
                                    break;
                            }
                            TickManager.GetInstance().generateSoundsSet();
                            refreshSubdivisionDisplay();
                        } else {
                            listenersToFire--;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        findViewById(R.id.barDivision).setOnClickListener(v -> {
            hideSettingsIfVisible();
            Intent i = new Intent(activity, BarSplitBoxesActivity.class);
            activity.startActivity(i);
        });

        // Swaps the button for the spinner, preselects position 0, arms the listeners and opens
        // the dropdown through performClick, so one tap goes straight to the list.
        findViewById(R.id.SubdivisionButton).setOnClickListener(v -> {
            hideSettingsIfVisible();
            redraw = true;
            activity.findViewById(R.id.SubdivisionSpinner).setVisibility(View.VISIBLE);
            ((Spinner) activity.findViewById(R.id.SubdivisionSpinner)).setSelection(0);
            activity.findViewById(R.id.SubdivisionButton).setVisibility(View.GONE);
            activity.findViewById(R.id.SubdivisionButton).invalidate();
            activity.findViewById(R.id.SubdivisionSpinner).invalidate();
            listenersToFire = 0;
            redraw = false;
            activity.findViewById(R.id.SubdivisionSpinner).performClick();
        });

        // A touch on the visible spinner closes the menu, keeps the spinner shown and arms the
        // listeners. Returning false lets the spinner open its dropdown.
        findViewById(R.id.SubdivisionSpinner).setOnTouchListener((v, event) -> {
            hideSettingsIfVisible();
            redraw = true;
            activity.findViewById(R.id.SubdivisionSpinner).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.SubdivisionButton).setVisibility(View.GONE);
            listenersToFire = 0;
            redraw = false;
            return false;
        });
        ((Spinner) findViewById(R.id.SubdivisionSpinner)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        Log.d("FIRELIST", "Subdivision " + TickManager.GetInstance().GetSubdivision() + ":" + position + " spinner " + listenersToFire + " " + redraw);
                        // A pick equal to the current subdivision changes nothing: the spinner's
                        // first layout after the button shows it reports the position it was set to.
                        if (listenersToFire <= 0 && !redraw && position != TickManager.GetInstance().GetSubdivision()) {

                            Log.d("DATA RESTART", "SUBDIVISION" + ((Spinner) findViewById(R.id.SubdivisionSpinner)).getSelectedItemPosition() + " " + position);
                            // A new subdivision regenerates the sounds. Choosing 0 puts the plain
                            // button back in place of the spinner.
                            TickManager.GetInstance().SetSubdivision(position);
                            TickManager.GetInstance().generateSoundsSet();

                            if (position == 0) {
                                findViewById(R.id.SubdivisionSpinner).setVisibility(View.GONE);
                                findViewById(R.id.SubdivisionButton).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.SubdivisionSpinner).setVisibility(View.VISIBLE);
                                findViewById(R.id.SubdivisionButton).setVisibility(View.GONE);
                            }
                        } else {
                            // Ignored or unchanged selections still count down, so the counter can
                            // drop below zero; any value ≤ 0 counts as armed.
                            listenersToFire--;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


        final SharedPreferences app_settings = PreferenceManager.getDefaultSharedPreferences(this);

        ((SeekBar) findViewById(R.id.seekBarVolume)).setOnSeekBarChangeListener(

                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {

                            Log.d("DATA RESTART", "VOLUME SEEKBAR");
                            hideSettingsIfVisible();
                            // The value is saved with a synchronous commit and then read back into
                            // TickManager, so the engine and the stored preference agree. For
                            // example, progress 70 sets volume 70.
                            SharedPreferences.Editor editor = app_settings.edit();
                            editor.putInt("sound_volume", progress);
                            editor.commit();
                            TickManager.GetInstance().SetVolume(app_settings.getInt("sound_volume", 50));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        ((SeekBar) findViewById(R.id.seekBarVolume)).setProgress(app_settings.getInt("sound_volume", 50));
        _instance = this;
    }

    /**
     * Shows the tempo as text and as slider progress (tempo − 20). It picks one of ten
     * descriptions by upper bound: ≤40, ≤60, ≤66, ≤76, ≤108, ≤120, ≤132, ≤168, ≤200, above. For
     * example, 120 gives tempo6 and 121 gives tempo7.
     */
    private void refreshTempoDisplay() {
        ((TextView) findViewById(R.id.TempoValue)).setText("" + TickManager.GetInstance().GetTempo());
        ((SeekBar) findViewById(R.id.TempoSeekBar)).setProgress(TickManager.GetInstance().GetTempo() - 20);
        if (TickManager.GetInstance().GetTempo() <= 40)
            ((TextView) findViewById(R.id.TempoDescription)).setText(R.string.tempo1);
        else if (TickManager.GetInstance().GetTempo() <= 60)
            ((TextView) findViewById(R.id.TempoDescription)).setText(R.string.tempo2);
        else if (TickManager.GetInstance().GetTempo() <= 66)
            ((TextView) findViewById(R.id.TempoDescription)).setText(R.string.tempo3);
        else if (TickManager.GetInstance().GetTempo() <= 76)
            ((TextView) findViewById(R.id.TempoDescription)).setText(R.string.tempo4);
        else if (TickManager.GetInstance().GetTempo() <= 108)
            ((TextView) findViewById(R.id.TempoDescription)).setText(R.string.tempo5);
        else if (TickManager.GetInstance().GetTempo() <= 120)
            ((TextView) findViewById(R.id.TempoDescription)).setText(R.string.tempo6);
        else if (TickManager.GetInstance().GetTempo() <= 132)
            ((TextView) findViewById(R.id.TempoDescription)).setText(R.string.tempo7);
        else if (TickManager.GetInstance().GetTempo() <= 168)
            ((TextView) findViewById(R.id.TempoDescription)).setText(R.string.tempo8);
        else if (TickManager.GetInstance().GetTempo() <= 200)
            ((TextView) findViewById(R.id.TempoDescription)).setText(R.string.tempo9);
        else ((TextView) findViewById(R.id.TempoDescription)).setText(R.string.tempo10);
    }

    /**
     * Before Honeycomb, a vibrator is assumed present.
     */
    @SuppressLint("NewApi")
    public boolean isVibro() {
        Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return vb.hasVibrator();
        else
            return true;
    }

    /**
     * Replaces the subdivision adapter only when the entry count must change: 2 for note 4, 4 for
     * note 8, 6 for 16, 32 and 64. Going from 16 to 32 keeps the old adapter, which reads the note
     * value again each time it draws rows. It then selects the current subdivision and shows the
     * spinner, or the button when that is 0.
     */
    private void refreshSubdivisionDisplay() {

        Log.d("DB:SUB", "RFS1 " + TickManager.GetInstance().GetSubdivision() + " " + redraw + " " + listenersToFire);
        switch (TickManager.GetInstance().GetMetrumNote()) {
            case 4:
                if (((Spinner) findViewById(R.id.SubdivisionSpinner)).getCount() != 2)
                    ((Spinner) findViewById(R.id.SubdivisionSpinner)).setAdapter(new SubdivisionAdapter(MetronomeActivity.this, R.layout.spinner_subdivison, new String[]{"0", "1"}));
                break;
            case 8:
                if (((Spinner) findViewById(R.id.SubdivisionSpinner)).getCount() != 4)
                    ((Spinner) findViewById(R.id.SubdivisionSpinner)).setAdapter(new SubdivisionAdapter(MetronomeActivity.this, R.layout.spinner_subdivison, new String[]{"0", "1", "2", "3"}));
                break;
            case 16:
                if (((Spinner) findViewById(R.id.SubdivisionSpinner)).getCount() != 6)
                    ((Spinner) findViewById(R.id.SubdivisionSpinner)).setAdapter(new SubdivisionAdapter(MetronomeActivity.this, R.layout.spinner_subdivison, new String[]{"0", "1", "2", "3", "4", "5"}));
                break;
            case 32:
                if (((Spinner) findViewById(R.id.SubdivisionSpinner)).getCount() != 6)
                    ((Spinner) findViewById(R.id.SubdivisionSpinner)).setAdapter(new SubdivisionAdapter(MetronomeActivity.this, R.layout.spinner_subdivison, new String[]{"0", "1", "2", "3", "4", "5"}));
                break;
            case 64:
                if (((Spinner) findViewById(R.id.SubdivisionSpinner)).getCount() != 6)
                    ((Spinner) findViewById(R.id.SubdivisionSpinner)).setAdapter(new SubdivisionAdapter(MetronomeActivity.this, R.layout.spinner_subdivison, new String[]{"0", "1", "2", "3", "4", "5"}));
                break;
        }
        Log.d("DB:SUB", "RFS2 " + TickManager.GetInstance().GetSubdivision() + " " + redraw + " " + listenersToFire);
        ((Spinner) findViewById(R.id.SubdivisionSpinner)).setSelection(TickManager.GetInstance().GetSubdivision());
        if (TickManager.GetInstance().GetSubdivision() == 0) {
            findViewById(R.id.SubdivisionSpinner).setVisibility(View.GONE);
            findViewById(R.id.SubdivisionButton).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SubdivisionSpinner).setVisibility(View.VISIBLE);
            findViewById(R.id.SubdivisionButton).setVisibility(View.GONE);
        }
        Log.d("DB:SUB", "RFS3 " + TickManager.GetInstance().GetSubdivision() + " " + redraw + " " + listenersToFire);
    }

    /**
     * The pivot lies at the stick's horizontal centre and stickHeight pixels below its top, which
     * is the lower end of the stick image placed by setUpScreen. With repeat count 1 the swing
     * plays for two durations unless the next beat's animation replaces it first.
     */
    private RotateAnimation getRotateAnimation(int howLong, float howMuch, int direction) {

        stickMove = new RotateAnimation(
                -1 * direction * howMuch,
                direction * howMuch,
                (stick.getMeasuredWidth()) / 2,
                (int) (screenHeight * WYSOKOSC_STICKA));
        stickMove.setStartOffset(0);
        stickMove.setDuration(howLong);
        stickMove.setRepeatCount(1);

        stickMove.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        return stickMove;
    }

    /**
     * Opening swing from upright (0°) to +howMuch, played once.
     */
    private RotateAnimation getInitRotateAnimation(int howLong, float howMuch) {

        stickMove = new RotateAnimation(
                0,
                howMuch,
                (stick.getMeasuredWidth()) / 2,
                (int) (screenHeight * WYSOKOSC_STICKA));
        stickMove.reset();
        stickMove.setStartOffset(0);
        stickMove.setDuration(howLong);
        stickMove.setRepeatCount(0);


        return stickMove;
    }

    /**
     * Closing swing from -direction × howMuch back to 0°. Since the direction is flipped after
     * each swing, that start angle is where the last swing ended.
     */
    private RotateAnimation getEndRotateAnimation(int howLong, float howMuch, int direction) {
        stickMove = new RotateAnimation(
                -1 * direction * howMuch,
                0,
                (stick.getMeasuredWidth()) / 2,
                (int) (screenHeight * WYSOKOSC_STICKA));
        stickMove.reset();
        stickMove.setStartOffset(0);
        stickMove.setDuration(howLong);
        stickMove.setRepeatCount(0);


        return stickMove;
    }

    /**
     * Sizes the stick, stick head, start button and tempo buttons from the measured body image, so
     * it must run after layout. Example with a 1000 px tall body: stick 470 px, head 58 px,
     * container 528 px, container bottom margin 290 − 58.75 = 231 px. It also installs the stick
     * touch listener.
     */
    private void setUpScreen() {
        startButton.setOnTouchListener((v, event) -> false);
        ImageView stickHead = findViewById(R.id.stickHeadImageView);

        ImageView stickImage = findViewById(R.id.stickImageView);

        // The screen dimensions are those of the body image, not the display.
        screenWidth = korpus.getMeasuredWidth();
        screenHeight = korpus.getMeasuredHeight();

        float breakPointAreaFactor = 0.95f;
        float stickHeight = screenHeight * WYSOKOSC_STICKA;
        float stickHeadHeight = stickHeight / 8;

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                stick.getMeasuredWidth(),
                (int) (stickHeight + stickHeadHeight));
        relativeParams.bottomMargin = (int) (screenHeight * MARGINES_DOLNY_STICKA - stickHeadHeight);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stick.setLayoutParams(relativeParams);

        relativeParams = new RelativeLayout.LayoutParams(
                stick.getMeasuredWidth(),
                (int) (stickHeight));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stickImage.setLayoutParams(relativeParams);

        relativeParams = new RelativeLayout.LayoutParams(
                (int) (stickHeadHeight),
                (int) (stickHeadHeight));

        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // At rest the head sits 0.14 of the stick length below the top, 65 px for a 1000 px body.
        // While playing, it keeps the last touched position.
        if (stopped) relativeParams.setMargins(0, (int) (screenHeight * 0.14f * WYSOKOSC_STICKA), 0, 0);
        else relativeParams.setMargins(0, pozycjaStick, 0, 0);
        stickHead.setLayoutParams(relativeParams);


        // While stopped, a touch sets the tempo from its Y position and moves the head there.
        // While running, a touch stops the beat. The event is always consumed, and every touch
        // switches the button to the start icon.
        stick.setOnTouchListener((v, e) -> {
            textVisibility();
            tempoText.setVisibility(View.VISIBLE);
            tempoTextview.setVisibility(View.VISIBLE);
            startButton.setImageResource(R.drawable.start_back);
            if (stopped) {
                // the touch position along the stick sets the tempo
                pozycjaStick = (int) e.getY();
                // Y maps linearly onto 36 … 217 and is clamped to 36 … 208. Example: stick 470 px,
                // Y 235 → 0.5 × 181 + 36 = 126.5 → 126 BPM; Y beyond 426 px clamps to 208.
                int tempo = (int) ((pozycjaStick / stickHeight) * 181f + 36f);
                if (tempo < 36) tempo = 36;
                else if (tempo > 208) tempo = 208;
                if (TickManager.GetInstance() != null)
                    TickManager.GetInstance().SetTempoBpm(tempo);
                refreshTempoDisplay();

                // The head is clamped after the tempo is computed, so the tempo uses the raw Y
                // while the head stays within 1 … 0.95 × stick height.
                if (pozycjaStick <= 1) pozycjaStick = 1;
                else if (pozycjaStick > stickHeight * breakPointAreaFactor)
                    pozycjaStick = (int) (stickHeight * breakPointAreaFactor);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickHead.getLayoutParams();
                params.setMargins(0,
                        pozycjaStick,
                        0,
                        0);
                stickHead.setLayoutParams(params);
            } else if (TickManager.GetInstance().IsActive()) {
                TickManager.GetInstance().SetActiv(false);
                activity.findViewById(R.id.flasherDim).setVisibility(View.GONE);
                stopped = true;
            }
            return true;
        });

        // For a 1000 px body the start button is (int)(130 × 1.55) = 201 by 130 px; its bottom
        // margin is 0.17 of the width.
        relativeParams = new RelativeLayout.LayoutParams(
                (int) (screenHeight * ROZMIAR_BUTTONA * STOSUNEK_BUTTONA),
                (int) (screenHeight * ROZMIAR_BUTTONA));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeParams.bottomMargin = (int) (screenWidth * MARGINES_BUTTONA);
        startButton.setLayoutParams(relativeParams);

        // For a 1000 px body: (int)(65 × 1.55) = 100 by (int)(130/1.7) = 76 px, 61 px from the
        // bottom. The side margin divides screenWidth by 2 in integers before multiplying by 0.6.
        findViewById(R.id.TempoMinus).setLayoutParams(new RelativeLayout.LayoutParams(
                (int) (screenHeight * ROZMIAR_BUTTONA / 2 * STOSUNEK_BUTTONA),
                (int) (screenHeight * ROZMIAR_BUTTONA / 1.7f)));

        ((RelativeLayout.LayoutParams) findViewById(R.id.TempoMinus).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) findViewById(R.id.TempoMinus).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) findViewById(R.id.TempoMinus).getLayoutParams()).bottomMargin =
                (int) (screenHeight * 0.061f);
        ((RelativeLayout.LayoutParams) findViewById(R.id.TempoMinus).getLayoutParams()).rightMargin =
                (int) ((screenWidth / 2) * 0.6f);


        findViewById(R.id.TempoPlus).setLayoutParams(new RelativeLayout.LayoutParams(
                (int) (screenHeight * ROZMIAR_BUTTONA / 2 * STOSUNEK_BUTTONA),
                (int) (screenHeight * ROZMIAR_BUTTONA / 1.7f)));
        ((RelativeLayout.LayoutParams) findViewById(R.id.TempoPlus).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) findViewById(R.id.TempoPlus).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout.LayoutParams) findViewById(R.id.TempoPlus).getLayoutParams()).bottomMargin =
                (int) (screenHeight * 0.061f);
        ((RelativeLayout.LayoutParams) findViewById(R.id.TempoPlus).getLayoutParams()).leftMargin =
                (int) ((screenWidth / 2) * 0.6f);


        // setTextSize(float) takes scaled pixels, so a 600 px wide body gives 18 for the label and
        // 36 for the digits.
        tempoTextview.setTextSize(screenWidth * TEMPO_TEXT_SIZE / 2);

        RelativeLayout.LayoutParams tempoTextLayout = (RelativeLayout.LayoutParams) tempoText.getLayoutParams();
        // A negative top margin pulls the tempo digits 50 px upward.
        tempoTextLayout.topMargin = -50;
        tempoText.setLayoutParams(tempoTextLayout);

        tempoText.setTextSize(screenWidth * TEMPO_TEXT_SIZE);

    }

    /**
     * Puts the head at (tempo − 36)/181 × stick length from the top, the inverse of the touch
     * mapping but without its 0.95 clamp. Example: 126 BPM with a 1000 px body gives (int)(90/181
     * × 470) = 233 px.
     */
    private void setHeadPosition() {
        ImageView stickHead = findViewById(R.id.stickHeadImageView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickHead.getLayoutParams();
        params.setMargins(0,
                (int) (((TickManager.GetInstance().GetTempo() - 36f) / 181f) * screenHeight * WYSOKOSC_STICKA),
                0,
                0);
        stickHead.setLayoutParams(params);
    }

    /**
     * Shows the tempo readout and buttons. Each call cancels the pending hide and schedules a new
     * one 2000 ms later, so they stay up while the user keeps touching.
     */
    private void textVisibility() {
        tempoText.setVisibility(View.VISIBLE);
        tempoTextview.setVisibility(View.VISIBLE);
        findViewById(R.id.TempoPlus).setVisibility(View.VISIBLE);
        findViewById(R.id.TempoMinus).setVisibility(View.VISIBLE);

        Calendar now = Calendar.getInstance();
        if (hideTextHandler != null) hideTextHandler.removeCallbacksAndMessages(null);
        hideTextHandler = new Handler();
        hideTextHandler.postDelayed(() -> {
            tempoText.setVisibility(View.INVISIBLE);
            tempoTextview.setVisibility(View.INVISIBLE);
            findViewById(R.id.TempoPlus).setVisibility(View.INVISIBLE);
            findViewById(R.id.TempoMinus).setVisibility(View.INVISIBLE);
        }, CZAS_WYSWIETLENIA_TEKSTU_TEMPA);

    }

    /**
     * Page 1 of the pager is the more-apps page; openRating uses page 0.
     */
    public void openMoreApps() {
        ViewPagerFragment.setCurrentItem(1);
        openViewPager();
    }

    @Override
    public String getAdmobAppID() {
        return "YOUR_ADMOB_APP_ID";
    }

    @Override
    public String getBannerId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    public int getContentViewID() {
        return R.layout.main;
    }

    @Override
    public String getFullScreenId() {
        return "YOUR_FULLSCREEN_AD_UNIT_ID";

    }

    private void openRating() {

        ViewPagerFragment.setCurrentItem(0);
        openViewPager();
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return false;
    }

    /**
     * Click target named in the layout, dispatched by the view's tag. Only "RateUsYes" is handled,
     * and it opens the store page for this package.
     */
    public void buttonClick(View view) {
        String tag = (String) view.getTag();
        switch (tag) {
            case "RateUsYes":
                Utils.openMarketLink(this, getPackageName());
                break;
        }
    }

    /**
     * Replaces whatever sits in the placeholder with a new pager fragment. It is skipped after
     * onStop, and exceptions from the commit are caught and dropped. The stored fragment makes
     * isViewPagerOpened report true until closeViewPagerFragment clears it.
     */
    private void openViewPager() {
        try {
            if (canCommitFragments) {
                fragmentTransaction = getFragmentManager().beginTransaction();
                viewPagerFragment = new ViewPagerFragment();
                fragmentTransaction.replace(R.id.fragments_placeholder, viewPagerFragment).commit();
            }
        } catch (Exception ignored) {
        }
    }

    private boolean isViewPagerOpened() {
        return viewPagerFragment != null;
    }

    /**
     * Removes the pager only while commits are allowed; after onStop the fragment reference is
     * kept.
     */
    private void closeViewPagerFragment() {
        if (viewPagerFragment != null && canCommitFragments) {
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(viewPagerFragment);
            fragmentTransaction.commit();
            viewPagerFragment = null;
        }
    }

    /**
     * Click target named in the layout for the menu button.
     */
    public void menuClick(View view) {
        menuStateChange();
    }

    /**
     * Opens the URL stored in the string resource. If no app handles it, a short toast takes its
     * place.
     */
    private void goUrl(int urlResId) {
        String url = getString(urlResId);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Per-beat flash. onPreExecute, on the UI thread, shows the flasher in a fixed colour for each
     * flash mode 0 … 10; other modes keep the previous colour. doInBackground sleeps 1 ms, and
     * onPostExecute hides the flasher, so the flash lasts one round trip through the executor. The
     * dimming layer stays visible while flashing is enabled.
     */
    class FlashTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected void onPreExecute() {
            if (MetronomeActivity.GetInstance() != null) {

                if (TickManager.GetInstance().GetFlashActive() > 0) {
                    MetronomeActivity.GetInstance().findViewById(R.id.flasherDim).setVisibility(View.VISIBLE);
                    MetronomeActivity.GetInstance().findViewById(R.id.flasher).setVisibility(View.VISIBLE);
                    switch (TickManager.GetInstance().GetFlashMode()) {
                        case 0:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0x55555555);
                            break;
                        case 1:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0x66666666);
                            break;
                        case 2:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0x77777777);
                            break;
                        case 3:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0x88888888);
                            break;
                        case 4:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0x99999999);
                            break;
                        case 5:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xaaaaaaaa);
                            break;
                        case 6:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xbbbbbbbb);
                            break;
                        case 7:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xcccccccc);
                            break;
                        case 8:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xdddddddd);
                            break;
                        case 9:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xeeeeeeee);
                            break;
                        case 10:
                            MetronomeActivity.GetInstance().findViewById(R.id.flasher).setBackgroundColor(0xffffffff);
                            break;


                    }
                } else MetronomeActivity.GetInstance().findViewById(R.id.flasherDim).setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (MetronomeActivity.GetInstance() != null) {
                MetronomeActivity.GetInstance().findViewById(R.id.flasher).setVisibility(View.GONE);

            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return new Object();
        }

    }

    /**
     * Spinner adapter whose dropdown rows show the label with a radio button; the closed view is
     * the standard row.
     */
    public class MetrumAdapter extends ArrayAdapter<String> {
        Spinner spinner = null;
        String[] headers = null;

        public MetrumAdapter(Spinner spinner, Context context,
                             int textViewResourceId, String[] values) {
            super(context, textViewResourceId, values);
            this.spinner = spinner;
            this.headers = values;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_singletextandradio, parent, false);
            TextView header = row.findViewById(R.id.spinner_singletextandradio_text);
            header.setText(headers[position]);
            RadioButton radiobutton = row.findViewById(R.id.spinner_singletextandradio_radio);
            // The radio button reflects the spinner's selection when the row is built, so exactly
            // the current choice is shown as checked.
            radiobutton.setChecked(spinner.getSelectedItemPosition() == position);
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Rows show note images and strings chosen by the current metrum note. Their lengths (2, 4 or
     * 6) match the counts used by refreshSubdivisionDisplay, so every position has an entry when
     * the adapter fits the note.
     */
    public class SubdivisionAdapter extends ArrayAdapter<String> {

        public SubdivisionAdapter(Context context,
                                  int textViewResourceId, String[] values) {
            super(context, textViewResourceId, values);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_imagesingletext, parent, false);

            int[] imageResources = null;
            int[] headers = null;
            switch (TickManager.GetInstance().GetMetrumNote()) {
                case 4:
                    imageResources = new int[]{R.drawable.note_none, R.drawable.note_2x32};
                    headers = new int[]{R.string.subDivNone, R.string.subDiv_4_1};
                    break;
                case 8:
                    imageResources = new int[]{R.drawable.note_none, R.drawable.note_2x16, R.drawable.note_3x16, R.drawable.note_4x32};
                    headers = new int[]{R.string.subDivNone, R.string.subDiv_3_1, R.string.subDiv_3_2, R.string.subDiv_3_3};
                    break;
                case 16:
                    imageResources = new int[]{R.drawable.note_none, R.drawable.note_2x8, R.drawable.note_3x8, R.drawable.note_4x16, R.drawable.note_5x16, R.drawable.note_6x16};
                    headers = new int[]{R.string.subDivNone, R.string.subDiv_2_1, R.string.subDiv_2_2, R.string.subDiv_2_3, R.string.subDiv_2_4, R.string.subDiv_2_5};
                    break;
                case 32:
                    imageResources = new int[]{R.drawable.note_none, R.drawable.note_2x4, R.drawable.note_3x4, R.drawable.note_4x8, R.drawable.note_5x8, R.drawable.note_6x8};
                    headers = new int[]{R.string.subDivNone, R.string.subDiv_1_1, R.string.subDiv_1_2, R.string.subDiv_1_3, R.string.subDiv_1_4, R.string.subDiv_1_5};
                    break;
                case 64:
                    imageResources = new int[]{R.drawable.note_none, R.drawable.note_2x2, R.drawable.note_3x2, R.drawable.note_4x4, R.drawable.note_5x4, R.drawable.note_6x4};
                    headers = new int[]{R.string.subDivNone, R.string.subDiv_0_1, R.string.subDiv_0_2, R.string.subDiv_0_3, R.string.subDiv_0_4, R.string.subDiv_0_5};
                    break;
            }

            ImageView image = row.findViewById(R.id.spinner_imagesingletext_image);
            image.setImageResource(imageResources[position]);
            TextView header = row.findViewById(R.id.spinner_imagesingletext_header);
            header.setText(getText(headers[position]));
            return row;
        }

        /**
         * The closed spinner shows only the note image for the selected subdivision, chosen by the
         * same note-value table as the dropdown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_subdivison_pureimage, parent, false);

            int[] imageResources = null;
            switch (TickManager.GetInstance().GetMetrumNote()) {
                case 4:
                    imageResources = new int[]{R.drawable.note_none, R.drawable.note_2x32};
                    break;
                case 8:
                    imageResources = new int[]{R.drawable.note_none, R.drawable.note_2x16, R.drawable.note_3x16, R.drawable.note_4x32};
                    break;
                case 16:
                    imageResources = new int[]{R.drawable.note_none, R.drawable.note_2x8, R.drawable.note_3x8, R.drawable.note_4x16, R.drawable.note_5x16, R.drawable.note_6x16};
                    break;
                case 32:
                    imageResources = new int[]{R.drawable.note_none, R.drawable.note_2x4, R.drawable.note_3x4, R.drawable.note_4x8, R.drawable.note_5x8, R.drawable.note_6x8};
                    break;
                case 64:
                    imageResources = new int[]{R.drawable.note_none, R.drawable.note_2x2, R.drawable.note_3x2, R.drawable.note_4x4, R.drawable.note_5x4, R.drawable.note_6x4};
                    break;
            }

            ImageView image = row.findViewById(R.id.spinner_subdivision_image);
            image.setImageResource(imageResources[position]);
            return row;
        }
    }
}
