/*
 * Posted to the main thread by DownloadCallback to hide the download's progress bar once a reply
 * has been handled.
 */
package app.update;

import android.view.View;

public final class HideProgressRunnable implements Runnable {

    public final DownloadCallback holder;

    public HideProgressRunnable(DownloadCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.progressBar.setVisibility(View.INVISIBLE);
    }
}
