package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NamedMatcherTest {
    @Test
    public void describesItselfByItsOwnName() {
        assertEquals("CharMatcher.whitespace()", new ll("CharMatcher.whitespace()") {}.toString());
    }
}
