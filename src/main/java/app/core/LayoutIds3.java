/*
 * Holds ten layout identifiers as mutable static ints, written as integer literals rather than the
 * generated R references CardIds uses.
 */
package app.core;

public abstract class LayoutIds3 {
    public static int mainLayout = 2131166545;
    public static int listLayout = 2131166551;
    public static int cardLayout = 2131166571;
    public static int headerLayout = 2131166572;
    public static int footerLayout = 2131166573;
    public static int statusLayout = 2131166574;
    public static int batteryLayout = 2131166575;
    public static int emptyLayout = 2131166576;
    public static int errorLayout = 2131166578;
    public static int loadingLayout = 2131166579;
}
