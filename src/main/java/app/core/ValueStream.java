package app.core;

/**
 * What OverviewSource extends besides FlowEmitter; no file names its members.
 */
public interface ValueStream {
}
