/*
 * Opens the about screen from the main menu and checks its three actions. The email view starts a
 * chooser that wraps a send intent, and it shows an error toast when no activity can take it. Taps
 * on the logo show toasts, counted through ShadowToast, and the web view starts a view intent.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppTest {

    @Test
    public void emailLogoAndWebLink() {
        MetronomeActivity main = startMain();
        click(main, R.id.main_menu_info);
        AboutActivity about = SongTest.follow(main, AboutActivity.class);

        about.findViewById(R.id.about_email).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("contact@maker.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Where no app takes it, a toast says so.
        shadowOf((Application) about.getApplicationContext()).checkActivities(true);
        about.findViewById(R.id.about_email).performClick();
        assertEquals(about.getString(R.string.about_email_error), ShadowToast.getTextOfLatestToast());
        // Checking is switched off again, so the later web-link start is recorded instead of being
        // rejected for having no matching activity.
        shadowOf((Application) about.getApplicationContext()).checkActivities(false);

        // The credits show on every seventh tap of the logo.
        for (int i = 0; i < 13; i++) about.findViewById(R.id.about_logo).performClick();
        // The count includes the earlier email error toast: that toast plus one credits toast at
        // the seventh tap gives 2 after thirteen taps, and the fourteenth tap makes 3.
        assertEquals(2, ShadowToast.shownToastCount());
        about.findViewById(R.id.about_logo).performClick();
        assertEquals(3, ShadowToast.shownToastCount());

        about.findViewById(R.id.about_www).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://maker.example", web.getDataString());
    }
}
