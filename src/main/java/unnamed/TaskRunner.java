/*
 * Runs TaskRequests on an executor. submit wraps each request, together with this runner, in a
 * BackgroundTask for the executor. process runs the request's work on whatever thread calls it,
 * and finish passes a payload to the callback given at construction.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class TaskRunner {
    private final Executor executor;
    private final Consumer<Object> onFinished;

    public TaskRunner(final Executor executor, final Consumer<Object> onFinished) {
        this.executor = executor;
        this.onFinished = onFinished;
    }

    public void submit(final TaskRequest task) {
        // Returns at once; when the work runs depends on the executor.
        executor.execute(new BackgroundTask(this, task));
    }

    void process(final TaskRequest task) {
        task.work.run();
    }

    public void finish(final Object payload) {
        onFinished.accept(payload);
    }
}
