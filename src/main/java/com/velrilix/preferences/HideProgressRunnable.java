/*
 * Hides the owner's progress bar; posted to the main thread by the payment-status failure path.
 */
package com.velrilix.preferences;

import android.view.View;

public final class HideProgressRunnable implements Runnable {
    public final PaymentActions owner;

    public HideProgressRunnable(PaymentActions item) {
        owner = item;
    }

    @Override
    public final void run() {
        owner.setProgressVisibility(View.INVISIBLE);
    }
}
