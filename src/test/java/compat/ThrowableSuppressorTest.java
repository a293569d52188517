/*
 * Checks that ThrowableSuppressor's addSuppressed(cause, exception) records the exception as the
 * cause's only suppressed throwable, using an empty anonymous subclass.
 */
package compat;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ThrowableSuppressorTest {
    @Test
    public void addsTheExceptionToTheCausesSuppressed() {
        Throwable cause = new IllegalStateException("cause");
        Throwable exception = new RuntimeException("while closing");
        new ThrowableSuppressor() {}.addSuppressed(cause, exception);
        assertArrayEquals(new Throwable[] {exception}, cause.getSuppressed());
    }
}
