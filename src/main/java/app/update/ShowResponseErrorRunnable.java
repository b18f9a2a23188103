/*
 * Posted to the main thread for a non-200 download reply. It shows the HTTP status message in the
 * error box and leaves hiding the progress bar to HideProgressRunnable.
 */
package app.update;

import okhttp3.Response;

public final class ShowResponseErrorRunnable implements Runnable {

    public final DownloadCallback holder;
    public final Response result;

    public ShowResponseErrorRunnable(DownloadCallback holder, Response result) {
        this.holder = holder;
        this.result = result;
    }

    @Override
    public final void run() {
        AppViewBinder.showError(holder.container, result.message());
    }
}
