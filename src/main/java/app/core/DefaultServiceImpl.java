package app.core;

/**
 * The shared instance of Defaults.DEFAULT.
 */
public final class DefaultServiceImpl implements DefaultService {
}
