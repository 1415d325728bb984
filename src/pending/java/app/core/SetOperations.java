/*
 * Stateless static facade over SetsBase, SetFactories and SetArithmetic. Each method passes its
 * arguments through unchanged and returns that helper's result, so behaviour on empty, null or
 * duplicate input is whatever the helper does.
 */
package app.core;

import java.util.Set;

/** Static entry points that delegate to the set helper classes. */
public abstract class SetOperations extends SetArithmetic {
   public static Set toSet(Set set) {
      return SetsBase.toSet(set);
   }

   public static Set newSetOfCapacity(int capacity) {
      return SetsBase.newSetOfCapacity(capacity);
   }

   public static Set singletonSet(Object element) {
      return SetsBase.singletonSet(element);
   }

   public static Set emptySet() {
      return SetFactories.emptySet();
   }

   public static Set setOf(Object... elements) {
      return SetFactories.setOf(elements);
   }

   /**
    * Hides the inherited static SetArithmetic method with the same signature and forwards straight
    * to it.
    */
   public static Set plusElement(Set set, Object element) {
      return SetArithmetic.plusElement(set, element);
   }

   public static Set plusAll(Set set, Iterable elements) {
      return SetArithmetic.plusAll(set, elements);
   }

   public static Set minusElement(Set set, Object element) {
      return SetArithmetic.minusElement(set, element);
   }
}
