/*
 * Calls refreshPayment on the stored PaymentActions once each time this runnable is run or posted.
 */
package app.payment;

import com.velrilix.preferences.PaymentActions;

public final class PaymentFinishRunnable implements Runnable {
    public final PaymentActions actions;

    public PaymentFinishRunnable(PaymentActions actions) {
        this.actions = actions;
    }

    @Override
    public final void run() {
        this.actions.refreshPayment();
    }
}
