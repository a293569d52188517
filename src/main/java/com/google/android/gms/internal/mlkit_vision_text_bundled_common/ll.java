/*
 * Abstract base whose toString returns the description given at construction, unchanged for the
 * object's life.
 */
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

abstract class ll extends kl_2 {
    private final String description;

    ll(String description) {
        this.description = description;
    }

    @Override
    public final String toString() {
        return this.description;
    }

}
