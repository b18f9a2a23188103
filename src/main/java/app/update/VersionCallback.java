/*
 * Holds the app item that RefreshRunnable rebinds while its UpdateDialog is showing.
 */
package app.update;

import app.model.AppInfo;

public final class VersionCallback implements UpdateDialog.VersionListener {

    public final AppInfo item;

    public VersionCallback(AppInfo item) {
        this.item = item;
    }
}
