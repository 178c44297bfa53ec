/*
 * Fires the app's scheduled alarm and taps its notifications under Robolectric, reading the
 * results through the shadow alarm and notification managers. The daily alarm should post the last
 * page's quote as notification 1, and post nothing once notifications are off. A catalog
 * notification (id 2) built by TuneManager opens either the store page or DailyActivity. A boot
 * broadcast schedules the repeating alarm again. ShadowAlarmManager.getNextScheduledAlarm removes
 * the alarm it returns, so each call consumes one entry.
 */
package com.quanolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import com.quanolix.tune.TuneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Robolectric gives each test a fresh application, and these fields are set up per test
     * instance, so they always refer to the current application.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @Test
    public void theDailyAlarmPostsTheQuoteOfTheLastPage() throws Exception {
        DailyActivity activity = Robolectric.buildActivity(DailyActivity.class).setup().get();
        Screens.settle();
        String lastPage = Screens.text(Screens.currentPage((ViewPager) activity.findViewById(R.id.viewPager)), R.id.text_item);

        // Sending the alarm's PendingIntent runs its receiver as the system would when the alarm
        // fires; settle then lets the notification be posted.
        alarms.getNextScheduledAlarm().operation.send();
        Screens.settle();
        assertEquals(lastPage, notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        app.setNotificationEnabled(false);
        // The first alarm was consumed above, so the next one read is the alarm this call
        // schedules with notifications switched off.
        app.scheduleAlarm(app);
        alarms.getNextScheduledAlarm().operation.send();
        Screens.settle();
        assertEquals(0, notifications.size());
    }

    /** Posts the catalog notification and taps it; returns the screen it started. */
    private Intent tapCatalogNotification(String storePage) throws Exception {
        // The last pipe-separated field is the store-page flag passed in; a small blank bitmap is
        // enough for the notification's image.
        TuneManager.getInstance().saveNotification(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                "1|New app|Try it|" + storePage);
        notifications.getNotification(2).contentIntent.send();
        Screens.settle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aTappedNotificationOpensTheStoreOrTheAppAndBootReschedules() throws Exception {
        assertEquals("market://details?id=com.quanolix", tapCatalogNotification("true").getDataString());
        assertEquals(DailyActivity.class.getName(), tapCatalogNotification("false").getComponent().getClassName());

        // Exactly one alarm is pending here. Popping it leaves none, as the next line checks, so
        // any alarm found after the broadcast was scheduled by the boot handling.
        alarms.getNextScheduledAlarm();
        assertNull(alarms.peekNextScheduledAlarm());
        // setPackage makes the broadcast explicit to this app, so the app's own boot receiver gets
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Screens.settle();
        assertEquals("AlarmRepeat", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    }
}
