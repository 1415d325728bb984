/*
 * Forwards start events to the target's onStart and ignores end events.
 */
package app.core;

public class StartStopListener implements EventDispatcher {
    @Override
    public void dispatchEnd(StartTarget target) {
    }

    @Override
    public void dispatchStart(StartTarget target) {
        target.onStart();
    }
}
