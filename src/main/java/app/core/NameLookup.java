/*
 * Contract for listing names, naming a class, indexed name lookup and registering types.
 */
package app.core;

public interface NameLookup {
   String[] getAllNames();

   String getSimpleName(Class type);

   String[] getDeclaredNames(int index);

   void register(Class[] types);
}
