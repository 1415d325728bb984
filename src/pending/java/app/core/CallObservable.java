/*
 * Adapts a NetCall into an RxJava Observable that emits one NetResponse and completes, or else
 * signals an error. Each subscription clones the call and wraps the clone and the observer in a
 * CallObserver. The CallObserver is handed to the observer as its Disposable, then enqueued as the
 * response callback. After dispose, responses are dropped, and failures of a cancelled call are
 * not reported.
 */
package app.core;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class CallObservable extends Observable<NetResponse> {
    public final NetCall call;

    public CallObservable(NetCall call) {
        this.call = call;
    }

    @Override
    public void subscribeActual(Observer<? super NetResponse> observer) {
        // Clone the call for each new observer.
        // 克隆对象
        NetCall call = this.call.clone();
        CallObserver callback = new CallObserver(call, observer);
        observer.onSubscribe(callback);
        // The observer may dispose inside onSubscribe, and then the request is never enqueued.
        if (!callback.isDisposed()) {
            call.enqueue(callback);
        }
    }

    public static final class CallObserver
            implements Disposable, ResponseCallback2 {
        public final NetCall call;
        public final Observer<? super NetResponse> observer;

        /**
         * 是否停止
         * 表示观察者已经不想要响应数据
         */
        public volatile boolean disposed;
        /**
         * 表示已经发射数据
         */
        public boolean completed = false;

        public CallObserver(NetCall call, Observer<? super NetResponse> observer) {
            this.call = call;
            this.observer = observer;
        }

        /**
         * disposed is volatile, so this write is visible to the thread running the callbacks. The
         * call is then cancelled, and onFailure drops errors from a cancelled call.
         */
        @Override public void dispose() {
            disposed = true;
            call.cancel();
        }

        @Override public boolean isDisposed() {
            return disposed;
        }

        // 请求已取消时不再通知下游
        @Override
        public void onFailure(NetCall call, Throwable t) {
            if (call.isCanceled()) {
                return;
            }
            try {
                observer.onError(t);
            } catch (Throwable inner) {
                Exceptions.throwIfFatal(inner);
                RxJavaPlugins.onError(new CompositeException(t, inner));
            }
        }

        @Override
        public void onResponse(NetCall call, NetResponse response) {
            if (disposed) {
                return;
            }

            try {
                observer.onNext(response);

                if (!disposed) {
                    completed = true;
                    observer.onComplete();
                }
            } catch (Throwable t) {
                //下面的逻辑 是  响应数据结果处理，判断 下移  是否应该通知到 下面的 onError
                Exceptions.throwIfFatal(t);
                // completed is set just before onComplete, so a throw with completed true came
                // from onComplete. The observer already had its terminal signal, so the error goes
                // to RxJavaPlugins rather than a second onError.
                if (completed) {
                    RxJavaPlugins.onError(t);
                } else if (!disposed) {
                    try {
                        observer.onError(t);
                    } catch (Throwable inner) {
                        Exceptions.throwIfFatal(inner);
                        RxJavaPlugins.onError(new CompositeException(t, inner));
                    }
                }
            }
        }
    }
}
