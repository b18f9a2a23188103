/*
 * A broadcast receiver owned by one UpdateDialog. On each broadcast, if the dialog has an item
 * listener, it reruns bindVersions on the dialog's content view for that item; the intent's
 * contents are not read.
 */
package app.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.model.AppInfo;

public final class UpdateReceiver extends BroadcastReceiver {

    public final UpdateDialog owner;

    public UpdateReceiver(UpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (owner.itemListener != null) {
            // itemListener must be an AppItemCallback, or this cast throws.
            AppInfo item = ((AppItemCallback) owner.itemListener).item;
            View contentView = owner.contentView;
            AppViewBinder.bindVersions(owner.getContext(), item, contentView);
        }
    }
}
