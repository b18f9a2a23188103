/*
 * Expands the action bottom sheet once it is shown, so its full content is visible at once.
 */
package com.velrilix.preferences;

import android.content.DialogInterface;

import app.update.ActionBottomSheetDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(final DialogInterface dialog) {
        ((ActionBottomSheetDialog) dialog).expand();
    }
}
