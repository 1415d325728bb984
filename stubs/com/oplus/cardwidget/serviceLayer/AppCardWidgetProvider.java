// Stand-in for the launcher card widget SDK's provider base
// (com.oplus.cardwidget.serviceLayer.AppCardWidgetProvider). The card host calls the provider with
// a lifecycle step as the method and the widget code as the argument; the base keeps the list of
// cards on show and hands each step to the subclass.
package com.oplus.cardwidget.serviceLayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AppCardWidgetProvider extends ContentProvider {
    public static final String METHOD_CARD_CREATE = "onCardCreate";
    public static final String METHOD_DESTROY = "onDestroy";
    public static final String METHOD_RESUME = "onResume";
    public static final String METHOD_PAUSE = "onPause";
    public static final String METHOD_SUBSCRIBED = "subscribed";
    public static final String METHOD_UNSUBSCRIBED = "unSubscribed";
    /** Argument: the widget codes joined by ",". */
    public static final String METHOD_CARDS_OBSERVE = "onCardsObserve";

    /** Widget codes of the cards the host shows now. */
    protected final List<String> showedCardList = new CopyOnWriteArrayList<>();

    /** The layout a card is drawn with. */
    public abstract String getCardLayoutName(String widgetCode);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String authority, String method, String arg, Bundle extras) {
        Context context = getContext();
        if (context == null || arg == null) {
            return null;
        }
        switch (method) {
            case METHOD_CARD_CREATE:
                onCardCreate(context, arg);
                break;
            case METHOD_DESTROY:
                onDestroy(context, arg);
                break;
            case METHOD_RESUME:
                onResume(context, arg);
                break;
            case METHOD_PAUSE:
                onPause(context, arg);
                break;
            case METHOD_SUBSCRIBED:
                subscribed(context, arg);
                break;
            case METHOD_UNSUBSCRIBED:
                unSubscribed(context, arg);
                break;
            case METHOD_CARDS_OBSERVE:
                onCardsObserve(context, new ArrayList<>(Arrays.asList(arg.split(","))));
                break;
            default:
                break;
        }
        return null;
    }

    public void onCardCreate(Context context, String widgetCode) {
        if (!showedCardList.contains(widgetCode)) {
            showedCardList.add(widgetCode);
        }
    }

    public void onDestroy(Context context, String widgetCode) {
        showedCardList.remove(widgetCode);
    }

    /** The host reports the cards it observes. */
    public void onCardsObserve(Context context, List<String> widgetCodes) {
    }

    public void onResume(Context context, String widgetCode) {
    }

    public void onPause(Context context, String widgetCode) {
    }

    public void subscribed(Context context, String widgetCode) {
    }

    public void unSubscribed(Context context, String widgetCode) {
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
