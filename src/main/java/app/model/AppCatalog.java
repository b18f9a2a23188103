/*
 * Lists the apps the store knows about and filters them by a per-app "check updates" setting. Each
 * app's settings live in a SharedPreferences file named after its package ID, or in the default
 * preferences when the ID is null.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrilix.bstore.R;

import java.util.ArrayList;

public final class AppCatalog {

    public static ArrayList<AppInfo> getKnownApps(final Context context) {
        final ArrayList<AppInfo> result = new ArrayList<>();
        // This entry's getPackageId returns null, so its settings are read from the default
        // preferences.
        result.add(new PlaceholderAppInfo(context.getString(R.string.budgetblitz_pro_name)));
        result.add(new BudgetBlitzInfo(context.getString(R.string.budgetblitz_name)));
        // The store lists itself last, as a plain AppInfo with the base-class defaults.
        result.add(new AppInfo("com.velrilix.bstore", R.mipmap.ic_launcher_round,
                context.getString(R.string.app_name)));

        return result;
    }

    public static ArrayList<AppInfo> getAppsWithUpdateCheck(final Context context) {
        final ArrayList<AppInfo> result = new ArrayList<>();
        for (final AppInfo app : getKnownApps(context)) {
            SharedPreferences preferences;
            final String packageId = app.getPackageId();
            // The same null-ID fallback is used in PaidAppInfo.checkAvailability, so both read the
            // same preferences for an app.
            if (packageId == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            }
            else {
                preferences = context.getSharedPreferences(packageId, Context.MODE_PRIVATE);
            }
            // The setting defaults to false, so an app is left out until its flag is explicitly
            // set.
            if (preferences.getBoolean("settings_check_app_updates", false)) {
                result.add(app);
            }
        }

        return result;
    }
}
