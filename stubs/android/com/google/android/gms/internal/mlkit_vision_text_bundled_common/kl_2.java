package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

/** Stand-in for ML Kit's shaded copy of Guava's CharMatcher.FastMatcher: the parent of the named matchers. */
abstract class kl_2 {
}
