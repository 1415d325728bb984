/*
 * Lets an implementer expose the ViewModelStore that holds its view models.
 */
package app.core;

import androidx.lifecycle.ViewModelStore;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
