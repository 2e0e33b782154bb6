package com.zenvaro.metronome;

/**
 * TAG labels log output; the rest are AdMob banner, full-screen and app identifiers.
 */
public class Const {
    public static final String TAG = "devtag";
    public static final String BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String FULL_SCREEN_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~ZZZZZZZZZZ";
}
