/*
 * On show, expands the sheet completely; any dialog other than an ActionBottomSheetDialog makes
 * the cast throw.
 */
package app.update;

import android.content.DialogInterface;

public final class ExpandSheetOnShowListener implements DialogInterface.OnShowListener {

    @Override
    public final void onShow(DialogInterface dialog) {
        final ActionBottomSheetDialog bottomSheetDialog = (ActionBottomSheetDialog) dialog;
        bottomSheetDialog.expand();
    }
}
