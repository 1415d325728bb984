/*
 * Measures elapsed wall-clock time from one static start mark shared by all callers. markStart
 * must run first, because with startTime still 0 the logged cost is the time since the epoch.
 */
package app.core;

public abstract class TimeCostLogger  {
    public static long startTime = 0;

    public static void markStart() {
        startTime = System.currentTimeMillis();
    }

    public static void logTimeCost(String tag, DnsLogger logger) {
        if (logger != null) {
            logger.log(tag + " time_cost:", String.valueOf(System.currentTimeMillis() - startTime), null);
        } else {
            System.out.println(tag + " time_cost:" + String.valueOf(System.currentTimeMillis() - startTime));
        }
    }
}
