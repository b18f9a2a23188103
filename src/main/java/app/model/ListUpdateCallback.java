/*
 * Refreshes one adapter row after an app's details finish loading. Success and error are handled
 * the same way.
 */
package app.model;

import android.os.Handler;
import android.os.Looper;

import ui.AppAdapter;

public final class ListUpdateCallback implements AppInfo.ResultCallback {
    public final AppAdapter list;
    public final int position;

    public ListUpdateCallback(AppAdapter list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public final void onSuccess() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                // The post hops from OkHttp's background thread to the main thread; position is
                // fixed when the callback is created, so it must still point to the same item when
                // this runs.
                list.notifyItemRangeChanged(position, 1, null);
            }
        });
    }

    @Override
    public final void onError(String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                list.notifyItemRangeChanged(position, 1, null);
            }
        });
    }
}
