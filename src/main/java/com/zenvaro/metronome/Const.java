package com.zenvaro.metronome;

/**
 * TAG labels log output; VIBRA_MOVE_DEFAULT is the vibration shift in ms while "vibra_move" is unset;
 * the rest are AdMob banner, full-screen and app identifiers.
 */
public class Const {
    public static final String TAG = "devtag";
    public static final int VIBRA_MOVE_DEFAULT = 100;
    public static final String BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String FULL_SCREEN_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~ZZZZZZZZZZ";
}
