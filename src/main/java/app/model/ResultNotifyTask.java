/*
 * Runs on the main thread and turns a payment-check response into a yes/no availability result.
 */
package app.model;

import okhttp3.Response;
import update.UpdateChecker;

public final class ResultNotifyTask implements Runnable {
    public final CallbackAdapter owner;
    public final Response response;

    public ResultNotifyTask(CallbackAdapter owner, Response response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        // Only the status code decides the result: 200 means available and any other code means
        // not; the body is not read.
        if (response.code() == 200) {
            ((UpdateChecker.Callback) owner.callback).onResult(true);
        } else {
            ((UpdateChecker.Callback) owner.callback).onResult(false);
        }
    }
}
