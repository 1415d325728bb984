package app.core;

import com.oplus.mydevices.domain.entities.model.CardHost;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwarder to the card lifecycle listener. Each method passes its arguments unchanged to the
 * listener method of the same name.
 */
public final class QuickCardsController {
    public final CardLifecycleListener lifecycle;

    /**
     * The listener is fixed at construction and cannot be swapped later.
     */
    public QuickCardsController(CardLifecycleListener quickCardsLifecycle) {
        Intrinsics.checkNotNullParameter(quickCardsLifecycle, "quickCardsLifecycle");
        this.lifecycle = quickCardsLifecycle;
    }

    public final void addCard(CardHost cardHost) {
        Intrinsics.checkNotNullParameter(cardHost, "cardHost");
        this.lifecycle.addCard(cardHost);
    }

    public final void removeCard(CardHost cardHost) {
        Intrinsics.checkNotNullParameter(cardHost, "cardHost");
        this.lifecycle.removeCard(cardHost);
    }

    public final void deleteWidget(String widgetCode) {
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        this.lifecycle.deleteWidget(widgetCode);
    }

    /**
     * bind, unbind and refresh take the widget code and device id list together; the list
     * reference is passed as given.
     */
    public final void bindDevices(String widgetCode, List deviceIdList) {
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        Intrinsics.checkNotNullParameter(deviceIdList, "deviceIdList");
        this.lifecycle.bindDevices(widgetCode, deviceIdList);
    }

    public final void unbindDevices(String widgetCode, List deviceIdList) {
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        Intrinsics.checkNotNullParameter(deviceIdList, "deviceIdList");
        this.lifecycle.unbindDevices(widgetCode, deviceIdList);
    }

    public final void refreshDevices(String widgetCode, List deviceIdList) {
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        Intrinsics.checkNotNullParameter(deviceIdList, "deviceIdList");
        this.lifecycle.refreshDevices(widgetCode, deviceIdList);
    }

    public final void hideCard(CardHost cardHost) {
        Intrinsics.checkNotNullParameter(cardHost, "cardHost");
        this.lifecycle.hideCard(cardHost);
    }

    public final void showCard(CardHost cardHost) {
        Intrinsics.checkNotNullParameter(cardHost, "cardHost");
        this.lifecycle.showCard(cardHost);
    }
}
