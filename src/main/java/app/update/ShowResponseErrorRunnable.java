package app.update;

import q3.a0_2;

public final class ShowResponseErrorRunnable implements Runnable {

    public final DownloadCallback holder;
    public final a0_2 result;

    public ShowResponseErrorRunnable(DownloadCallback holder, a0_2 result) {
        this.holder = holder;
        this.result = result;
    }

    @Override
    public final void run() {
        AppViewBinder.showError(holder.container, result.e);
    }
}
