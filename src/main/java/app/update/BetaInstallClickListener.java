/*
 * Click handler for the beta chip. It requests a download of the item on the "beta" channel, using
 * the progress bar and error box captured when bindVersions ran, so the result appears in the same
 * row.
 */
package app.update;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import app.model.AppInfo;

public final class BetaInstallClickListener implements View.OnClickListener {

    public final Context context;
    public final AppInfo info;
    public final ProgressBar progressBar;
    public final View errorContainer;

    public BetaInstallClickListener(Context context, AppInfo info, ProgressBar progressBar, View errorContainer) {
        this.context = context;
        this.info = info;
        this.progressBar = progressBar;
        this.errorContainer = errorContainer;
    }

    @Override
    public final void onClick(View v) {
        AppViewBinder.requestDownload(context, info, "beta", progressBar, errorContainer);
    }
}
