package app.core;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function2;

public interface RequestDispatcher {
    void close();

    String getHeader(String name);

    void removeListener(Callback callback);

    void reset();

    /**
     * onResult and onError are the two callbacks passed with each request.
     */
    void request(String target, String payload, Function1 onResult, Function2 onError);
    void addListener(Callback callback);

    public interface Callback {
        void onComplete();
    }
}
