package net.jalvovia;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.RealInterceptorChain;

/**
 * Opens a new stream on the chain's allocation and proceeds with the request.
 * Health checks are extensive for every method except GET.
 */
public final class BridgeInterceptor implements Interceptor {
  public final OkHttpClient client;

  public BridgeInterceptor(OkHttpClient client) {
    this.client = client;
  }

  @Override public Response intercept(Interceptor.Chain chain) throws IOException {
    // This assumes the chain is a RealInterceptorChain. Any other Chain throws ClassCastException.
    RealInterceptorChain realChain = (RealInterceptorChain) chain;
    Request userRequest = realChain.request();
    StreamAllocation allocation = realChain.streamAllocation();
    // Only an exact "GET" skips the extensive checks. The comparison is case-sensitive, so "get"
    // or "POST" get them.
    boolean doExtensiveHealthChecks = !userRequest.method().equals("GET");

    // The stream is opened before proceeding, so the next interceptor receives it along with the
    // connection.
    HttpCodec httpCodec = allocation.newStream(client, chain, doExtensiveHealthChecks);
    RealConnection connection = allocation.connection();

    return realChain.proceed(userRequest, allocation, httpCodec, connection);
  }
}
