/*
 * Resolves a ResolvableString into text inside Compose, using the Context supplied by the current
 * composition's LocalContext.
 */
package app.ui.strings;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import dg.ResolvableString;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

public abstract class ResolvableStringsKt {

    public static final String resolve(ResolvableString resolvableString, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(resolvableString, "<this>");
        // Trace start and end events are sent only while composition tracing is on, so they
        // bracket the resolve call for tooling.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-2089170298, changed, -1, "com.stripe.android.uicore.strings.resolve (ResolvableStringComposeUtils.kt:18)");
        }
        // consume reads a composition local, so this function works only when called during
        // composition.
        String resolved = resolvableString.resolve((Context) composer.consume(AndroidCompositionLocals_androidKt.getLocalContext()));
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return resolved;
    }
}
