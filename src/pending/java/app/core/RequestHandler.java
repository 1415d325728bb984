/*
 * PendingResult with error and success callbacks, each of which returns a boolean.
 */
package app.core;

public interface RequestHandler extends PendingResult {

    boolean onError(Throwable e);

    boolean onSuccess(Object data);
}
