package app.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velrilix.bstore.R;

import java.io.IOException;

import q3.a0_2;
import q3.e_2;
import q3.s_2;
import q3.v;
import q3.x_2;
import q3.y_2;
import r2.HttpClientFactory;
import r2.NetworkMonitor;

/**
 * Checks a payment a second after each edit of the payment-id field. It shows the response text e
 * in statusView: green when d is 200, red for any other value or for an IOException.
 */
public final class PaymentStatusWatcher implements TextWatcher {
    public final Context context;
    public final android.os.Handler handler;
    public final android.widget.ProgressBar progressBar;
    public final String appId;
    public final android.widget.TextView statusView;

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
        // Runs on the handler's looper. UI changes are posted again to the same handler, so they
        // run after this body returns.
        final Runnable runnable = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {

                if (NetworkMonitor.getInstance(PaymentStatusWatcher.this.context).isConnected()) {

                    // Both callback paths hide the progress bar again. The offline branch never
                    // touches it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });

                    try {

                        final String appId = PaymentStatusWatcher.this.appId;

                        // This is read when the runnable runs, not at edit time, so it holds the
                        // field's text one second after the edit.
                        String paymentId = editable.toString();

                        e_2 callback = new e_2() {

                            @Override
                            public final void a(final IOException exception) {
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
                            public final void b(final a0_2 httpResponse) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        statusView.setText(httpResponse.e);
                                        // Only a d of exactly 200 turns the text green; any other
                                        // value shows red.
                                        if (httpResponse.d == 200) {
                                            statusView.setTextColor(context.getResources().getColor(R.color.color_green));
                                        } else {
                                            statusView.setTextColor(context.getResources().getColor(R.color.color_red));
                                        }
                                    }
                                });
                            }
                        };
                        s_2.a_2 urlBuilder = s_2.k(new StringBuilder().append("https://payments.example:40431").append("/api/v1/payments").toString()).j();
                        urlBuilder.a("appId", appId);
                        urlBuilder.a("paymentId", paymentId);

                        v httpClient = HttpClientFactory.getClient();
                        y_2.a_2 requestBuilder = new y_2.a_2();
                        requestBuilder.d(urlBuilder.b());
                        final y_2 request = requestBuilder.a();
                        // Nothing here waits for the result. It reaches the UI only through the
                        // callback's a or b, each posting to handler.
                        x_2.d(httpClient, request, false).b(callback);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline, only the text changes; its colour stays from the previous result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusView.setText(context.getString(R.string.no_connection));
                        }
                    });
                }
            }
        };

        // Earlier pending checks are not removed, so each edit sends its own request a second
        // later.
        handler.postDelayed(runnable, 1000L);
    }
}
