/*
 * Builds an area's URL by appending the shared update path to its host, rejecting null areas.
 */
package com.heytap.nearx.cloudconfig.api;

import kotlin.jvm.internal.Intrinsics;

import com.heytap.nearx.cloudconfig.util.UtilsKt;

public final class AreaCodeKt {

    public static final String areaUrl(AreaCode areaCode) {
        Intrinsics.checkNotNullParameter(areaCode, "$this$areaUrl");
        return areaCode.host() + UtilsKt.checkUpdateUrl();
    }

}
