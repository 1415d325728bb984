package app.core;

import kotlinx.coroutines.flow.Flow;

/**
 * Adds no members; subclasses must implement Flow themselves.
 */
public abstract class BaseSetting implements Flow {
}
