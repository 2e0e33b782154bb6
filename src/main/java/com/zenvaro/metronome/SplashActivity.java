/*
 * Launch screen built on a base splash class. It names MetronomeActivity as the screen to open
 * next, returns fixed ad unit strings, reports that no paid no-ads option is available and leaves
 * its init and pay hooks empty.
 */
package com.zenvaro.metronome;

import android.content.Intent;
import android.os.Bundle;

import pl.netigen.netigenapi.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Intent getIntentToLaunch() {
        // The intent returned to the base class for the next screen; it opens the main metronome
        // activity.
        return new Intent(this, MetronomeActivity.class);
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
    public boolean isNoAdsPaymentAvailable() {
        // With false, the base class is told that no paid option to remove ads is offered.
        return false;
    }


    @Override
    protected void onInit() {

    }

    @Override
    public void clickPay() {
    }

    @Override
    public String getFullScreenId() {
        return "YOUR_FULLSCREEN_AD_UNIT_ID";
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return false;
    }

    @Override
    public boolean setUpLoaderClass() {
        return false;
    }
}
