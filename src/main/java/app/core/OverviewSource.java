package app.core;

/**
 * Stream that values can also be emitted into.
 */
public interface OverviewSource extends ValueStream, FlowEmitter {

    boolean matches(Object deviceInfo);

    void release();

    /**
     * The caller passes its Continuation and receives an Object result.
     */
    @Override
    Object emit(Object value, Continuation continuation);

    StateHolder state();
}
