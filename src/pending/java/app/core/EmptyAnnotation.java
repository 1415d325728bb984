/*
 * Singleton instance of the MarkerAnnotation type, built in code so it can be added to annotation
 * arrays.
 */
package app.core;

import java.lang.annotation.Annotation;

public final class EmptyAnnotation implements MarkerAnnotation {
   public static final MarkerAnnotation INSTANCE = new EmptyAnnotation();

   // Prepends the marker to the annotations unless it is already present.
   public static Annotation[] addAnnotation(Annotation[] annotations) {
      if (AnnotationUtils.isAnnotationPresent(annotations, MarkerAnnotation.class)) {
         return annotations;
      } else {
         // Example: for annotations [A, B] the result is [marker, A, B], one element longer, with
         // the originals copied in from index 1.
         Annotation[] withMarker = new Annotation[annotations.length + 1];
         withMarker[0] = INSTANCE;
         System.arraycopy(annotations, 0, withMarker, 1, annotations.length);
         return withMarker;
      }
   }

   public Class annotationType() {
      return MarkerAnnotation.class;
   }

   public boolean equals(Object other) {
      return other instanceof MarkerAnnotation;
   }

   public int hashCode() {
      // Zero is the hash the Annotation contract gives an annotation with no members, which fits
      // the empty member list that toString prints.
      return 0;
   }

   public String toString() {
      return "@" + MarkerAnnotation.class.getName() + "()";
   }
}
