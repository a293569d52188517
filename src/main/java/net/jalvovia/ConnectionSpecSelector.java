package net.jalvovia;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;

/**
 * Handles the connection handshake for a new connection and indicates if connection retry is
 * needed, as indicated by {@link #retryAfterFailure(IOException)}.
 */
public final class ConnectionSpecSelector {
  /** The connection specs to try, in order of preference. */
  private final List<ConnectionSpec> connectionSpecs;
  /**
   * Index of the next spec to try. It moves past each chosen spec, so a retry never reuses one.
   */
  private int nextModeIndex = 0;

  /** True if a compatible spec remains after the one chosen last. */
  private boolean isFallbackPossible;
  /**
   * Becomes true once any failure is reported. It is then passed to Internal.instance.apply on every
   * later configuration.
   */
  private boolean isFallback;

  public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
    this.connectionSpecs = connectionSpecs;
  }

  private boolean anyCompatible(SSLSocket socket) {
    // Only scans specs after the last chosen one.
    for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
      if (connectionSpecs.get(i).isCompatible(socket)) {
        return true;
      }
    }
    return false;
  }

  /** Chooses the next connection spec to try. Throws UnknownServiceException if none are left. */
  public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
    ConnectionSpec spec = null;
    int size = this.connectionSpecs.size();
    int i = this.nextModeIndex;
    while (i < size) {
      ConnectionSpec candidate = this.connectionSpecs.get(i);
      if (candidate.isCompatible(sslSocket)) {
        spec = candidate;
        i++;
        // This points one past the chosen spec.
        this.nextModeIndex = i;
        break;
      }
      i++;
    }
    // No compatible spec remains from nextModeIndex onward.
    if (spec == null) {
      throw new UnknownServiceException(
          "Unable to find acceptable protocols. isFallback=" + isFallback
          + ", modes=" + this.connectionSpecs
          + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
    }
    // This is computed after advancing, so it reflects only the specs still left.
    this.isFallbackPossible = anyCompatible(sslSocket);
    okhttp3.internal.Internal.instance.apply(spec, sslSocket, this.isFallback);
    return spec;
  }

  /**
   * Returns true if the socket connection should be retried.
   */
  public boolean retryAfterFailure(IOException e) {
    // This is set before any check, so the next configuration runs as a fallback even when no
    // retry is advised.
    isFallback = true;

    if (!isFallbackPossible) {
      return false;
    }

    // If there was a protocol problem, don't recover.
    if (e instanceof ProtocolException) {
      return false;
    }

    // If there was an interruption, don't recover.
    if (e instanceof InterruptedIOException) {
      return false;
    }

    if (e instanceof SSLHandshakeException) {
      // If the problem was a CertificateException, do not retry.
      if (e.getCause() instanceof CertificateException) {
        // Handshake failures caused by certificate problems are never retried.
        return false;
      }
    }
    if (e instanceof SSLPeerUnverifiedException) {
      return false;
    }

    // Only handshake and SSL protocol errors lead to a retry. Every other IOException returns
    // false.
    return (e instanceof SSLHandshakeException || e instanceof SSLProtocolException);
  }
}
