/*
 * Stand-in for the maker's ad library, which is not served: the one helper the app calls.
 */
package pl.netigen.netigenapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {
    /**
     * Opens the store page of the given package.
     */
    public static void openMarketLink(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
