/*
 * Keeps an ordered list of type-to-Encoder registrations. A lookup returns the first registration
 * whose type is the queried class or a supertype of it.
 */
package app.core;

import com.bumptech.glide.load.Encoder;

import java.util.ArrayList;
import java.util.List;

public class TypedListenerRegistry {
    public final List<Entry> entries = new ArrayList<>();

    /**
     * Both register and findListener lock this, so registration and lookup do not interleave;
     * duplicates are appended, not replaced.
     */
    public synchronized void register(Class type, Encoder listener) {
        this.entries.add(new Entry(type, listener));
    }

    public Encoder findListener(Class type) {
        synchronized (this) {
            for (Entry entry : this.entries) {
                // Order matters: an earlier entry for Object would shadow any later, more specific
                // entry. Returns null when nothing matches.
                if (entry.matchesType(type)) {
                    return entry.listener;
                }
            }
            return null;
        }
    }

    public static final class Entry {
        public final Class type;
        public final Encoder listener;

        public Entry(Class type, Encoder listener) {
            this.type = type;
            this.listener = listener;
        }

        public boolean matchesType(Class c) {
            Class cls = this.type;
            return cls.isAssignableFrom(c);
        }
    }
}
