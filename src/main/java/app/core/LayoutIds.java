package app.core;

/**
 * Holds the layout id in a mutable static field read by other classes.
 */
public abstract class LayoutIds {
    public static int mainLayout = 2130970017;
}
