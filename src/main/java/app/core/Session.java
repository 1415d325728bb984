package app.core;

public interface Session {

    /**
     * Pause and stop entry points of a card view; repeat-call behaviour is left to implementers.
     */
    void pause();

    void stop();
}
