package app.core;

/**
 * What OverviewSource.state() returns; no file names its members.
 */
public interface StateHolder {
}
