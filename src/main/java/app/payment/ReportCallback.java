/*
 * Acts as an OkHttp callback that hides the progress indicator and refreshes the payment through
 * PaymentActions once a call ends, whatever the outcome. The exception and the response are not
 * inspected, so success, HTTP error and network failure all lead to the same two posted steps.
 */
package app.payment;

import android.view.View;

import com.velrilix.preferences.PaymentActions;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ReportCallback implements Callback {
    public final PaymentActions actions;
    public final android.os.Handler handler;

    public ReportCallback(PaymentActions actions, android.os.Handler handler) {
        this.actions = actions;
        this.handler = handler;
    }

    @Override
    public final void onFailure(Call call, final IOException e) {
        // Posting keeps both UI calls on the handler's looper, whatever thread calls back.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                actions.setProgressVisibility(View.INVISIBLE);
                actions.refreshPayment();
            }
        });
    }

    @Override
    public final void onResponse(Call call, final Response httpResponse) {
        // Identical to onFailure, so the response code and body have no effect on what the UI
        // does.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                actions.setProgressVisibility(View.INVISIBLE);
                actions.refreshPayment();
            }
        });
    }
}
