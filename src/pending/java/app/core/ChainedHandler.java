/*
 * Passes a request to the shared next handler first. The Dispatcher singleton handles it when no
 * next handler is set or that handler declines.
 */
package app.core;

public class ChainedHandler extends BaseHandler {
    @Override
    public boolean handle(Request request) {
        BaseHandler baseHandler = BaseHandler.nextHandler;
        if (baseHandler != null && baseHandler.handle(request)) {
            return true;
        }
        return Dispatcher.getInstance().handle(request);
    }
}
