/*
 * Runnable that hands one request to its runner, then reports the request's payload as finished.
 */
package unnamed;

public final class BackgroundTask implements Runnable {
    public final TaskRequest task;
    public final TaskRunner runner;

    public BackgroundTask(final TaskRunner runner, final TaskRequest task) {
        this.task = task;
        this.runner = runner;
    }

    @Override
    public final void run() {
        // finish is called only after process returns; if process throws, finish is skipped.
        this.runner.process(this.task);
        this.runner.finish(this.task.payload);
    }
}
