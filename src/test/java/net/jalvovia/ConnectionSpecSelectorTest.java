/*
 * Checks that ConnectionSpecSelector tries its connection specs in list order, skipping any the
 * socket cannot support, and allows a retry with the next spec only after a plain handshake
 * failure while specs remain.
 */
package net.jalvovia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import org.junit.Test;

public class ConnectionSpecSelectorTest {
    /**
     * Each call gives a fresh, unconnected socket from the JDK's default SSL context, so nothing
     * applied to an earlier socket carries over.
     */
    private static SSLSocket socket() throws Exception {
        return (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
    }

    @Test
    public void choosesSpecsInOrderAndRetriesOnlyRecoverableHandshakeFailures() throws Exception {
        new OkHttpClient(); // installs the socket configurer, as any client does
        ConnectionSpec tls12 = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build();
        // COMPATIBLE_TLS asks for TLS 1.0 alone, which the JDK's sockets no longer enable: it is skipped.
        ConnectionSpecSelector selector = new ConnectionSpecSelector(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.MODERN_TLS, tls12));
        assertSame(ConnectionSpec.MODERN_TLS, selector.configureSecureSocket(socket()));

        // A handshake failure with no other cause allows a retry with the next spec.
        assertTrue(selector.retryAfterFailure(new SSLHandshakeException("handshake")));
        SSLHandshakeException certificate = new SSLHandshakeException("certificate");
        certificate.initCause(new CertificateException());
        // Protocol errors, interruptions, certificate failures, unverified peers and plain I/O
        // errors never allow a retry.
        for (IOException e : new IOException[] {new ProtocolException(), new InterruptedIOException(), certificate, new SSLPeerUnverifiedException("peer"), new IOException()}) {
            assertFalse(e.toString(), selector.retryAfterFailure(e));
        }

        // The next call resumes after MODERN_TLS, so tls12 is chosen.
        assertSame(tls12, selector.configureSecureSocket(socket()));
        assertFalse(selector.retryAfterFailure(new SSLHandshakeException("no spec left")));
        // With every spec used, none is left to apply and configuring throws.
        assertThrows(UnknownServiceException.class, () -> selector.configureSecureSocket(socket()));
    }
}
