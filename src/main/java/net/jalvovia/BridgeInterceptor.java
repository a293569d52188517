package net.jalvovia;

import java.io.IOException;

import network.HttpClient;
import network.Interceptor;
import network.Request;
import network.Response;
import pipeline.RealChain;

/**
 * Opens a new stream on the chain's allocation and proceeds with the request.
 * Health checks are extensive for every method except GET.
 */
public final class BridgeInterceptor implements Interceptor {
  public final HttpClient client;

  public BridgeInterceptor(HttpClient client) {
    this.client = client;
  }

  @Override public Response intercept(Interceptor.Chain chain) throws IOException {
    // This assumes the chain is a RealChain. Any other Chain throws ClassCastException.
    RealChain realChain = (RealChain) chain;
    Request userRequest = realChain.request();
    Allocation allocation = realChain.allocation();
    // Only an exact "GET" skips the extensive checks. The comparison is case-sensitive, so "get"
    // or "POST" get them.
    boolean        doExtensiveHealthChecks = !userRequest.method().equals("GET");

    // The stream is opened before proceeding, so the next interceptor receives it along with the
    // connection.
    HttpStream httpCodec = allocation.newStream(client, chain, doExtensiveHealthChecks);
    RealConnection connection = allocation.timeout();

    return realChain.proceed(userRequest, allocation, httpCodec, connection);
  }
}
