// Stand-in for the system UI "seedling" SDK's provider base
// (com.oplus.pantanal.seedling.SeedlingCardWidgetProvider). The host calls the provider with a
// lifecycle step as the method and the card id as the argument (ids joined by "," to observe);
// the base hands each step to the subclass.
package com.oplus.pantanal.seedling;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class SeedlingCardWidgetProvider extends ContentProvider {
    public static final String METHOD_CARD_CREATE = "onCardCreate";
    public static final String METHOD_DESTROY = "onDestroy";
    public static final String METHOD_SHOW = "onShow";
    public static final String METHOD_HIDE = "onHide";
    public static final String METHOD_SUBSCRIBED = "onSubscribed";
    public static final String METHOD_UNSUBSCRIBED = "onUnSubscribed";
    public static final String METHOD_CARD_OBSERVE = "onCardObserve";
    public static final String METHOD_UPDATE_DATA = "onUpdateData";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        if (context == null || arg == null) {
            return null;
        }
        SeedlingCard card = new SeedlingCard(arg);
        switch (method) {
            case METHOD_CARD_CREATE:
                onCardCreate(context, card);
                break;
            case METHOD_DESTROY:
                onDestroy(context, card);
                break;
            case METHOD_SHOW:
                onShow(context, card);
                break;
            case METHOD_HIDE:
                onHide(context, card);
                break;
            case METHOD_SUBSCRIBED:
                onSubscribed(context, card);
                break;
            case METHOD_UNSUBSCRIBED:
                onUnSubscribed(context, card);
                break;
            case METHOD_CARD_OBSERVE:
                List<SeedlingCard> cards = new ArrayList<>();
                for (String id : arg.split(",")) {
                    cards.add(new SeedlingCard(id));
                }
                onCardObserve(context, cards);
                break;
            case METHOD_UPDATE_DATA:
                onUpdateData(context, card, extras != null ? extras : new Bundle());
                break;
            default:
                break;
        }
        return null;
    }

    public void onCardCreate(Context context, SeedlingCard card) {
    }

    public void onDestroy(Context context, SeedlingCard card) {
    }

    public void onShow(Context context, SeedlingCard card) {
    }

    public void onHide(Context context, SeedlingCard card) {
    }

    public void onSubscribed(Context context, SeedlingCard card) {
    }

    public void onUnSubscribed(Context context, SeedlingCard card) {
    }

    public void onCardObserve(Context context, List<SeedlingCard> cards) {
    }

    public void onUpdateData(Context context, SeedlingCard card, Bundle data) {
    }

    /** Sends new data to the card. */
    public void updateData(SeedlingCard card, JSONObject data, SeedlingCardOptions options) {
        SeedlingTool.updateData(card, data, options);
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
