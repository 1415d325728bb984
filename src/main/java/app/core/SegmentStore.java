/*
 * Declares storage for ranges tagged with an int kind, added and removed by start and end, plus a
 * pending list that can be read and replaced as a whole.
 */
package app.core;

import java.util.List;

public interface SegmentStore {
    void addRange(long start, long end, int kind);

    void clear();

    List getPending();

    List getRanges();

    List getSnapshot();

    void removeRange(long start, long end, int kind);

    void setPending(List pending);
}
