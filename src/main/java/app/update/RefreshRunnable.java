/*
 * Rebinds an UpdateDialog's install state, then schedules itself again after 5000 ms while the
 * dialog is still showing.
 */
package app.update;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.model.AppInfo;

public final class RefreshRunnable implements Runnable {

    public final UpdateDialog owner;

    public RefreshRunnable(UpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.versionListener != null) {
            // versionListener must be a VersionCallback; any other implementation makes this cast
            // throw.
            AppInfo item = ((VersionCallback) owner.versionListener).item;
            View contentView = owner.contentView;
            AppViewBinder.bindInstallState(owner.getContext(), item, contentView);
        }
        // Once the dialog is no longer showing, no new run is posted, which ends the loop.
        if (owner.isShowing()) {
            new Handler(Looper.getMainLooper()).postDelayed(new RefreshRunnable(owner), 5000);
        }
    }
}
