/*
 * An immutable pair of work to run and a payload carried along with it, as handed to TaskRunner.
 */
package unnamed;

public final class TaskRequest {
    public final Runnable work;
    public final Object payload;

    public TaskRequest(final Runnable work, final Object payload) {
        this.work = work;
        this.payload = payload;
    }
}
