package t3;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.SSLSocket;

import q3.g_2;
import q3.i_2;

/**
 * Applies to the socket the first spec in a, from index b on, that accepts it. It then sets that
 * spec's protocols and cipher suites on the socket.
 */
public final class b_2 {
    public boolean c_3;
    public boolean d;
    /**
     * This is where the next search starts. It moves past each chosen spec, so a retry on the same
     * object tries only later specs.
     */
    public int b = 0;
    public final List<i_2> a;

    public b_2(List<i_2> list) {
        this.a = list;
    }

    public final i_2 a(SSLSocket socket) {
        i_2 spec;
        int index = this.b;
        int size = this.a.size();
        while (true) {
            if (index >= size) {
                spec = null;
                break;
            }
            spec = this.a.get(index);
            if (spec.a(socket)) {
                this.b = index + 1;
                break;
            }
            index++;
        }
        // No match from b onward, including an empty list, throws UnknownServiceException.
        if (spec == null) {
            throw rethrow(new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + this.d + ", modes=" + this.a + ", supported protocols=" + Arrays.toString(socket.getEnabledProtocols())));
        }
        int next = this.b;
        boolean possible;
        while (true) {
            if (next >= this.a.size()) {
                possible = false;
                break;
            }
            if (this.a.get(next).a(socket)) {
                possible = true;
                break;
            }
            next++;
        }
        // Records whether any spec after the chosen one also accepts this socket.
        this.c_3 = possible;
        String[] cipherSuites;
        if (spec.c_3 != null) {
            cipherSuites = r3.c.p(g_2.b, socket.getEnabledCipherSuites(), spec.c_3);
        } else {
            cipherSuites = socket.getEnabledCipherSuites();
        }
        String[] protocols = spec.d != null ? r3.c.p(r3.c.o, socket.getEnabledProtocols(), spec.d)
                : socket.getEnabledProtocols();
        String[] supportedCipherSuites = socket.getSupportedCipherSuites();
        Comparator comparator = g_2.b;
        int length = supportedCipherSuites.length;
        int fallbackIndex = 0;
        while (true) {
            if (fallbackIndex >= length) {
                fallbackIndex = -1;
                break;
            }
            if (comparator.compare(supportedCipherSuites[fallbackIndex], "TLS_FALLBACK_SCSV") == 0) {
                break;
            }
            fallbackIndex++;
        }
        // On a fallback attempt, append the supported TLS_FALLBACK_SCSV suite.
        if (this.d && fallbackIndex != -1) {
            // For example, three enabled suites become four, with the fallback suite last.
            String fallbackSuite = supportedCipherSuites[fallbackIndex];
            int newLength = cipherSuites.length + 1;
            String[] extended = new String[newLength];
            System.arraycopy(cipherSuites, 0, extended, 0, cipherSuites.length);
            extended[newLength - 1] = fallbackSuite;
            cipherSuites = extended;
        }
        i_2.a_2 builder = new i_2.a_2(spec);
        builder.a(cipherSuites);
        builder.c(protocols);
        i_2 applied = new i_2(builder);
        String[] appliedProtocols = applied.d;
        // Null leaves the socket's current protocols as they are; the same holds for cipher suites
        // below.
        if (appliedProtocols != null) {
            socket.setEnabledProtocols(appliedProtocols);
        }
        String[] appliedCipherSuites = applied.c_3;
        if (appliedCipherSuites != null) {
            socket.setEnabledCipherSuites(appliedCipherSuites);
        }
        // Returns the list entry, not the adjusted copy applied to the socket.
        return spec;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
