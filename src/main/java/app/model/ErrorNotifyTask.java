/*
 * Runs on the main thread and reports any network failure from CallbackAdapter as an unavailable
 * result, onResult(false).
 */
package app.model;

import java.io.IOException;

import update.UpdateChecker;

public final class ErrorNotifyTask implements Runnable {
    public final CallbackAdapter owner;
    public final IOException exception;

    public ErrorNotifyTask(CallbackAdapter owner, IOException exception) {
        this.owner = owner;
        this.exception = exception;
    }

    @Override
    public final void run() {
        AppInfo.ExtraMarker callback = owner.callback;
        exception.getLocalizedMessage();
        ((UpdateChecker.Callback) callback).onResult(false);
    }
}
