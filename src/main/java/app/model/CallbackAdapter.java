/*
 * Adapts an OkHttp callback to an UpdateChecker.Callback. OkHttp calls back on a background
 * thread, so each outcome is posted to the main looper as a small task, and the update callback
 * then runs on the UI thread.
 */
package app.model;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import update.UpdateChecker;

public final class CallbackAdapter implements Callback {
    public final AppInfo.ExtraMarker callback;

    public CallbackAdapter(UpdateChecker.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // A new Handler per call is enough, because each one only posts a single task to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new ErrorNotifyTask(this, e));
    }

    @Override
    public final void onResponse(Call call, Response response) {
        new Handler(Looper.getMainLooper()).post(new ResultNotifyTask(this, response));
    }
}
