package t3;

import java.io.IOException;

import q3.a0_2;
import q3.t;
import q3.v;
import q3.y_2;

public final class a_2 implements t {
    public final v a;

    public a_2(v client) {
        this.a = client;
    }

    @Override // q3.t
    public final a0_2 a(u3.f_2 chain) {
        y_2 request = chain.f;
        f_2 call = chain.b;
        // True for any method other than GET; passed to call.e.
        boolean notGet = !request.b.equals("GET");
        v client = this.a;
        int i = chain.i;
        int j = chain.j;
        int k = chain.k;
        u3.c codec;
        try {
            codec = call.e(i, j, k, client.u, notGet).h(client, chain, call);
            // Set under call.d's lock so code locking the same object sees the codec.
            synchronized (call.d) {
                call.n = codec;
            }
        } catch (IOException e) {
            // a declares no exceptions, so d_2 must be unchecked.
            throw new d_2(e);
        }
        return chain.a(request, call, codec, call.b());
    }
}
