/*
 * ViewModelProvider factory that builds a view model by matching the requested class against a
 * fixed list of initializers. It then invokes the matching initializer with the creation extras.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.ViewModelProvider;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final ModelInitializer[] initializers;

    public ViewModelFactory(ModelInitializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public BaseViewModel create(Class modelClass, ModelExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        BaseViewModel viewModel = null;
        // Every initializer is checked, so when several share a class, the last match decides. If
        // that match's result is not a BaseViewModel, the result becomes null.
        for (ModelInitializer initializer : this.initializers) {
            if (Intrinsics.areEqual(initializer.getModelClass(), modelClass)) {
                Object invoke = initializer.getInitializer().invoke(extras);
                if (invoke instanceof BaseViewModel) {
                    viewModel = (BaseViewModel) invoke;
                } else {
                    viewModel = null;
                }
            }
        }
        // No match, or a last match that returned another type, ends in an
        // IllegalArgumentException naming the class.
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
