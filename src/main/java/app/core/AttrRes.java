/*
 * Holds two mutable public static int fields with fixed integer values.
 */
package app.core;

public abstract class AttrRes {
  public static int attrSecond = 2130969216;
  public static int attrFirst = 2130969087;
}
