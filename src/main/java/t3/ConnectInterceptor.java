/*
 * Works as the OkHttp interceptor step that obtains a stream for the request before passing it on.
 * It takes the call's StreamAllocation from the chain, asks it for a codec with a flag derived
 * from the request method, and forwards the request with that allocation, codec and connection to
 * the next interceptor.
 */
package t3;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.RealInterceptorChain;

public final class ConnectInterceptor implements Interceptor {
    public final OkHttpClient client;

    public ConnectInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The cast requires the chain to be OkHttp's RealInterceptorChain; any other Chain
        // implementation makes this line throw ClassCastException.
        StreamAllocation call = ((RealInterceptorChain) chain).streamAllocation();
        // True for any method other than GET; passed to call.newStream.
        boolean notGet = !request.method().equals("GET");
        HttpCodec codec = call.newStream(client, chain, notGet);
        return ((RealInterceptorChain) chain).proceed(request, call, codec, call.connection());
    }
}
