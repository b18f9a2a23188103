/*
 * Calls refreshPayment on the stored PaymentActions once each time this runnable is run or posted.
 */
package app.payment;

import com.velrilix.preferences.PaymentActions;

public final class PaymentActionRunnable implements Runnable {
    public final PaymentActions actions;

    public PaymentActionRunnable(PaymentActions actions) {
        this.actions = actions;
    }

    @Override
    public final void run() {
        this.actions.refreshPayment();
    }
}
