/*
 * Tests the app's broadcast receivers by sending intents to the application and idling the main
 * looper. It then inspects started services, preferences, badge broadcasts, scheduled alarms,
 * notifications and log lines. The lite build is imitated by appending "lite" to the package name
 * held in VideoEditorApplication. Tests that change that name or the default time zone get both
 * restored after every test.
 */
package com.calretor.videoeditor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.VideoEditorApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private TimeZone zone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The default zone is kept so tearDown can put it back after atHour has changed it.
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Resets the package name so later tests run as the full build again.
        VideoEditorApplication.appPackageName = app.getPackageName();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper lets the receivers that match the intent run before the test
        // checks their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences appPrefs() {
        // The preference file where the referrer receiver is expected to write pro_unlock_time.
        return app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /** Puts the device's clock at the given hour of the day by choosing the time zone. */
    private void atHour(int hour) {
        // The offset is the gap between the wanted hour and the current UTC hour, taken modulo 24.
        // For example, at 20:00 UTC with a wanted hour of 10, floorMod(-10, 24) is 14. Because 14
        // is above 12 the zone becomes GMT-10, which puts local time at 10:00. Only the hour is
        // changed; the minutes stay as they are.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        // %+d always writes a sign, giving names such as GMT+7 or GMT-10.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void bootOnASamsungDeviceStartsNoBadgeServiceOutsideTheLiteBuild() {
        ShadowBuild.setManufacturer("samsung");
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // A receiver for boot completion must be registered, otherwise the empty checks below
        // would pass trivially.
        assertTrue(shadowOf(app).hasReceiverForIntent(boot));
        send(boot);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, AppPreferences.getFirstRewardTime(app));
    }

    @Test
    public void installReferrerFromTheLiteCampaignUnlocksProInTheLiteBuild() {
        VideoEditorApplication.appPackageName = app.getPackageName() + "lite";
        // The referrer is URL-encoded ("%3D" for "=", "%26" for "&"). The lite build is expected
        // to decode it and record the unlock time as 0.
        send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dlite%26utm_medium%3Dbanner"));
        assertEquals(0, appPrefs().getLong("pro_unlock_time", -1));
    }

    @Test
    public void installReferrerUnlocksNothingInTheFullBuildOrFromOtherCampaigns() {
        // The first referrer comes from the lite source but arrives in the full build. The second
        // arrives in the lite build but from another source. Neither may write the key.
        send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=lite&utm_medium=banner"));
        VideoEditorApplication.appPackageName = app.getPackageName() + "lite";
        send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store&utm_medium=lite"));
        assertFalse(appPrefs().contains("pro_unlock_time"));
    }

    @Test
    public void badgeTickShowsTheDueBadgeAndSetsTheNextAlarm() {
        long now = System.currentTimeMillis();
        // The first interval is set a day back and the next reward is made due one second ago, so
        // this tick has a badge to show.
        AppPreferences.setFirstRewardTime(app, now - DAY);
        AppPreferences.setNextRewardTime(app, now - 1000);
        send(new Intent(app, BadgesTaskReceiver.class));
        Intent badge = lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE");
        // The badge count is 1, and the broadcast names the app's own package.
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The next tick is expected to be scheduled at least three days later.
        assertTrue(alarm.getTriggerAtMs() >= now + 3 * DAY);
    }

    @Test
    public void badgeTickShowsNoBadgeBeforeTheFirstIntervalIsSetOrBeforeTheNextIsDue() {
        // The first tick runs with no reward times saved. The second runs with the next reward
        // still a day away. Neither may send a badge broadcast.
        send(new Intent(app, BadgesTaskReceiver.class));
        AppPreferences.setFirstRewardTime(app, System.currentTimeMillis() - DAY);
        AppPreferences.setNextRewardTime(app, System.currentTimeMillis() + DAY);
        send(new Intent(app, BadgesTaskReceiver.class));
        assertNull(lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    /**
     * Returns the last broadcast sent with the action, or null if there was none.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void eveningUnlockPostsTheLocalPushOnceADay() {
        atHour(22);
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(1, notifications().size());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(0, notifications().size());
    }

    @Test
    public void unlockBeforeEightPmPostsNothing() {
        atHour(10);
        // At 10:00 local time the unlock receiver posts nothing.
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(0, notifications().size());
    }

    @Test
    public void dismissingTheLocalPushIsLogged() throws Exception {
        atHour(22);
        send(new Intent(Intent.ACTION_USER_PRESENT));
        // Sending the delete intent directly plays the part of the user swiping the notification
        // away; the idle lets the receiver handle it.
        notifications().get(0).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cxs")) {
            // Any log line under the tag with this exact text is enough to count as logged.
            logged |= item.msg.equals("NEWPUSH_LOCAL_MSG_IGNORE");
        }
        assertTrue(logged);
    }
}
