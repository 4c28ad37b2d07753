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
        final TaskRunner runner = this.runner;
        final TaskRequest task = this.task;
        TaskRunner.process(runner, task);
        this.runner.finish(task.payload);
    }
}
