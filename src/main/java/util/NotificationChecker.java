/*
 * Tells whether the user allows this app's notifications, through NotificationManagerCompat.
 */
package util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationChecker {

    public static boolean isEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
