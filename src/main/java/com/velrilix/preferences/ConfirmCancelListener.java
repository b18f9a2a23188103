/*
 * Handles the cancel sheet's action. It resolves the app id and the stored settings_account, then
 * asks HttpClientFactory to cancel that payment, passing a ReportCallback bound to a main-thread
 * handler. Offline, a PaymentActionRunnable is posted instead of a request.
 */
package com.velrilix.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.velrilix.bstore.SettingsActivity;

import java.io.IOException;

import util.HttpClientFactory;
import util.NetworkMonitor;

import app.payment.ReportCallback;
import app.payment.PaymentActionRunnable;

public final class ConfirmCancelListener implements View.OnClickListener {

    public final CancelPaymentListener listener;

    public ConfirmCancelListener(CancelPaymentListener item) {
        listener = item;
    }

    @Override
    public final void onClick(View v) {
        CancelPaymentListener componentOne1 = listener;
        PaymentActions componentOne2 = componentOne1.actions;
        Context context = componentOne1.context;

        // Empty when the preference is not hosted in a SettingsActivity.
        final String appId = componentOne2.getSettingsKey();

        String preferencesName = "";
        if (componentOne2.getContext() instanceof SettingsActivity)
            preferencesName = ((SettingsActivity) componentOne2.getContext()).preferencesName;

        HttpClientFactory httpClientFactory = new HttpClientFactory();
        try {

            Handler handler = new Handler(Looper.getMainLooper());

            final NetworkMonitor networkMonitor = NetworkMonitor.getInstance(context);
            if (networkMonitor.isConnected()) {
                componentOne2.setProgressVisibility(View.VISIBLE);
                // Default preferences only when the activity's preferencesName is null; otherwise
                // the named file, or the empty name outside a SettingsActivity.
                SharedPreferences sharedPreferences = preferencesName == null ? PreferenceManager.getDefaultSharedPreferences(context) :
                        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                String account = sharedPreferences.getString("settings_account", "");

                // Only the account and app id are sent; no payment identity is needed to cancel.
                httpClientFactory.cancelPayment(account, appId, new ReportCallback(componentOne2, handler));
            } else {
                handler.post(new PaymentActionRunnable(componentOne2));
            }
        } catch (IOException e) {
            // Undoes the progress shown above and reports the error text in the summary.
            e.printStackTrace();
            componentOne2.setProgressVisibility(View.INVISIBLE);
            componentOne2.setStatus(e.getLocalizedMessage());
        }
    }
}
