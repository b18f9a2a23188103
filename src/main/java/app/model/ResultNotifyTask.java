package app.model;

import http.HttpResponse;
import update.UpdateChecker;

/**
 * Main-thread task that maps an availability response to a boolean.
 */
public final class ResultNotifyTask implements Runnable {
    public final CallbackAdapter owner;
    public final HttpResponse response;

    public ResultNotifyTask(CallbackAdapter owner, HttpResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        // Only status 200 counts as available; any other code reports false.
        if (response.statusCode == 200) {
            ((UpdateChecker.Callback) owner.callback).onResult(true);
        } else {
            ((UpdateChecker.Callback) owner.callback).onResult(false);
        }
    }
}
