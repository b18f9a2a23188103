/*
 * Handles the add-payment sheet's action. It reads the typed payment identity and the account
 * stored under settings_account, then asks HttpClientFactory to add the payment, with a
 * PaymentCallback that posts results through a main-thread handler. Without a connection no
 * request is made and a PaymentFinishRunnable is posted instead.
 */
package com.velrilix.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.velrilix.bstore.R;
import com.velrilix.bstore.SettingsActivity;

import java.io.IOException;

import util.HttpClientFactory;
import util.NetworkMonitor;

import app.payment.PaymentCallback;
import app.payment.PaymentFinishRunnable;

public final class ConfirmAddListener implements View.OnClickListener {
    public final AddPaymentListener listener;
    public final View dialogView;

    public ConfirmAddListener(AddPaymentListener item, View view) {
        listener = item;
        dialogView = view;
    }

    @Override
    public final void onClick(View v) {
        AppCompatEditText paymentIdentityEditText = dialogView.findViewById(R.id.payment_identity_edittext);
        AddPaymentListener componentOne1 = listener;
        PaymentActions componentOne2 = componentOne1.actions;
        Context context = componentOne1.context;

        // Taken as typed, so an empty field is sent as an empty identity.
        String paymentId = paymentIdentityEditText.getText().toString();
        String appId = componentOne2.getSettingsKey();
        // Stays empty unless the owning preference lives in a SettingsActivity.
        String preferencesName = "";
        if (componentOne2.getContext() instanceof SettingsActivity)
            preferencesName = ((SettingsActivity) componentOne2.getContext()).preferencesName;

        HttpClientFactory httpClientFactory = new HttpClientFactory();
        try {
            Handler handler = new Handler(Looper.getMainLooper());

            final NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
            if (networkMonitor.isConnected()) {
                componentOne2.setProgressVisibility(View.VISIBLE);
                // The default preferences file is used only when the activity's preferencesName is
                // null; otherwise the named file is opened, including the empty name used outside
                // a SettingsActivity.
                SharedPreferences sharedPreferences = preferencesName == null ? PreferenceManager.getDefaultSharedPreferences(context) :
                        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                // An empty string when no account has been chosen.
                String account = sharedPreferences.getString("settings_account", "");

                // The callback gets the main-thread handler so it can update the preference's
                // views from the network thread.
                httpClientFactory.addPayment(account, appId, paymentId, new PaymentCallback(componentOne2, handler));
            } else {
                handler.post(new PaymentFinishRunnable(componentOne2));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            componentOne2.setProgressVisibility(View.INVISIBLE);
            componentOne2.setStatus(e1.getLocalizedMessage());
        }
    }
}
