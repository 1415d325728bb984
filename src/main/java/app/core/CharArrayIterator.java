/*
 * Walks the characters of an array from front to back as unboxed chars, keeping the next position
 * in index.
 */
package app.core;

import java.util.NoSuchElementException;

import kotlin.collections.CharIterator;

/**
 * Internal iterator over a [CharArray].
 */
public final class CharArrayIterator extends CharIterator {
   public final char[] chars;
   public int index;

   /**
    * Internal iterator over a [CharArray].
    */
   public CharArrayIterator(char[] array) {
      ParamChecks.checkNotNull(array, "array");
      this.chars = array;
   }

   public boolean hasNext() {
      boolean hasMore;
      if (this.index < this.chars.length) {
         hasMore = true;
      } else {
         hasMore = false;
      }

      return hasMore;
   }

   @Override
   public char nextChar() {
      try {
         // The post-increment returns chars[index] and advances the index. Past the end, the catch
         // steps index back to the length, so hasNext stays false, and a NoSuchElementException
         // replaces the array exception.
         char next = this.chars[this.index++];
         return next;
      } catch (ArrayIndexOutOfBoundsException e) {
         this.index--;
         throw new NoSuchElementException(e.getMessage());
      }
   }
}
