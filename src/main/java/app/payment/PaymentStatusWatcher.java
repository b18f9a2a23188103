/*
 * Watches an editable payment-id field and schedules a status lookup on the handler one second
 * after the latest edit, replacing any lookup still waiting. When the lookup runs it checks
 * connectivity, shows the progress bar, builds a GET request carrying appId and the current field
 * text, and enqueues it on the shared OkHttp client. Every UI change, whether from the network
 * callback or the offline branch, is posted back to the handler, so the views are only touched on
 * its looper.
 */
package app.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velrilix.bstore.R;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;
import util.HttpClientFactory;
import util.NetworkMonitor;

/**
 * Checks a payment a second after each edit of the payment-id field. It shows the response message
 * in statusView: green when its code is 200, red for any other value or for an IOException.
 */
public final class PaymentStatusWatcher implements TextWatcher {
    public final Context context;
    public final android.os.Handler handler;
    public final android.widget.ProgressBar progressBar;
    public final String appId;
    public final android.widget.TextView statusView;
    /**
     * Holds the last scheduled lookup so that the next edit can cancel it; it is replaced on every
     * afterTextChanged call and never cleared after the lookup runs.
     */
    public Runnable pendingCheck;

    public PaymentStatusWatcher(Context context, android.os.Handler handler, android.widget.ProgressBar progressBar, String appId, android.widget.TextView statusView) {
        this.context = context;
        this.handler = handler;
        this.progressBar = progressBar;
        this.appId = appId;
        this.statusView = statusView;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        // Built fresh on each edit but run only if no later edit removes it first; it runs on the
        // handler's looper after the one-second delay.
        final Runnable runnable = new Runnable() {
            @Override
            public final void run() {

                // Without a connection no request is made and the progress bar is left as it was;
                // only the no-connection message is shown.
                if (NetworkMonitor.getInstance(PaymentStatusWatcher.this.context).isConnected()) {

                    // Posted rather than set directly so the progress bar is shown through the
                    // same queue as the later hide from the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });

                    try {

                        final String appId = PaymentStatusWatcher.this.appId;

                        // Read when the delayed runnable runs, not when the edit happened, so it
                        // holds the field's text one second after the last edit, for example the
                        // full id after several keystrokes.
                        String paymentId = editable.toString();

                        Callback callback = new Callback() {

                            @Override
                            public final void onFailure(Call call, final IOException exception) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        statusView.setText(exception.toString());
                                        statusView.setTextColor(context.getResources().getColor(R.color.color_red));
                                    }
                                });
                            }

                            @Override
                            public final void onResponse(Call call, final Response httpResponse) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        statusView.setText(httpResponse.message());
                                        // Only a code of exactly 200 turns the text green; any other
                                        // value shows red.
                                        if (httpResponse.code() == 200) {
                                            statusView.setTextColor(context.getResources().getColor(R.color.color_green));
                                        } else {
                                            statusView.setTextColor(context.getResources().getColor(R.color.color_red));
                                        }
                                    }
                                });
                            }
                        };
                        // The path is appended to a fixed base, and appId and paymentId are then
                        // added as query parameters, which the builder encodes.
                        HttpUrl.Builder urlBuilder = HttpUrl.get(new StringBuilder().append("https://payments.example:40431").append("/api/v1/payments").toString()).newBuilder();
                        urlBuilder.addQueryParameter("appId", appId);
                        urlBuilder.addQueryParameter("paymentId", paymentId);

                        OkHttpClient httpClient = HttpClientFactory.getClient();
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(urlBuilder.build());
                        final Request request = requestBuilder.build();
                        // Nothing here waits for the result. It reaches the UI only through the
                        // callback's onFailure or onResponse, each posting to handler.
                        httpClient.newCall(request).enqueue(callback);

                    } catch (IOException e) {
                        // Only printed; the progress bar set visible above is not hidden on this
                        // path and statusView is not updated.
                        e.printStackTrace();
                    }
                } else {
                    // Only the text is set here; the colour left from an earlier result stays as
                    // it was.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusView.setText(context.getString(R.string.no_connection));
                        }
                    });
                }
            }
        };

        // An earlier pending check is removed, so only the last of quick edits sends a request a
        // second later.
        handler.removeCallbacks(pendingCheck);
        pendingCheck = runnable;
        // With edits at 0 ms and 600 ms, the first runnable is removed and the lookup runs at
        // about 1600 ms.
        handler.postDelayed(runnable, 1000L);
    }
}
