/*
 * Turns card and device requests into calls on a single lifecycle listener supplied at
 * construction. It keeps no state of its own. Each method null-checks its arguments, makes exactly
 * one listener call and returns, so ordering and effects depend entirely on the listener.
 */
package app.core;

import com.oplus.mydevices.domain.entities.model.CardHost;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwarder to the card lifecycle listener. Each method passes its arguments unchanged to one
 * listener method: addCard/removeCard to onActivityCreate/onActivityDestroy, showCard/hideCard to
 * onResume/onPause, deleteWidget to onCardCreate, bindDevices to onCardDestroy, unbindDevices to
 * onCardHide and refreshDevices to onCardShow.
 */
public final class QuickCardsController {
    /**
     * Public and final, so the listener is fixed after construction but readable by other code.
     */
    public final CardLifecycleListener lifecycle;

    public QuickCardsController(CardLifecycleListener quickCardsLifecycle) {
        // A null listener fails here at construction, instead of on the first forwarded call.
        Intrinsics.checkNotNullParameter(quickCardsLifecycle, "quickCardsLifecycle");
        this.lifecycle = quickCardsLifecycle;
    }

    public final void addCard(CardHost cardHost) {
        Intrinsics.checkNotNullParameter(cardHost, "cardHost");
        this.lifecycle.onActivityCreate(cardHost);
    }

    public final void removeCard(CardHost cardHost) {
        Intrinsics.checkNotNullParameter(cardHost, "cardHost");
        this.lifecycle.onActivityDestroy(cardHost);
    }

    public final void deleteWidget(String widgetCode) {
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        this.lifecycle.onCardCreate(widgetCode);
    }

    /**
     * The device id list is handed over as the same object, unchecked for element type or content,
     * so an empty list is forwarded as is.
     */
    public final void bindDevices(String widgetCode, List deviceIdList) {
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        Intrinsics.checkNotNullParameter(deviceIdList, "deviceIdList");
        this.lifecycle.onCardDestroy(widgetCode, deviceIdList);
    }

    public final void unbindDevices(String widgetCode, List deviceIdList) {
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        Intrinsics.checkNotNullParameter(deviceIdList, "deviceIdList");
        this.lifecycle.onCardHide(widgetCode, deviceIdList);
    }

    public final void refreshDevices(String widgetCode, List deviceIdList) {
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        Intrinsics.checkNotNullParameter(deviceIdList, "deviceIdList");
        this.lifecycle.onCardShow(widgetCode, deviceIdList);
    }

    /**
     * The CardHost is passed straight through, and a null host throws before the listener sees it.
     */
    public final void hideCard(CardHost cardHost) {
        Intrinsics.checkNotNullParameter(cardHost, "cardHost");
        this.lifecycle.onPause(cardHost);
    }

    public final void showCard(CardHost cardHost) {
        Intrinsics.checkNotNullParameter(cardHost, "cardHost");
        this.lifecycle.onResume(cardHost);
    }
}
