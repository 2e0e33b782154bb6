/*
 * Checks what the main activity does when it leaves the foreground or a call comes in. The
 * lifecycle is driven through an ActivityController and the phone state through the telephony
 * shadow. Leaving while ticking posts a notification whose intent reopens the main activity, and
 * resuming withdraws it. Leaving while idle replaces TickManager's instance and empties the cache
 * directory. A ringing call mutes the loop, and answering stops ticking, finishes the activity and
 * posts a close notice.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.List;

public class LifecycleTest extends AppTest {

    static ShadowNotificationManager notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void leavingWhileTickingPostsANotificationThatLeadsBack() throws Exception {
        ActivityController<MetronomeActivity> controller = Robolectric.buildActivity(MetronomeActivity.class).setup();
        MetronomeActivity main = controller.get();
        TickTest.record(() -> click(main, R.id.startButton), () -> {
            controller.pause().stop();
            // The notification is looked up by the activity's NOTIFICATION_EX id, the same id
            // whose removal on resume is checked below.
            Notification notification = notifications(main).getNotification(MetronomeActivity.NOTIFICATION_EX);
            assertEquals(main.getString(R.string.notifHeader), shadowOf(notification).getContentTitle().toString());
            assertEquals(MetronomeActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            // Stopping the activity does not stop the loop; TickManager still reports it active.
            assertTrue(TickManager.GetInstance().IsActive());
            controller.restart().start().resume();
            assertNull(notifications(main).getNotification(MetronomeActivity.NOTIFICATION_EX));
            // This click stops the loop before record finishes.
            click(main, R.id.startButton);
        }, 4);
    }

    @Test
    public void leavingWhileIdleReleasesTickManagerAndEmptiesTheCache() throws Exception {
        ActivityController<MetronomeActivity> controller = Robolectric.buildActivity(MetronomeActivity.class).setup();
        MetronomeActivity main = controller.get();
        TickManager before = TickManager.GetInstance();
        before.SetBarSplit(new int[]{3, 2});
        // A file inside a subfolder checks that the emptying reaches nested entries, not only
        // top-level files.
        File cached = new File(new File(main.getCacheDir(), "sub"), "file");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        controller.pause().stop();
        assertEquals(0, main.getCacheDir().listFiles().length);
        // After stop, GetInstance hands out a new object whose split is a single group of 2, not
        // the 3, 2 set before.
        assertTrue(TickManager.GetInstance() != before);
        assertArrayEquals(new int[]{2}, TickManager.GetInstance().GetBarSplit());
        assertNull(notifications(main).getNotification(MetronomeActivity.NOTIFICATION_EX));
    }

    @Test
    public void ringingMutesAndAnsweringClosesTheApp() throws Exception {
        MetronomeActivity main = startMain();
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        List<byte[]> ringing = TickTest.record(() -> {
            // The call is already ringing when start is pressed, so every recorded chunk falls
            // under the mute.
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
            click(main, R.id.startButton);
        }, () -> shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "123"), 3);
        // Muted, the loop writes only the silences between beats.
        for (byte[] chunk : ringing) assertEquals(79380, chunk.length);
        // Once the call is idle, a chunk of another length, 8820 bytes, appears, so beats are
        // written again.
        List<byte[]> after = TickTest.record(() -> { }, () -> { }, 4);
        assertTrue(after.stream().anyMatch(chunk -> chunk.length == 8820));

        // ticking keeps the instance from before the call, since GetInstance returns a new one
        // once the call ends.
        TickManager ticking = TickManager.GetInstance();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "123");
        assertFalse(ticking.IsActive());
        assertTrue(main.isFinishing());
        Notification closed = notifications(main).getNotification(TickManager.NOTIFICATION_PHRING);
        assertEquals(main.getString(R.string.notifCloseHeader), shadowOf(closed).getContentTitle().toString());
        assertEquals(R.drawable.notifi_icon, closed.icon);
        // The host reports the call state to a new listener at once, so the call ends first.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "123");
        // After the call ends, GetInstance gives a fresh TickManager, not the stopped one.
        assertTrue(TickManager.GetInstance() != ticking);
        // The screen still shows ticking: start and stop leave it stopped.
        startAndStop(main);
    }
}
