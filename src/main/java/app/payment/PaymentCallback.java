/*
 * Acts as an OkHttp callback that, on either outcome of a call, hides the progress indicator and
 * then refreshes the payment through the stored PaymentActions. Neither the exception nor the
 * response body is read, so both paths post the same two steps to the handler and differ only in
 * which OkHttp method triggered them.
 */
package app.payment;

import android.view.View;

import com.velrilix.preferences.PaymentActions;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class PaymentCallback implements Callback {
    public final PaymentActions actions;
    public final android.os.Handler handler;

    public PaymentCallback(PaymentActions actions, android.os.Handler handler) {
        this.actions = actions;
        this.handler = handler;
    }

    @Override
    public final void onFailure(Call call, final IOException e) {
        // Posting runs the UI calls on the handler's looper, whichever thread calls back. The
        // progress bar is hidden before the refresh.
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
        // The same two steps as onFailure, so a response with any status code, including an error
        // code, is handled exactly like a failed call.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                actions.setProgressVisibility(View.INVISIBLE);
                actions.refreshPayment();
            }
        });
    }
}
