/*
 * Robolectric unit tests for lower-level pieces: VersionInfo's text reading and size descriptions,
 * ConnectionSpecSelector's choice of TLS settings, a hand-built OkHttp interceptor chain that
 * includes ConnectInterceptor, and ChipOutlineProvider. The read helper builds a VersionInfo over
 * a byte stream and sets size, code and date to steer readText. describe builds a VersionInfo from
 * JSON and renders it.
 */
package com.velrilix.bstore;

import static org.junit.Assert.*;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;

import app.chip.ChipOutlineProvider;
import app.model.VersionInfo;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import config.LineFilter;

import java.io.ByteArrayInputStream;
import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;
import okhttp3.internal.http.BridgeInterceptor;
import okhttp3.internal.http.CallServerInterceptor;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http.RetryAndFollowUpInterceptor;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreServer;
import t3.ConnectInterceptor;
import t3.ConnectionSpecSelector;
import util.HttpClientFactory;

@RunWith(RobolectricTestRunner.class)
public final class InternalsTest {

    @Test
    public final void readTextKeepsAskedLines() {
        String text = "a1\nb2\na3\nb4\na5";
        LineFilter filter = new LineFilter() {
            public boolean apply(String line) {
                return line.startsWith("a");
            }
        };
        // With code -1 and no filter, all five lines come back unchanged.
        assertEquals(text, read(text, -1, -1, null));
        // Code 3 keeps the last three lines.
        assertEquals("a3\nb4\na5", read(text, -1, 3, null));
        assertEquals("a1\na3\na5", read(text, -1, -1, filter));
        // The filter leaves a1, a3 and a5, and code 2 keeps the last two of those, a3 and a5.
        assertEquals("a3\na5", read(text, -1, 2, filter));
    }

    @Test
    public final void timedReadEnds() throws Exception {
        final String[] text = new String[1];
        Thread reader = new Thread(new Runnable() {
            public void run() {
                // With size 1000 the read must still end with both lines.
                text[0] = read("a1\nb2", 1000, -1, null);
            }
        });
        // The daemon flag and the 10 s join keep a stuck reader from hanging the run; a timeout
        // leaves text[0] null and fails the check.
        reader.setDaemon(true);
        reader.start();
        reader.join(10000);
        assertEquals("a1\nb2", text[0]);
    }

    @Test
    public final void describeSizes() throws Exception {
        // Size 0 gives the name alone.
        assertEquals("v", describe(0));
        assertEquals("v · 1023 B", describe(1023));
        assertEquals("v · 1 KB", describe(1024));
        // Units step by 1024 and round down: 1048575 is 1023.999 KB, shown as 1023 KB, and 1048576
        // is exactly 1 MB.
        assertEquals("v · 1023 KB", describe(1048575));
        assertEquals("v · 1 MB", describe(1048576));
        assertEquals("v · 1023 MB", describe(1073741823));
        assertEquals("v · 1 GB", describe(1073741824));
    }

    @Test
    public final void specSelectorAppliesCompatibleSpecs() throws Exception {
        ConnectionSpec old = spec(TlsVersion.SSL_3_0);
        ConnectionSpec one = spec(TlsVersion.TLS_1_2);
        // The list alternates an SSL 3.0 spec and a TLS 1.2 spec, and picks are expected only at
        // indexes 1 and 3.
        ConnectionSpecSelector selector = new ConnectionSpecSelector(Arrays.asList(old, one, old, one));
        SSLSocket socket = socket();
        // The first pick is index 1; nextModeIndex 2 points past it, and index 3 still allows a
        // fallback.
        assertSame(one, selector.configureSecureSocket(socket));
        assertTrue(selector.isFallbackPossible);
        assertEquals(2, selector.nextModeIndex);
        // The socket is narrowed to the chosen spec's protocol and its single cipher suite.
        assertArrayEquals(new String[] {"TLSv1.2"}, socket.getEnabledProtocols());
        String suite = CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256.javaName();
        assertArrayEquals(new String[] {suite}, socket.getEnabledCipherSuites());
        // Marking a fallback makes the next pick index 3, the last usable one, and appends
        // TLS_FALLBACK_SCSV.
        selector.isFallback = true;
        socket = socket();
        assertSame(one, selector.configureSecureSocket(socket));
        assertFalse(selector.isFallbackPossible);
        assertEquals(4, selector.nextModeIndex);
        assertArrayEquals(new String[] {suite, "TLS_FALLBACK_SCSV"}, socket.getEnabledCipherSuites());
        // Configuring fails with UnknownServiceException once every spec has been tried, for a
        // list of only SSL 3.0, and for an empty list.
        assertTrue(fails(selector));
        assertTrue(fails(new ConnectionSpecSelector(Arrays.asList(old))));
        assertTrue(fails(new ConnectionSpecSelector(Collections.<ConnectionSpec>emptyList())));
    }

