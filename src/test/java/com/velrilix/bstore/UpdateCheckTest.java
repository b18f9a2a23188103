/*
 * Robolectric tests of the app-update check. Each test creates CheckAppUpdatesService, turns on
 * the free app's update check in its own preferences file and installs that app with version code
 * 1. The first test starts the job and polls for its notification, since the work finishes off the
 * test thread. The second test runs UpdateCheckTask directly and clears notifications before each
 * run, while it changes the notification setting, the installed version and the channel.
 */
package com.velrilix.bstore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.pm.PackageInfo;

import com.velrilix.jobs.CheckAppUpdatesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import store.StoreServer;
import tasks.UpdateCheckTask;

@RunWith(RobolectricTestRunner.class)
public final class UpdateCheckTest {
    private static final String APP = "biz.velrilix.budgetfree";
    private CheckAppUpdatesService service;
    private ShadowNotificationManager notifications;

    @Before
    public final void setUp() {
        // Clears payments and links left by earlier tests.
        StoreServer.start().reset();
        service = Robolectric.buildService(CheckAppUpdatesService.class).create().get();
        notifications = shadowOf(service.getSystemService(NotificationManager.class));
        service.getSharedPreferences(APP, 0).edit().putBoolean("settings_check_app_updates", true).commit();
        install(1);
    }

    @Test
    public final void jobNotifiesNewerVersion() throws Exception {
        // Returning true means the job's work goes on after onStartJob returns.
        assertTrue(service.onStartJob(null));
        // Polls for up to 200 times 50 ms, that is 10 s, for the first notification.
        for (int i = 0; i < 200 && notifications.size() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("2.3.1 is available", text());
    }

    @Test
    public final void notifiesOnlyWhenEnabledAndNewer() {
        notifications.setNotificationsEnabled(false);
        assertNull(check());
        notifications.setNotificationsEnabled(true);
        // Reinstalling the same package name replaces its version code, which is 21 here.
        install(21);
        // At 21 the stable channel offers nothing newer, while the beta channel does; at 22
        // neither does.
        assertNull(check());
        service.getSharedPreferences(APP, 0).edit().putString("settings_channel", "beta").commit();
        assertEquals("2.4.0-beta1 is available", check());
        install(22);
        assertNull(check());
    }

    private void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.versionCode = versionCode;
        shadowOf(service.getPackageManager()).installPackage(info);
    }

    private String check() {
        // Cancelling first makes the count reflect only this run.
        service.getSystemService(NotificationManager.class).cancelAll();
        new UpdateCheckTask(service).run();
        return notifications.size() == 0 ? null : text();
    }

    private String text() {
        // Reads the notification's main text from its "android.text" extra.
        return String.valueOf(notifications.getAllNotifications().get(0).extras.get("android.text"));
    }
}
