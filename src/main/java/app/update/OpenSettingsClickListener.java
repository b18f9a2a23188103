/*
 * Click handler that opens SettingsActivity for one app, passing its id, the preference XML
 * resource to display and the name of the preferences file to use.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.model.AppInfo;
import com.velrilix.bstore.SettingsActivity;

public final class OpenSettingsClickListener implements View.OnClickListener {

    public final AppInfo item;

    public final Context context;

    public OpenSettingsClickListener(Context context, AppInfo item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("appId", item.packageId);
        // When the package id is not null, preferencesName matches the per-package file that
        // requestDownload reads the account from.
        intent.putExtra("preferencesResourceId", item.getPreferencesXml());
        intent.putExtra("preferencesName", item.getPackageId());
        context.startActivity(intent);
    }
}
