/*
 * Posted to the main thread when a download fails; it hides the progress bar and shows the
 * exception's localized message in the row's error box.
 */
package app.update;

import android.view.View;

import java.io.IOException;

public final class ShowErrorRunnable implements Runnable {

    public final DownloadCallback holder;
    public final IOException exception;

    public ShowErrorRunnable(DownloadCallback holder, IOException e) {
        this.holder = holder;
        exception = e;
    }

    @Override
    public final void run() {
        holder.progressBar.setVisibility(View.INVISIBLE);
        AppViewBinder.showError(holder.container, exception.getLocalizedMessage());
    }
}
