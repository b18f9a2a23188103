/*
 * Click handler that finds the item's position in the adapter's list and notifies the adapter that
 * one row changed, so that row is rebound.
 */
package app.update;

import android.view.View;

import ui.AppAdapter;
import app.model.AppInfo;

public final class RemoveItemClickListener implements View.OnClickListener {

    public final AppAdapter adapter;
    public final AppInfo item;

    public RemoveItemClickListener(AppAdapter adapter, AppInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        int index = adapter.items.indexOf(item);
        adapter.notifyItemRangeChanged(index, 1, null);
    }
}
