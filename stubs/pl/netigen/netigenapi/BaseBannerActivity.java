/*
 * Stand-in for the maker's ad library, which is not served: an activity base that shows no ads.
 * It sets the content view and starts what a full-screen ad would have been shown before.
 */
package pl.netigen.netigenapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

public abstract class BaseBannerActivity extends Activity {
    private final AdmobManager admobManager = new AdmobManager();

    public abstract int getContentViewID();

    public abstract RelativeLayout getBannerRelativeLayout();

    public abstract String getAdmobAppID();

    public abstract String getBannerId();

    public abstract String getFullScreenId();

    public abstract boolean isMultiFullScreenApp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
    }

    public void onBannerAdPause() {
    }

    public AdmobManager getAdmobManager() {
        return admobManager;
    }

    public class AdmobManager {
        /**
         * No ad is shown: the intent is started at once.
         */
        public void showFullScreenIfAvailable(Intent intent, boolean finishAfter) {
            startActivity(intent);
        }
    }
}