    @Test
    public final void connectStepServesRequest() throws Exception {
        StoreServer.start().reset();
        OkHttpClient client = HttpClientFactory.getClient();
        Request request = new Request.Builder()
                .url("https://apps.example:40431/api/v1/versions?appId=com.velrilix.bstore").build();
        // ConnectInterceptor sits where OkHttp's own connect step would be, between the bridge and
        // call-server steps.
        List<okhttp3.Interceptor> steps = Arrays.asList(new RetryAndFollowUpInterceptor(client, false),
                new BridgeInterceptor(client.cookieJar()), new ConnectInterceptor(client), new CallServerInterceptor(false));
        // Index 0 starts at the first step, and the three 9000 values are the connect, read and
        // write timeouts in milliseconds.
        okhttp3.Response response = new RealInterceptorChain(steps, null, null, null, 0, request,
                client.newCall(request), EventListener.NONE, 9000, 9000, 9000).proceed(request);
        assertEquals(200, response.code());
        // The reply for this app must name its beta build.
        assertTrue(response.body().string().contains("1.1.0-beta2"));
    }

    @Test
    public final void chipOutlineFollowsDrawable() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_BStore);
        Chip chip = new Chip(context);
        // Bounds of 200 by 100 give the drawable a non-empty outline to copy.
        chip.getChipDrawable().setBounds(0, 0, 200, 100);
        Outline expected = new Outline();
        Outline outline = new Outline();
        chip.getChipDrawable().getOutline(expected);
        new ChipOutlineProvider(chip).getOutline(chip, outline);
        Rect expectedRect = new Rect();
        Rect rect = new Rect();
        assertTrue(expected.getRect(expectedRect) && !expectedRect.isEmpty());
        assertTrue(outline.getRect(rect));
        assertEquals(expectedRect, rect);
        // The provider reproduces the drawable's rect and corner radius.
        assertEquals(expected.getRadius(), outline.getRadius(), 0);
        Chip bare = new Chip(context) {
            public ChipDrawable getChipDrawable() {
                return null;
            }
        };
        // Alpha starts at 1, so the check below shows that the provider set it to 0 when there is
        // no drawable.
        outline.setAlpha(1);
        new ChipOutlineProvider(bare).getOutline(bare, outline);
        assertEquals(0, outline.getAlpha(), 0);
    }

    /**
     * Sets size, code and date as given, with date holding the LineFilter.
     */
    private static String read(String text, int size, int code, LineFilter filter) {
        VersionInfo info = new VersionInfo(new ByteArrayInputStream(text.getBytes()));
        info.size = size;
        info.code = code;
        info.date = filter;
        return info.readText();
    }

    private static String describe(int size) throws Exception {
        // Only name and size are set.
        JSONObject json = new JSONObject().put("name", "v").put("size", size);
        return new VersionInfo(json).describe(RuntimeEnvironment.getApplication()).toString();
    }

    private static ConnectionSpec spec(TlsVersion version) {
        // MODERN_TLS narrowed to one TLS version and one cipher suite.
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(version)
                .cipherSuites(CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256).build();
    }

    private static SSLSocket socket() throws Exception {
        // A new unconnected socket each time, so each check starts from the default protocols and
        // suites.
        return (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
    }

    /**
     * True only for UnknownServiceException; any other exception, or none at all, gives false.
     */
    private static boolean fails(ConnectionSpecSelector selector) throws Exception {
        try {
            selector.configureSecureSocket(socket());
        } catch (Exception e) {
            return e instanceof UnknownServiceException;
        }
        return false;
    }
}
