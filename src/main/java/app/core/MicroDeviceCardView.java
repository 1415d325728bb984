/*
 * Specializes DeviceCardView for the micro card spec. It clips its outline to a rounded shape and
 * reports its own empty, loading and content resources through overrides.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.oplus.mydevices.domain.entities.model.CardSpec;
import com.oplus.mydevices.remotecards.view.DeviceCardView;

public final class MicroDeviceCardView extends DeviceCardView {
    public MicroDeviceCardView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        // getDimension returns the radius in pixels for the current screen density, and
        // CardOutlineProvider receives it already converted.
        float radius = getResources().getDimension(DimenRes2.cardCornerRadius);
        setClipOutlineProvider(new CardOutlineProvider(radius));
    }

    @Override
    public CardSpec getCardSpec() {
        return CardSpec.MICRO_CARD;
    }

    @Override
    public int getEmptyResId() {
        return LayoutIds5.microCardEmpty;
    }

    @Override
    public int getLoadingRes() {
        return DrawableRes.microCardLoading;
    }

    @Override // com.oplus.mydevices.remotecards.view.DeviceCardView
    public int getContentResId() {
        return LayoutIds5.microCardContent;
    }
}
