package executor;

import java.util.concurrent.Executor;

/**
 * Executor to run callbacks inline. i.e. calls to execute on this will call {@link Runnable#run}
 * just before the call returns.
 */
final class DirectExecutor implements Executor {
  public static final DirectExecutor INSTANCE = new DirectExecutor();

  private DirectExecutor() {}

  @Override
  public void execute(Runnable command) {
    // Runs on the caller's thread, so anything the command throws reaches the caller of execute.
    command.run();
  }
}
