package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Loads the language pack for a region and language; answers with its file path or an error code and message.
 */
public interface DnsResultCallback {
    void loadLanResource(String region, String lan, Function1<? super String, Unit> onSuccess, Function2<? super Integer, ? super String, Unit> onError);
}
