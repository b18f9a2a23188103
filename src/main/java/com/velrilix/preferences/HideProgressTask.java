/*
 * Hides the owner's progress bar; posted to the main thread after a payment-status response is
 * handled.
 */
package com.velrilix.preferences;

import android.view.View;

public final class HideProgressTask implements Runnable {
    public final PaymentActions owner;

    public HideProgressTask(PaymentActions item) {
        owner = item;
    }

    @Override
    public final void run() {
        owner.setProgressVisibility(View.INVISIBLE);
    }
}
