/*
 * Stand-in for the maker's ad library, which is not served: a splash screen that shows no ads and
 * hands over to the app's own first screen at once.
 */
package pl.netigen.netigenapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseSplashActivity extends Activity {
    public abstract Intent getIntentToLaunch();

    public abstract String getAdmobAppID();

    public abstract String getBannerId();

    public abstract String getFullScreenId();

    public abstract boolean isMultiFullScreenApp();

    public abstract boolean isNoAdsPaymentAvailable();

    public abstract boolean setUpLoaderClass();

    public abstract void clickPay();

    protected abstract void onInit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(getIntentToLaunch());
        finish();
    }
}
