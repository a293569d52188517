package cg;

import kotlin.coroutines.CoroutineContext;

/** Stand-in for Stripe's analytics request executor (Stripe's service can't be reached here): holds its logger and context. */
public record k_2(vf.d_2 logger, CoroutineContext workContext) {
}
