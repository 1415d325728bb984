/*
 * Loader manager that keeps its loader table in a LoaderViewModel fetched from the given store at
 * construction. The manager forwards dump and onStop to that model. It describes itself by its
 * identity hash and its owner's short tag.
 */
package app.core;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LoaderManagerImpl extends LoaderManagerBase {
    public final LoaderViewModel loaderViewModel;
    public final High_Recommended lifecycleOwner;

    public static class LoaderViewModel extends BaseViewModel {
        /**
         * Factory handed to androidx.lifecycle.p. It ignores the requested class and always yields
         * a new, empty LoaderViewModel.
         */
        public static final androidx.lifecycle.p.b FACTORY = new androidx.lifecycle.p.b() {
            @Override
            public BaseViewModel create(Class modelClass) {
                return new LoaderViewModel();
            }
        };
        /**
         * Loader entries keyed by integer id, read through keyAt and valueAt when dumping.
         */
        public SparseObjectArray loaders = new SparseObjectArray();
        public boolean started = false;

        public LoaderViewModel() {
            super();
        }

        /**
         * Obtains the model for the given store using FACTORY and casts the result back to
         * LoaderViewModel.
         */
        public static LoaderViewModel getInstance(ViewModelStorage store) {
            return (LoaderViewModel) new androidx.lifecycle.p(store, LoaderViewModel.FACTORY).a(LoaderViewModel.class);
        }

        @Override
        public void onCleared() {
            super.onCleared();
            if(this.loaders.size() > 0) {
                LoaderEntry.check(this.loaders.valueAt(0));
                throw null;
            }

            // Reached only when the loader table is already empty.
            this.loaders.clear();
        }

        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            // Nothing is written when there are no loaders; otherwise the "Loaders:" header
            // follows the caller's prefix.
            if(this.loaders.size() > 0) {
                writer.print(prefix);
                writer.println("Loaders:");
                new StringBuilder().append(prefix).append("    ");
                if(this.loaders.size() > 0) {
                    LoaderEntry.check(this.loaders.valueAt(0));
                    writer.print(prefix);
                    writer.print("  #");
                    // The entry line shows the loader's integer key after "#".
                    writer.print(this.loaders.keyAt(0));
                    writer.print(": ");
                    throw null;
                }
            }
        }

        public void stopLoaders() {
            if(this.loaders.size() > 0) {
                LoaderEntry.check(this.loaders.valueAt(0));
                throw null;
            }
        }
    }

    /**
     * The view model is fetched once here and reused by every later dump and onStop call.
     */
    public LoaderManagerImpl(High_Recommended lifecycleOwner, ViewModelStorage viewModelStore) {
        super();
        this.lifecycleOwner = lifecycleOwner;
        this.loaderViewModel = LoaderViewModel.getInstance(viewModelStore);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        this.loaderViewModel.dump(prefix, fd, writer, args);
    }

    @Override
    public void onStop() {
        this.loaderViewModel.stopLoaders();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("LoaderManager{");
        // The identity hash in hex tells managers apart even when their owners print the same tag.
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" in ");
        ClassTags.appendShortTag(this.lifecycleOwner, builder);
        builder.append("}}");
        return builder.toString();
    }
}
