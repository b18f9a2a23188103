/*
 * Reports whether an active network is connected, using the system ConnectivityManager.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkMonitor {
    private final ConnectivityManager connectivityManager;

    private NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkMonitor getInstance(Context context) {
        // Built from the application context, so no activity is held; each call makes a new
        // instance.
        return new NetworkMonitor(context.getApplicationContext());
    }

    public final boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and so false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
