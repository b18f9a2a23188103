/*
 * A settings entry whose summary reflects whether the app may post notifications, read from
 * NotificationChecker each time the summary is asked for. Tapping it opens this app's page in the
 * system settings, where that permission is changed.
 */
package com.velrilix.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.velrilix.bstore.R;

import util.NotificationChecker;

/**
 * The "Notifications" settings entry.
 * Shows "On" when notifications are allowed and "Off" when not.
 */
public class SendNotificationsPreference extends Preference {

    public SendNotificationsPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public SendNotificationsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SendNotificationsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendNotificationsPreference(Context context) {
        super(context);
    }

    @Override
    public final CharSequence getSummary() {
        // Checked on each call rather than cached, so a rebind after returning from settings shows
        // the current state.
        boolean isEnabled = NotificationChecker.isEnabled(getContext());
        return isEnabled ? getContext().getString(R.string.on) : getContext().getString(R.string.off);
    }

    @Override
    public final void onClick() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme selects this app's own details page.
        Uri uri = Uri.parse("package:" + getContext().getPackageName());
        intent.setData(uri);
        getContext().startActivity(intent);
    }
}
