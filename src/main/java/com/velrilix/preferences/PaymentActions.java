/*
 * A chip row showing whether the selected app has a payment for the chosen account, with an add
 * chip when none is known and a cancel chip once one is found. refreshPayment reads the stored
 * account, queries the app-payments endpoint with OkHttp and records the result in hasPayment and
 * statusText; setStatus then triggers a rebind on the main thread, which redraws the chips and the
 * summary. A refresh runs when the initial value is set and again half a second after
 * construction, and an empty account disables the row instead of querying.
 */
package com.velrilix.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.Chip;
import com.velrilix.bstore.R;
import com.velrilix.bstore.SettingsActivity;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;

import util.HttpClientFactory;
import util.NetworkMonitor;

public class PaymentActions extends ChipGroupPreference {

    /**
     * Shown as the summary; null reads as an empty summary.
     */
    public CharSequence statusText = null;
    /**
     * Chooses the chip in bindChips; reset to false at the start of each refresh.
     */
    public Boolean hasPayment = false;

    public PaymentActions(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        scheduleInitialLoad();
    }

    public PaymentActions(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scheduleInitialLoad();
    }

    public PaymentActions(Context context, AttributeSet attrs) {
        super(context, attrs);
        scheduleInitialLoad();
    }

    public PaymentActions(Context context) {
        super(context);
        scheduleInitialLoad();
    }

    /**
     * Loads the payment status half a second after creation.
     */
    private void scheduleInitialLoad() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPayment();
            }
        }, 500);
    }

    @Override
    public final void bindChips(ViewGroup itemGroup) {
        // Cleared first so each rebind replaces the chip rather than adding a second one.
        itemGroup.removeAllViews();
        Context context = getContext();

        // hasPayment stays false, so the add chip shows, until refreshPayment finds a payment.
        if (!hasPayment) {
            final Chip button1 = new Chip(context, null);
            button1.setText(R.string.action_add_payment);
            button1.setOnClickListener(new AddPaymentListener(this, context));
            itemGroup.addView(button1);
        } else {
            final Chip button1 = new Chip(context, null);
            button1.setText(R.string.action_cancel_payment);
            button1.setOnClickListener(new CancelPaymentListener(this, context));
            itemGroup.addView(button1);
        }
    }

    /**
     * The field is set on the calling thread, often an OkHttp thread, while notifyChanged is
     * posted to the main thread; that rebinds the row, so getSummary and bindChips pick up the new
     * state.
     */
    public final void setStatus(CharSequence text) {
        statusText = text;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
            }
        });
    }

    /**
     * The code follows the prefix as a superscript: prefix "Not set" with code 404 gives "Not set"
     * and a raised "404".
     */
    public final void showStatusWithCode(String prefix, int code) {
        String codeString = String.valueOf(code);
        SpannableString superScript = null;
        if (codeString != null && !codeString.isEmpty()) {
            superScript = new SpannableString(codeString);
            superScript.setSpan(new SuperscriptSpan(), 0, superScript.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        CharSequence withOutStyle = TextUtils.concat(prefix, superScript);
        setStatus(withOutStyle);
    }

    /**
     * Clears the previous result before querying, so a failed or non-200 reply leaves the add chip
     * showing.
     */
    public final void refreshPayment() {
        hasPayment = false;
        statusText = null;

        Context appContext = getContext();
        String delivery = "https://payments.example:40431";
        final String requestPaymentStatusUri = delivery + "/api/v1/app-payments";
        final String appId = getSettingsKey();

        String preferencesName = "";
        if (getContext() instanceof SettingsActivity)
            preferencesName = ((SettingsActivity) getContext()).preferencesName;

        // Default preferences only when the activity's preferencesName is null; otherwise the
        // named file.
        SharedPreferences sharedPreferences = preferencesName == null ? PreferenceManager.getDefaultSharedPreferences(appContext) :
                appContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        final String account = sharedPreferences.getString("settings_account", "");

        if (!account.isEmpty()) {
            if (!isEnabled()) {
                setEnabled(true);
            }
            // Has no effect before the row is first bound, when itemGroup is still null.
            setEnabled(itemGroup, true);

            if (NetworkMonitor.getInstance(appContext).isConnected()) {
                setProgressVisibility(View.VISIBLE);
                try {

                    // OkHttp runs these methods on its own thread, so view changes are posted to
                    // the main looper and status goes through setStatus.
                    final Callback displayCallback = new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            setStatus(e.getLocalizedMessage());
                            new Handler(Looper.getMainLooper()).post(new HideProgressRunnable(PaymentActions.this));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only 200 counts as having a payment; any other code is shown as not
                            // set with the code.
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                final String jsonString = response.body().string();
                                // The hasPayment write and status update happen under the
                                // preference's lock.
                                synchronized (PaymentActions.this) {
                                    hasPayment = true;
                                    String paymentId = "";
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        paymentId = jsonObject.getString("paymentId");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // On malformed JSON the parser's message becomes the
                                        // status while hasPayment stays true.
                                        paymentId = e.getLocalizedMessage();
                                    }
                                    setStatus((CharSequence) (paymentId));
                                }
                            } else {
                                String text = appContext.getString(R.string.not_set);
                                showStatusWithCode(text, response.code());
                                // Closed on this path; the 200 path consumes the body through
                                // string().
                                response.close();
                            }
                            // Sent for every response that reaches onResponse, whatever its code.
                            appContext.sendBroadcast(new Intent("com.velrilix.UPDATE"));
                            new Handler(Looper.getMainLooper()).post(new HideProgressTask(PaymentActions.this));
                        }
                    };

                    OkHttpClient httpClient = HttpClientFactory.getClient();

                    // The query carries account, appId and an empty paymentId, as in
                    // app-payments?account=a&appId=b&paymentId= for account a and app b.
                    HttpUrl.Builder builder = HttpUrl.get(requestPaymentStatusUri).newBuilder();
                    builder.addQueryParameter("account", account);
                    builder.addQueryParameter("appId", appId);
                    builder.addQueryParameter("paymentId", "");

                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(builder.build());

                    // Asynchronous: this returns at once and the result arrives in
                    // displayCallback.
                    httpClient.newCall(requestBuilder.build()).enqueue(displayCallback);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Offline reports 408 beside the no-connection text without sending a request.
                int code = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                String text = appContext.getString(R.string.no_connection);
                showStatusWithCode(text, code);
            }
        } else {
            // With no stored account the whole row and its chips are disabled.
            if (isEnabled()) {
                setEnabled(false);
            }

            setEnabled(itemGroup, false);
        }
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as a string.
        return a.getString(index);
    }

    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Refreshes on attach instead of restoring a value; the delayed load from the constructor
        // runs as well.
        refreshPayment();
    }

    @Override
    public final CharSequence getSummary() {
        return statusText != null ? statusText : "";
    }
}
