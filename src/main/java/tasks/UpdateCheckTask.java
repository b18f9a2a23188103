/*
 * Background check that, for each app from AppCatalog.getAppsWithUpdateCheck, fetches its versions
 * synchronously and picks the stable or beta version by that app's settings_channel preference. It
 * posts a notification when the picked version code is above the installed one and notifications
 * are enabled. run blocks on each HTTP call in turn, so all work happens on the calling thread. An
 * app is skipped when its request fails, when it has no version to offer, or when it is not
 * installed. notifyUpdate makes sure the channel exists before posting.
 */
package tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velrilix.bstore.MainActivity;
import com.velrilix.bstore.R;

import java.io.IOException;
import java.util.ArrayList;

import app.model.AppCatalog;
import app.model.AppInfo;
import app.model.VersionCheckCallback;
import app.model.VersionInfo;
import okhttp3.Call;
import update.UpdateChecker;
import util.NotificationChecker;

public final class UpdateCheckTask implements Runnable {
    private static final String CHANNEL_ID = "updates";

    private final Context context;

    public UpdateCheckTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        ArrayList<AppInfo> apps = AppCatalog.getAppsWithUpdateCheck(context);
        for (int i = 0; i < apps.size(); i++) {
            AppInfo app = apps.get(i);
            // The second argument is null here; in AppAdapter the same slot carries a
            // ListUpdateCallback for the row.
            VersionCheckCallback callback = new VersionCheckCallback(app, null);
            Call call = null;
            try {
                call = UpdateChecker.newVersionsCall(app);
                // If newVersionsCall itself throws, call is still null and onFailure receives
                // null.
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
                continue;
            }

            String packageId = app.getPackageId();
            SharedPreferences preferences;
            // The channel setting is read from a file named after the package, or from the default
            // preferences when the id is null.
            if (packageId == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                preferences = context.getSharedPreferences(packageId, Context.MODE_PRIVATE);
            }

            VersionInfo stable = app.stableVersion;
            VersionInfo beta = app.betaVersion;
            VersionInfo version = stable;
            // Beta wins only when it is chosen and newer: with stable code 20, beta 21 is picked;
            // beta 19 leaves stable; with no stable at all, beta is picked.
            if ("beta".equals(preferences.getString("settings_channel", ""))
                    && beta != null && (stable == null || beta.code > stable.code)) {
                version = beta;
            }
            if (version == null) {
                continue;
            }

            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(app.packageId, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }

            // Equal codes give no notification, so only a strictly newer version is announced.
            if (version.code > packageInfo.versionCode && NotificationChecker.isEnabled(context)) {
                // The list index is the notification id, so a later run replaces the earlier
                // notice for the same position.
                notifyUpdate(i, app, (String) version.name);
            }
        }
    }

    private void notifyUpdate(int id, AppInfo app, String versionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        // All notices share request code 0 and an equal intent, so they resolve to one
        // PendingIntent that opens MainActivity, and FLAG_UPDATE_CURRENT keeps it current.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(app.title)
                .setContentText(context.getString(R.string.notification_update, versionName))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
