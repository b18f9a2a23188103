/*
 * Handles the reply to a version request for one app. It fills the app's stable and beta versions
 * or its error message, marks it loaded, and then tells the list callback. It runs on OkHttp's
 * background thread, and ListUpdateCallback posts the row refresh to the main thread.
 */
package app.model;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class VersionCheckCallback implements Callback {
    public final AppInfo info;
    public final AppInfo.ResultCallback callback;

    public VersionCheckCallback(AppInfo info, ListUpdateCallback callback) {
        this.info = info;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // loaded is set before the callback check, so the entry counts as loaded even when nobody
        // is notified.
        info.loaded = true;
        if (callback != null) {
            info.errorMessage = e.getLocalizedMessage();
            callback.onError(info.errorMessage);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        info.loaded = true;

        if (response.code() == 200) {
            String jsonText = response.body().string();
            String errText = null;
            try {
                final JSONObject json = new JSONObject(jsonText);
                // The body must be an object with a "versions" object holding "stable" and "beta"
                // objects; a missing key throws JSONException, which becomes the error text.
                final JSONObject versions = (JSONObject) json.get("versions");
                info.stableVersion = new VersionInfo((JSONObject) versions.get("stable"));
                info.betaVersion = new VersionInfo((JSONObject) versions.get("beta"));
            } catch (JSONException e) {
                e.printStackTrace();
                errText = e.getLocalizedMessage();
            }

            // On a parse failure, a version parsed before the error stays assigned.
            info.errorMessage = errText;
            if (callback != null) {
                if (info.errorMessage == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(info.errorMessage);
                }
            }
        } else {
            if (callback != null) {
                // Only the status code is kept as the error, for example "500"; the body is not
                // read.
                info.errorMessage = String.valueOf(response.code());
                callback.onError(info.errorMessage);
            }
        }
    }
}
