/*
 * Process-wide event bus. post pushes any object into one serialized PublishSubject, and register
 * subscribes to one event class and delivers on the main thread. Subscribers see only events
 * posted after they register, and they stop receiving only when their Disposable goes to
 * unRegister.
 */
package com.eldevan.appunionlib.utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * SDK 内部事件总线：任意线程 post，订阅者在主线程收到事件
 */
public class UnionRxBus {
    /**
     * volatile makes the double-checked lazy creation hand a fully built instance to other
     * threads.
     */
    private static volatile UnionRxBus instance;
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private UnionRxBus() {
    }

    public static UnionRxBus getInstance() {
        if (instance == null) {
            synchronized (UnionRxBus.class) {
                if (instance == null) {
                    instance = new UnionRxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Disposable register(Class<T> eventType, Consumer<T> consumer) {
        // ofType also passes subclasses of eventType. If the consumer throws, RxJava ends this
        // subscription through the error consumer, which only logs.
        return bus.ofType(eventType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.error("EldeVanUnion", "RxBus: " + throwable.getMessage());
                    }
                });
    }

    public void unRegister(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
