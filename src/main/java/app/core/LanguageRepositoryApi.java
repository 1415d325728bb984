/*
 * A language resource store: words are looked up by key, resources are loaded from a remote
 * source, and listeners added with addLangResListener hear onLangResChanged.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function2;

public interface LanguageRepositoryApi {
    void loadLangResFromRemote();

    String getWord(String wordKey);

    void removeLangResListener(Callback callback);

    void onConfigChanged();

    /**
     * onResult and onError are the two callbacks passed with each request.
     */
    void forceLoadLangResFromRemote(String region, String lan, Function1<? super String, Unit> onResult, Function2<? super Integer, ? super String, Unit> onError);
    void addLangResListener(Callback callback);

    public interface Callback {
        void onLangResChanged();
    }
}
