/*
 * Computes the week-based year of a Calendar. It calls Calendar.getWeekYear by reflection when
 * isWeekDateSupported exists and returns true; otherwise it estimates from year, month and week of
 * year. Both methods are looked up once into static fields, and a failed lookup leaves the field
 * null.
 */
package app.core;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class CalendarWeeks {

   public static final Method weekDateSupportedMethod = findCalendarMethod("isWeekDateSupported");
   public static final Method weekYearMethod = findCalendarMethod("getWeekYear");

   public static Method findCalendarMethod(String str, Class... clsArr) {
      try {
         return Calendar.class.getMethod(str, clsArr);
      } catch (Exception e) {
         return null;
      }
   }

   public static int weekYear(Calendar calendar) {
      try {
         if (isWeekDateSupported(calendar)) {
            return ((Integer) weekYearMethod.invoke(calendar, new Object[0])).intValue();
         }
      } catch (Exception e) {
         return ((Integer) ErrorHandler.handle(e)).intValue();
      }
      // Fields 1, 2 and 3 are YEAR, MONTH and WEEK_OF_YEAR.
      int i = calendar.get(1);
      // Without the week-date API, shift the year for weeks that cross the year boundary.
      if (weekDateSupportedMethod == null && (calendar instanceof GregorianCalendar)) {
         switch (calendar.get(2)) {
            case 0:
               // January with week 52 or more belongs to year Y-1. December with week 1 belongs to
               // Y+1.
               return calendar.get(3) >= 52 ? i - 1 : i;
            case 11:
               return calendar.get(3) == 1 ? i + 1 : i;
            default:
               return i;
         }
      }
      return i;
   }

   public static boolean isWeekDateSupported(Calendar calendar) {
      try {
         return weekDateSupportedMethod != null && ((Boolean) weekDateSupportedMethod.invoke(calendar, new Object[0])).booleanValue();
      } catch (Exception e) {
         return ((Boolean) ErrorHandler.handle(e)).booleanValue();
      }
   }
}
