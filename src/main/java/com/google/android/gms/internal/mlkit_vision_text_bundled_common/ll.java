package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

abstract class ll extends kl_2 {
    private final String a;

    // The description is fixed; the argument is not used.
    ll(String str) {
        this.a = "CharMatcher.none()";
    }

    @Override
    public final String toString() {
        // Every instance returns the same fixed text.
        return this.a;
    }

}
