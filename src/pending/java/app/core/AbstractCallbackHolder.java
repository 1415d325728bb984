/*
 * Abstract holder combining AbstractHolderBase with HolderCallback; it declares nothing of its
 * own.
 */
package app.core;

public abstract class AbstractCallbackHolder extends AbstractHolderBase implements HolderCallback {
}
