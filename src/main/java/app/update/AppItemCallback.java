/*
 * Holds the app item that UpdateReceiver rebinds when an update broadcast arrives.
 */
package app.update;

import app.model.AppInfo;

public final class AppItemCallback implements UpdateDialog.AppItemListener {

    public final AppInfo item;

    public AppItemCallback(AppInfo item) {
        this.item = item;
    }
}
