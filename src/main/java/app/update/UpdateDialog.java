/*
 * A bottom-sheet dialog that listens for an update broadcast while attached to a window and lets
 * its receiver rebind the content view's version rows. The receiver is registered on attach and
 * unregistered on detach, so each attach creates a new one. itemListener and versionListener carry
 * the app item used by the receiver and by the refresh loop.
 */
package app.update;

import android.content.Context;
import android.content.IntentFilter;

public final class UpdateDialog extends ActionBottomSheetDialog {

    public static final int DEFAULT_FLAGS;

    public UpdateReceiver receiver;

    public interface AppItemListener {
    }

    /**
     * Must be an AppItemCallback for UpdateReceiver to use it; null turns off rebinding on
     * broadcasts.
     */
    public AppItemListener itemListener;

    public interface VersionListener {
    }

    /**
     * Must be a VersionCallback whenever RefreshRunnable runs.
     */
    public VersionListener versionListener;

    static {
        DEFAULT_FLAGS = 0;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter("com.velrilix.UPDATE");
        receiver = new UpdateReceiver(this);
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(receiver);
    }

    public UpdateDialog(Context context) {
        super(context);
    }
}
