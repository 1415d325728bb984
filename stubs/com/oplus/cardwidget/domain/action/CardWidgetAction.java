// Stand-in for the launcher card widget SDK's commands to the card host
// (com.oplus.cardwidget.domain.action.CardWidgetAction). With no launcher to send them to, the
// stand-in keeps, per widget code, the DSL data the launcher would show.
package com.oplus.cardwidget.domain.action;

import android.content.Context;

import com.oplus.cardwidget.domain.pack.BaseDataPack;
import com.oplus.smartenginehelper.dsl.DSLCoder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class CardWidgetAction {
    private static final byte[] EMPTY_CARD = "{}".getBytes(StandardCharsets.UTF_8);
    private static final Map<String, byte[]> cardData = new HashMap<>();

    private CardWidgetAction() {
    }

    /** Shows the card in another layout, starting from the given data. */
    public static synchronized void switchLayoutCommand(String widgetCode, String layoutName, byte[] data) {
        cardData.put(widgetCode, data != null ? data : EMPTY_CARD);
    }

    /** Lets the pack write its data into the card's current data, and keeps the result. */
    public static synchronized void postUpdateCommand(Context context, BaseDataPack pack, String widgetCode) {
        byte[] current = cardData.get(widgetCode);
        DSLCoder coder = new DSLCoder(current != null ? current : EMPTY_CARD);
        if (pack.onPack(coder)) {
            cardData.put(widgetCode, coder.build());
        }
    }
}
