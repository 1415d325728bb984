package app.core;

/**
 * Drawable resource ids, held as static fields that are not final.
 */
public abstract class DrawableRes2 {
  public static int drawableThird = 2131231911;
  public static int drawableFirst = 2131231863;
  public static int drawableSecond = 2131231895;
}
