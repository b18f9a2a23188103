/*
 * Shows a confirmation bottom sheet before cancelling a payment; its action is handled by
 * ConfirmCancelListener, which reads the owning PaymentActions and context back from this
 * listener.
 */
package com.velrilix.preferences;

import android.content.Context;
import android.view.View;

import com.velrilix.bstore.R;

import app.update.ActionBottomSheetDialog;
import app.update.ExpandSheetOnShowListener;

public final class CancelPaymentListener implements View.OnClickListener {
    public final PaymentActions actions;
    public final Context context;

    public CancelPaymentListener(PaymentActions componentOne1, Context componentOne2) {
        actions = componentOne1;
        context = componentOne2;
    }

    @Override
    public final void onClick(View v) {
        final Context dialogContext = context;
        final ActionBottomSheetDialog dialog = new ActionBottomSheetDialog(dialogContext);

        dialog.setTitle(R.string.dialog_confirm);

        CharSequence message = dialog.context.getText(R.string.dialog_cancel_payment);
        dialog.subtitle = message;

        dialog.setOnShowListener(new ExpandSheetOnShowListener());
        dialog.setCancelable(true);

        // No body view: the sheet shows only the title, the cancel-payment subtitle and its
        // action.
        dialog.setContentView(null);

        dialog.actionListener = new ConfirmCancelListener(this);

        dialog.show();
    }
}
