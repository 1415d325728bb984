/*
 * Pairs a battery animation view with its text label as one immutable value. Equality and hashing
 * use both views, so two holders over the same widgets compare equal.
 */
package app.core;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.oplus.mydevices.quickapp.homecard.view.BatteryLottieView;

public final class BatteryViews {
   public final BatteryLottieView batteryView;
   public final TextView batteryText;

   public BatteryViews(BatteryLottieView batteryLottieView, TextView textView) {
      ParamChecks.checkNotNull(batteryLottieView, "batteryView");
      ParamChecks.checkNotNull(textView, "batteryText");
      this.batteryView = batteryLottieView;
      this.batteryText = textView;
   }

   public final TextView getBatteryText() {
      return this.batteryText;
   }

   public final BatteryLottieView getBatteryView() {
      return this.batteryView;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof BatteryViews)) {
         return false;
      } else {
         BatteryViews views = (BatteryViews)other;
         // Intrinsics.areEqual hands off to the first view's equals, so the comparison follows the
         // views' own equality.
         if (!Intrinsics.areEqual(this.batteryView, views.batteryView)) {
            return false;
         } else if (!Intrinsics.areEqual(this.batteryText, views.batteryText)) {
            return false;
         } else {
            return true;
         }
      }
   }

   public int hashCode() {
      // The hash is 31 times the battery view's hash plus the text view's hash, over the same two
      // fields equals compares, so equal holders hash alike.
      return this.batteryView.hashCode() * 31 + this.batteryText.hashCode();
   }

   public String toString() {
      BatteryLottieView view = this.batteryView;
      TextView text = this.batteryText;
      return "BatteryViews(batteryView=" + view + ", batteryText=" + text + ")";
   }
}
