package app.core;

import okhttp3.Response;
import okhttp3.Interceptor;

import kotlin.jvm.internal.Intrinsics;

/**
 * Interceptor que inicia a troca de dados da chamada antes de prosseguir com a cadeia.
 */
public final class HttpCallInterceptor implements Interceptor {
    /**
     * There are no fields, so one shared instance serves every chain.
     */
    public static final HttpCallInterceptor instance = new HttpCallInterceptor();

    /**
     * Inicia a troca de dados da chamada, marca a chamada com "HTTP" e prossegue
     * com uma cópia da cadeia que contém essa troca.
     *
     * @param chain a cadeia de interceptadores
     * @return a resposta da chamada
     */
    @Override
    public Response intercept(Interceptor.Chain chain) {
        Intrinsics.checkNotNullParameter(chain, "chain");
        HttpChain realChain = (HttpChain) chain;
        // The exchange is started before the chain is copied, so the copy carries it. The call
        // then proceeds with the original request.
        ExchangeRequest request = realChain.realCall().initExchange(realChain);
        CallTracker.record(realChain.call(), "HTTP");
        // 61 é a máscara dos parâmetros que mantêm o valor padrão na cópia
        return HttpChain.copyDefault(realChain, 0, request, null, 0, 0, 0, 61, null)
                .proceed(realChain.request());
    }
}
