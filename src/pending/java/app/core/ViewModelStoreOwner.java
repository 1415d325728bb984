package app.core;

/**
 * Implemented by any object that can supply its ViewModelStore.
 */
public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
