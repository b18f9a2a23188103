package app.payment;

import android.view.View;

import com.velrilix.preferences.PaymentActions;

import java.io.IOException;

import q3.a0_2;
import q3.e_2;

/**
 * Failure and response are handled the same way: hide progress, then refresh the payment.
 */
public final class ReportCallback implements e_2 {
    public final PaymentActions actions;
    public final android.os.Handler handler;

    public ReportCallback(PaymentActions actions, android.os.Handler handler) {
        this.actions = actions;
        this.handler = handler;
    }

    @Override
    public final void a(final IOException e) {
        // Posting keeps both UI calls on the handler's looper, whatever thread calls a or b.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                actions.setProgressVisibility(View.INVISIBLE);
                actions.refreshPayment();
            }
        });
    }

    @Override
    public final void b(final a0_2 httpResponse) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                actions.setProgressVisibility(View.INVISIBLE);
                actions.refreshPayment();
            }
        });
    }
}
