/*
 * Same behaviour as ListUpdateCallback: either outcome redraws the single row at position on the
 * main thread.
 */
package app.model;

import android.os.Handler;
import android.os.Looper;

import ui.AppAdapter;

public final class ListUpdateCallbackB implements AppInfo.ResultCallback {
    public final AppAdapter list;
    public final int position;

    public ListUpdateCallbackB(AppAdapter list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public final void onSuccess() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                // notifyItemRangeChanged with a count of 1 and a null payload rebinds only that
                // row.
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
