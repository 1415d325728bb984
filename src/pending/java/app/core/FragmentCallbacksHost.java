package app.core;

/**
 * Declares no members of its own; everything comes from FragmentHostBase.
 */
public interface FragmentCallbacksHost extends FragmentHostBase {
}
