/*
 * Throwable whose fillInStackTrace returns itself, so construction does not capture a stack trace.
 */
package unnamed;

public final class LightweightException extends Throwable {
    public LightweightException(final String s) {
        super(s);
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        return this;
    }
}
