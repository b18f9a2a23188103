package com.velrilix.bstore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import okhttp3.Dispatcher;
import util.HttpClientFactory;

public final class TestSupport {

    // Runs the main looper (its clock included) until no request has been in flight for 1.2 s of it.
    public static void settle() throws Exception {
        Dispatcher dispatcher = HttpClientFactory.getClient().dispatcher();
        // Six quiet 200 ms rounds make the 1.2 s, and 500 rounds is the cap. The real 20 ms sleep
        // lets the HTTP threads make progress, which idling the looper's clock does not do.
        for (int quiet = 0, i = 0; quiet < 6 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            quiet = dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 ? quiet + 1 : 0;
        }
    }
}
