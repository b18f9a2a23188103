/*
 * Opens the add-payment bottom sheet when the payment chip is tapped. It inflates a layout with an
 * identity field, a progress bar and a status line, wires a watcher that reacts to typing, and
 * hands the layout to ConfirmAddListener, which reads the field when the sheet's action is
 * pressed.
 */
package com.velrilix.preferences;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.velrilix.bstore.R;

import app.update.ActionBottomSheetDialog;

import app.payment.PaymentStatusWatcher;

public final class AddPaymentListener implements View.OnClickListener {

    public final PaymentActions actions;
    public final Context context;

    public AddPaymentListener(PaymentActions item, Context c) {
        actions = item;
        context = c;
    }

    @Override
    public final void onClick(View v) {
        final PaymentActions actionsContext = actions;
        final Context dialogContext = context;
        // A fresh layout is inflated on every tap, so each sheet starts with an empty field and no
        // status.
        final View dialogLayout = ((LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_payment, null);

        // App id from the hosting SettingsActivity, or empty when hosted elsewhere; the watcher
        // uses it while the user types.
        final String appId = actionsContext.getSettingsKey();

        Handler handler = new Handler(Looper.getMainLooper());

        final ProgressBar progressBar = dialogLayout.findViewById(R.id.progress_bar);
        // Kept hidden until the watcher shows it.
        progressBar.setVisibility(View.INVISIBLE);

        final TextView paymentStatus = dialogLayout.findViewById(R.id.payment_status);

        final TextInputEditText paymentIdentityEditText = dialogLayout.findViewById(R.id.payment_identity_edittext);
        paymentIdentityEditText.addTextChangedListener(new PaymentStatusWatcher(dialogContext, handler, progressBar, appId, paymentStatus));

        final ActionBottomSheetDialog dialog = new ActionBottomSheetDialog(dialogContext);
        dialog.setOnShowListener(new DialogShowListener());

        // Gets this listener so it can reach the owning PaymentActions and context, plus the
        // layout to read the typed identity.
        dialog.actionListener = new ConfirmAddListener(this, dialogLayout);

        dialog.setTitle(R.string.action_add_payment);
        dialog.setCancelable(true);
        dialog.setContentView(dialogLayout);

        dialog.show();
    }
}
