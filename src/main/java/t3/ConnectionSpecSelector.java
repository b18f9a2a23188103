/*
 * Chooses which TLS connection spec to apply to a socket and configures the socket with it,
 * advancing through the list on each call so that a retry tries the next compatible spec. After
 * picking a spec it records whether any later spec could still serve as a fallback, narrows the
 * socket's enabled cipher suites and protocols to those the spec allows, and, on a fallback
 * attempt, adds the supported fallback signalling suite. One selector keeps state across calls, so
 * it should be reused for the attempts of a single connection.
 */
package t3;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.internal.Util;
import okhttp3.TlsVersion;

/**
 * Finds the first spec at or after nextModeIndex that accepts the socket. It then sets that
 * spec's protocols and cipher suites on the socket.
 */
public final class ConnectionSpecSelector {
    /**
     * Set by each configureSecureSocket call to whether some spec after the chosen one is also
     * compatible with the socket.
     */
    public boolean isFallbackPossible;
    /**
     * Read but never set in this class; when true, configureSecureSocket appends the fallback
     * suite and the value appears in the exception message.
     */
    public boolean isFallback;
    /**
     * Index of the first spec the next call will consider; it moves to one past each chosen spec.
     */
    public int nextModeIndex = 0;
    public final List<ConnectionSpec> connectionSpecs;

    public ConnectionSpecSelector(List<ConnectionSpec> list) {
        this.connectionSpecs = list;
    }

    public final ConnectionSpec configureSecureSocket(SSLSocket socket) {
        ConnectionSpec spec;
        int index = this.nextModeIndex;
        int size = this.connectionSpecs.size();
        while (true) {
            if (index >= size) {
                spec = null;
                break;
            }
            spec = this.connectionSpecs.get(index);
            if (spec.isCompatible(socket)) {
                // With specs A, B, C, nextModeIndex 0 and only B compatible, B is chosen and
                // nextModeIndex becomes 2, so a later call starts at C.
                this.nextModeIndex = index + 1;
                break;
            }
            index++;
        }
        // No match from nextModeIndex on, including an empty list, throws UnknownServiceException.
        if (spec == null) {
            throw rethrow(new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + this.isFallback + ", modes=" + this.connectionSpecs + ", supported protocols=" + Arrays.toString(socket.getEnabledProtocols())));
        }
        // Second scan, from the spec after the chosen one: in the example above it checks only C
        // and sets isFallbackPossible to whether C is compatible.
        int next = this.nextModeIndex;
        boolean possible;
        while (true) {
            if (next >= this.connectionSpecs.size()) {
                possible = false;
                break;
            }
            if (this.connectionSpecs.get(next).isCompatible(socket)) {
                possible = true;
                break;
            }
            next++;
        }
        this.isFallbackPossible = possible;
        String[] cipherSuites;
        if (spec.cipherSuites() != null) {
            // A spec that lists cipher suites keeps only the socket's enabled suites it also
            // names; a spec with a null list leaves the enabled suites unchanged, and protocols
            // below follow the same rule.
            cipherSuites = Util.intersect(Util.NATURAL_ORDER, socket.getEnabledCipherSuites(), javaNames(spec.cipherSuites()));
        } else {
            cipherSuites = socket.getEnabledCipherSuites();
        }
        String[] protocols = spec.tlsVersions() != null ? Util.intersect(Util.NATURAL_ORDER, socket.getEnabledProtocols(), tlsNames(spec.tlsVersions()))
                : socket.getEnabledProtocols();
        String[] supportedCipherSuites = socket.getSupportedCipherSuites();
        Comparator comparator = Util.NATURAL_ORDER;
        int length = supportedCipherSuites.length;
        // Ends as the position of the fallback signalling suite in the supported suites, or -1
        // when the socket does not support it.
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
        if (this.isFallback && fallbackIndex != -1) {
            String fallbackSuite = supportedCipherSuites[fallbackIndex];
            int newLength = cipherSuites.length + 1;
            String[] extended = new String[newLength];
            System.arraycopy(cipherSuites, 0, extended, 0, cipherSuites.length);
            extended[newLength - 1] = fallbackSuite;
            cipherSuites = extended;
        }
        // Copies the chosen spec and replaces its suites and versions with the narrowed arrays, so
        // the socket gets only what both sides allow, while the unmodified spec is what gets
        // returned.
        ConnectionSpec.Builder builder = new ConnectionSpec.Builder(spec);
        builder.cipherSuites(cipherSuites);
        builder.tlsVersions(protocols);
        ConnectionSpec applied = builder.build();
        String[] appliedProtocols = tlsNames(applied.tlsVersions());
        if (appliedProtocols != null) {
            socket.setEnabledProtocols(appliedProtocols);
        }
        String[] appliedCipherSuites = javaNames(applied.cipherSuites());
        if (appliedCipherSuites != null) {
            socket.setEnabledCipherSuites(appliedCipherSuites);
        }
        return spec;
    }

    /**
     * Converts each cipher suite to its Java name in list order; a null list would throw
     * NullPointerException.
     */
    private static String[] javaNames(List<CipherSuite> suites) {
        String[] names = new String[suites.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = suites.get(i).javaName();
        }
        return names;
    }

    private static String[] tlsNames(List<TlsVersion> versions) {
        String[] names = new String[versions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = versions.get(i).javaName();
        }
        return names;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
