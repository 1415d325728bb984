/*
 * Shows one device's main battery on a home card. The constructor takes the battery icon and text
 * from a BatteryViews holder and keeps the container view it is given. bindBattery shows the
 * container and fills both views from the device's main battery. hide collapses the container.
 * Since the icon and text are set visible on every bind, a bind after hide brings back the whole
 * battery block.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData;
import com.oplus.mydevices.domain.entities.device.BatteryInfo;
import com.oplus.mydevices.quickapp.homecard.view.BatteryLottieView;

import kotlin.jvm.internal.Intrinsics;

public final class SingleBatteryHelper {
    public final BatteryLottieView batteryLottieView;
    public final TextView batteryText;
    public final View container;

    public SingleBatteryHelper(BatteryViews batteryViews, View view) {
        Intrinsics.checkNotNullParameter(batteryViews, "batteryViews");
        Intrinsics.checkNotNullParameter(view, "singleBatteryContainer");
        this.container = view;
        this.batteryLottieView = batteryViews.getBatteryView();
        this.batteryText = batteryViews.getBatteryText();
    }

    public final void hide() {
        // The hidden container takes no layout space.
        this.container.setVisibility(View.GONE);
    }

    public final void bindBattery(QuickCardDeviceData quickCardDeviceData) {
        Intrinsics.checkNotNullParameter(quickCardDeviceData, "device");
        // The container, icon and text are all shown on every bind.
        this.container.setVisibility(View.VISIBLE);
        this.batteryLottieView.setBatteryInfo(quickCardDeviceData.getBatteryMain());
        // With a main battery whose value is 80, the text reads "80"; no percent sign is added
        // here.
        BatteryInfo batteryMain = quickCardDeviceData.getBatteryMain();
        // Without main battery info the text is left empty.
        this.batteryText.setText(batteryMain != null ? String.valueOf(batteryMain.getValue()) : "");
        this.batteryLottieView.setVisibility(View.VISIBLE);
        this.batteryText.setVisibility(View.VISIBLE);
    }
}
