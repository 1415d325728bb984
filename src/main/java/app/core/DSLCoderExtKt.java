/*
 * Writes device battery state and view visibility into a DSLCoder card description. Each bind
 * method checks its arguments, builds small JSONObjects with "value" and "charge" (plus
 * "hasBattery" for the progress view), and passes them to setCustomData under a view id and a tag.
 * batteryTypeName turns each battery's type into the tag for its entry, so the list-based binders
 * write one entry per battery, keyed by type. bindBatteryList and bindMap declare JSONException,
 * while the progress, minimum and multi binders rethrow it unchecked through sneakyThrow. The
 * visibility helpers map a boolean onto Android View visibility constants.
 */
package app.core;

import android.content.Context;

import com.oplus.mydevices.domain.entities.device.BatteryInfo;
import com.oplus.mydevices.domain.entities.device.BatteryType;
import com.oplus.mydevices.domain.entities.device.DeviceInfoKt;
import com.oplus.mydevices.domain.entities.device.DeviceType;
import com.oplus.smartenginehelper.dsl.DSLCoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DSLCoderExtKt {

   /**
    * LEFT, RIGHT, SINGLE and BOX map to fixed tags. A null type or any other value gives an empty
    * string, so such a battery is still written, under the "" tag.
    */
   public static final String batteryTypeName(BatteryInfo batteryInfo) {
      BatteryType batteryType = batteryInfo.getBatteryType();
      if (batteryType == null) {
         return "";
      }
      switch (batteryType) {
         case LEFT:
            return "batteryLeft";
         case RIGHT:
            return "batteryRight";
         case SINGLE:
            return "batterySingle";
         case BOX:
            return "batteryBox";
         default:
            return "";
      }
   }

   /**
    * Inverts the flag and delegates to setVisibleIf, so true gives GONE (8) and false gives
    * VISIBLE (0).
    */
   public static final void setGoneIf(DSLCoder dSLCoder, String str, boolean z) {
      Intrinsics.checkNotNullParameter(dSLCoder, "<this>");
      Intrinsics.checkNotNullParameter(str, "id");
      setVisibleIf(dSLCoder, str, !z);
   }

   public static final void setInvisibleIf(DSLCoder dSLCoder, String str, boolean z) {
      Intrinsics.checkNotNullParameter(dSLCoder, "<this>");
      Intrinsics.checkNotNullParameter(str, "id");
      // 4 is View.INVISIBLE and 0 is View.VISIBLE. Unlike setGoneIf, the hidden view keeps its
      // layout space.
      dSLCoder.setVisibility(str, z ? 4 : 0);
   }

   public static final void setVisibleIf(DSLCoder dSLCoder, String str, boolean z) {
      Intrinsics.checkNotNullParameter(dSLCoder, "<this>");
      Intrinsics.checkNotNullParameter(str, "id");
      // 0 is View.VISIBLE and 8 is View.GONE, which also frees the view's layout space.
      dSLCoder.setVisibility(str, z ? 0 : 8);
   }

   /**
    * Writes one entry per battery. Batteries with the same type, or types that both map to "", are
    * written under one tag, and the later list element is written last.
    */
   public static final void bindBatteryList(DSLCoder dSLCoder, String str, List<? extends BatteryInfo> list) throws JSONException {
      Intrinsics.checkNotNullParameter(dSLCoder, "<this>");
      Intrinsics.checkNotNullParameter(str, "id");
      Intrinsics.checkNotNullParameter(list, "batteryList");
      for (BatteryInfo batteryInfo : list) {
         String strBatteryTypeName = batteryTypeName(batteryInfo);
         JSONObject jSONObject = new JSONObject();
         jSONObject.put("value", batteryInfo.getValue());
         jSONObject.put("charge", batteryInfo.getCharge());
         Unit unit = Unit.INSTANCE;
         dSLCoder.setCustomData(str, strBatteryTypeName, jSONObject);
      }
   }

   /**
    * Copies every entry into a single JSON object and stores it once under the given tag. An empty
    * map stores an empty object.
    */
   public static final void bindMap(DSLCoder dSLCoder, String str, String tag, HashMap<String, String> hashMap) throws JSONException {
      Intrinsics.checkNotNullParameter(dSLCoder, "<this>");
      Intrinsics.checkNotNullParameter(str, "id");
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(hashMap, "map");
      JSONObject jSONObject = new JSONObject();
      for (Map.Entry<String, String> entry : hashMap.entrySet()) {
         jSONObject.put(entry.getKey(), entry.getValue());
      }
      Unit unit = Unit.INSTANCE;
      dSLCoder.setCustomData(str, tag, jSONObject);
   }

   public static final void bindBatteryProgress(DSLCoder dSLCoder, String str, Device deviceInfo, Context context) {
      int value;
      boolean charge;
      Intrinsics.checkNotNullParameter(dSLCoder, "<this>");
      Intrinsics.checkNotNullParameter(str, "id");
      Intrinsics.checkNotNullParameter(deviceInfo, "device");
      Intrinsics.checkNotNullParameter(context, "context");
      List<BatteryInfo> batteryList = deviceInfo.getBatteryList();
      boolean hasBattery = false;
      // hasBattery stays false for CAR, TV, AIR_CONDITIONER, CAMERA and LAMP, and is true for any
      // type not named here. For BTDEVICE it needs a non-empty list whose first battery has a type
      // and a value of at least 0; for example, a first battery with value -1 gives false.
      if (deviceInfo.getDeviceType() != DeviceType.CAR && deviceInfo.getDeviceType() != DeviceType.TV && deviceInfo.getDeviceType() != DeviceType.AIR_CONDITIONER && deviceInfo.getDeviceType() != DeviceType.CAMERA && deviceInfo.getDeviceType() != DeviceType.LAMP) {
         if (deviceInfo.getDeviceType() == DeviceType.BTDEVICE) {
            if (batteryList.isEmpty()) {
               hasBattery = false;
            } else {
               BatteryInfo batteryInfo = (BatteryInfo) CollectionUtils.firstOrNull(batteryList);
               BatteryType batteryType = batteryInfo != null ? batteryInfo.getBatteryType() : null;
               // The null type check short-circuits, so getValue is never reached for a null first
               // element.
               hasBattery = batteryType != null && batteryInfo.getValue() >= 0;
            }
         } else {
            hasBattery = true;
         }
      }
      // The device name is passed through AddressMasker before it reaches the log.
      Logger2.logger.info("setupBatteryCircularProgressView", "device = " + AddressMasker.mask(deviceInfo.getDeviceName()) + " batteryList == " + batteryList);
      // Value and charge are read only when the list is non-empty and the connect status equals 1.
      // They come from the first SINGLE or BOX battery; for example, [LEFT 80, BOX 50 charging]
      // gives 50 and true. A list with only LEFT and RIGHT ends the loop with 0 and false.
      if (!batteryList.isEmpty() && DeviceIcons.getConnectStatus(deviceInfo, context) == 1) {
         Iterator<BatteryInfo> it = batteryList.iterator();
         charge = false;
         while (true) {
            if (!it.hasNext()) {
               value = 0;
               break;
            } else {
               BatteryInfo next = it.next();
               if (next.getBatteryType() == BatteryType.SINGLE || next.getBatteryType() == BatteryType.BOX) {
                  value = next.getValue();
                  charge = next.getCharge();
                  break;
               }
            }
         }
      } else {
         value = 0;
         charge = false;
      }
      // hasBattery is computed apart from value, so a disconnected device of an unlisted type
      // reports hasBattery true with value 0.
      JSONObject jSONObject = new JSONObject();
      try {
         jSONObject.put("value", value);
         jSONObject.put("charge", charge);
         jSONObject.put("hasBattery", hasBattery);
      } catch (JSONException e) {
         // sneakyThrow never returns. The throw keyword only tells the compiler that this path
         // ends.
         throw sneakyThrow(e);
      }
      Unit unit = Unit.INSTANCE;
      dSLCoder.setCustomData(str, "batteryProgress", jSONObject);
   }

   public static final void bindMinimumBattery(DSLCoder dSLCoder, String str, int i, Device deviceInfo) {
      try {
         Intrinsics.checkNotNullParameter(dSLCoder, "<this>");
         Intrinsics.checkNotNullParameter(str, "id");
         Intrinsics.checkNotNullParameter(deviceInfo, "device");
         // The progress color is written first, whether or not any battery data follows.
         dSLCoder.setCustomData(str, "progressColor", i);
         // The lowest battery goes under "batterySingle". If getMinimumBattery returns null, both
         // puts receive null, which org.json treats as removing the key, so an empty object is
         // stored.
         if (CardTextFormatter.showsMinimumBattery(deviceInfo)) {
            BatteryInfo minimumBattery = DeviceInfoKt.getMinimumBattery(deviceInfo);
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("value", minimumBattery != null ? Integer.valueOf(minimumBattery.getValue()) : null);
            jSONObject.put("charge", minimumBattery != null ? Boolean.valueOf(minimumBattery.getCharge()) : null);
            Unit unit = Unit.INSTANCE;
            dSLCoder.setCustomData(str, "batterySingle", jSONObject);
         }
         // Per-battery entries follow. A SINGLE battery here is written under "batterySingle"
         // after the minimum entry above.
         for (BatteryInfo batteryInfo : (List<BatteryInfo>) CardTextFormatter.batteriesOf(deviceInfo)) {
            String strBatteryTypeName = batteryTypeName(batteryInfo);
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("value", batteryInfo.getValue());
            jSONObject.put("charge", batteryInfo.getCharge());
            Unit unit = Unit.INSTANCE;
            dSLCoder.setCustomData(str, strBatteryTypeName, jSONObject);
         }
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   public static final void bindMultiBattery(DSLCoder dSLCoder, String str, String style, int i, Device deviceInfo) {
      try {
         Intrinsics.checkNotNullParameter(dSLCoder, "<this>");
         Intrinsics.checkNotNullParameter(str, "id");
         Intrinsics.checkNotNullParameter(style, "style");
         Intrinsics.checkNotNullParameter(deviceInfo, "device");
         // Style and color are written before the per-battery entries, which use the same tagging
         // as bindMinimumBattery.
         dSLCoder.setCustomData(str, "multiBatteryStyle", style);
         dSLCoder.setCustomData(str, "progressColor", i);
         for (BatteryInfo batteryInfo : (List<BatteryInfo>) CardTextFormatter.batteriesOf(deviceInfo)) {
            Logger2.logger.debug("CoderExt", batteryTypeName(batteryInfo) + " + " + batteryInfo.getValue() + " ");
            String strBatteryTypeName = batteryTypeName(batteryInfo);
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("value", batteryInfo.getValue());
            jSONObject.put("charge", batteryInfo.getCharge());
            Unit unit = Unit.INSTANCE;
            dSLCoder.setCustomData(str, strBatteryTypeName, jSONObject);
         }
      } catch (JSONException e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
      // The cast to T is erased at runtime, so the original exception object is thrown unchanged.
      // The RuntimeException return type lets callers write "throw sneakyThrow(e)".
      throw (T) throwable;
   }
}
