/*
 * Declares a registry that takes classes in bulk and is then queried for names, by count or per
 * class, and for a map per class.
 */
package app.core;

import java.util.Map;

public interface ClassInfoProvider {
    String[] getAllNames();

    String[] getNames();

    String[] getNamesByCount(int count);

    String getNameOf(Class cls);

    Map getMapOf(Class cls);

    void register(Class[] classes);
}
