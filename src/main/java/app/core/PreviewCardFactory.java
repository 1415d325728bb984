/*
 * Builds the preview view for a widget. It takes the application context, makes a density-adjusted
 * context (or a themed wrapper if that fails) and applies the shared theme to it. It then maps the
 * widget code to a card type and creates the matching DeviceCardView subclass, using the Code54
 * view when no type matches. Before returning, it gives the view the smart engine checker and the
 * widget code.
 */
package app.core;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import android.view.ContextThemeWrapper;

import com.heytap.mydevices.common.BaseApplication;
import com.heytap.mydevices.common.utils.DisplayUtils;
import com.oplus.cardwidget.util.CardDataTranslaterKt;
import com.oplus.mydevices.remotecards.view.DeviceCardView;
import com.oplus.mydevices.smartengine.SmartEngineChecker;

/**
 * Factory to create preview card view
 */
public final class PreviewCardFactory {

    /**
     * Shared instance; the class keeps no fields of its own, so callers can use it from anywhere.
     */
    public static final PreviewCardFactory instance = new PreviewCardFactory();

    public final DeviceCardView createCard(String widgetCode, SmartEngineChecker smartEngineChecker) {
        // Only widgetCode is checked here; smartEngineChecker is passed on to the view unchecked.
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        Logger2.forest.infoWithTag("PreviewCardFactory", "create");
        Context context = BaseApplication.INSTANCE.getContext();
        Context createDensityContext = DisplayUtils.createDensityContext(context);
        if (createDensityContext == null) {
            // If no density context can be made, the plain application context is wrapped with the
            // app theme so the views still get one.
            createDensityContext = new ContextThemeWrapper(context, AttrIds.themeResId);
        }
        // The theme must be applied before any card view is constructed on this context.
        ThemeHelper.getInstance().applyTheme(createDensityContext);
        int cardType = CardDataTranslaterKt.getCardType(widgetCode);
        WidgetConstants widgetConstants = WidgetConstants.instance;
        DeviceCardView view;
        // The first matching branch wins, so if two constants were ever equal, the earlier view
        // would be chosen.
        if (cardType == widgetConstants.getCode54()) {
            view = new Code54CardView(createDensityContext);
        } else if (cardType == widgetConstants.getCode100775()) {
            view = new Code100775CardView(createDensityContext);
        } else if (cardType == widgetConstants.getCode56()) {
            view = new Code56CardView(createDensityContext);
        } else if (cardType == widgetConstants.getCode1007732()) {
            view = new Code1007732CardView(createDensityContext);
        } else if (cardType == widgetConstants.getCode100773()) {
            view = new Code100773CardView(createDensityContext);
        } else if (cardType == widgetConstants.getCode100774()) {
            view = new Code100774CardView(createDensityContext);
        } else {
            // Unknown card type: fall back to the default card view
            Logger2.forest.infoWithTag("PreviewCardFactory", "can not get card type.");
            view = new Code54CardView(createDensityContext);
        }

        // Both values are set after construction, so the view's constructor cannot rely on them.
        view.setSmartEngineChecker(smartEngineChecker);
        view.setMWidgetCode(widgetCode);
        return view;
    }
}
