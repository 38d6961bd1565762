package tagent.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The agent's background thread: tasks run one after another, in the order they came.
public final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
