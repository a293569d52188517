/*
 * Checks that DirectExecutor.INSTANCE runs a command synchronously on the calling thread, recorded
 * through a one-slot array.
 */
package executor;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DirectExecutorTest {
    @Test
    public void runsTheCommandOnTheCallersThreadBeforeReturning() {
        Thread[] ranOn = new Thread[1];
        DirectExecutor.INSTANCE.execute(() -> ranOn[0] = Thread.currentThread());
        assertSame(Thread.currentThread(), ranOn[0]);
    }
}
