/*
 * A switch that also starts or stops the periodic update check through UpdateScheduler, depending
 * on how many apps already have update checks on when the switch flips.
 */
package com.velrilix.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

import app.model.AppCatalog;
import app.model.AppInfo;

import com.velrilix.jobs.CheckAppUpdatesService;

import java.util.ArrayList;

import util.UpdateScheduler;

public class CheckUpdatePreference extends SwitchPreference {

    public CheckUpdatePreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public CheckUpdatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckUpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckUpdatePreference(Context context) {
        super(context);
    }

    @Override
    public final void setChecked(boolean newValue) {
        // Read before the switch changes, so the count does not yet include or exclude the app
        // being toggled.
        ArrayList<AppInfo> appsCatalog = AppCatalog.getAppsWithUpdateCheck(getContext());
        // Schedule when the list is empty and the switch goes on, cancel when it holds one entry and the switch goes off.
        boolean isCheckAlarmed = newValue != isChecked() && (appsCatalog.size() == 0 && newValue
                || appsCatalog.size() == 1 && !newValue) ? true : false;
        // With two or more entries, turning the switch off neither schedules nor cancels, since
        // the count is not one.
        if (isCheckAlarmed) {
            if (newValue)
                UpdateScheduler.schedule(getContext(), CheckAppUpdatesService.class);
            else
                UpdateScheduler.cancel(getContext());
        }
        // Called last, because the comparison above relies on isChecked still returning the old
        // state.
        super.setChecked(newValue);
    }
}
