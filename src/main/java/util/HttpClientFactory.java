/*
 * Owns one lazily created OkHttpClient that all callers share, and sends payment changes to the
 * payments endpoint. addPayment posts account, appId and paymentId as query parameters, and
 * cancelPayment deletes by account and appId. Both enqueue their call, so the callback runs on an
 * OkHttp worker thread, not on the caller's.
 */
package util;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class HttpClientFactory {
    private static final String PAYMENTS_URL = "https://payments.example:40431/api/v1/app-payments";

    private static OkHttpClient client;

    /**
     * Being synchronized means two first callers get the same client rather than each building
     * one.
     */
    public static synchronized OkHttpClient getClient() throws IOException {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public final void addPayment(String account, String appId, String paymentId, Callback callback) throws IOException {
        HttpUrl url = HttpUrl.get(PAYMENTS_URL).newBuilder()
                .addQueryParameter("account", account)
                .addQueryParameter("appId", appId)
                .addQueryParameter("paymentId", paymentId)
                .build();
        // OkHttp needs a body for POST, so an empty one with no media type is sent.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(null, new byte[0]))
                .build();
        getClient().newCall(request).enqueue(callback);
    }

    public final void cancelPayment(String account, String appId, Callback callback) throws IOException {
        HttpUrl url = HttpUrl.get(PAYMENTS_URL).newBuilder()
                .addQueryParameter("account", account)
                .addQueryParameter("appId", appId)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .build();
        getClient().newCall(request).enqueue(callback);
    }
}
