package com.dalvivex.sdk.platform.common.http;

import rx.Subscriber;

/** A subscriber that shows nothing: each result goes to call, an error to handleOnError. */
public abstract class NoContextSubscriber<T> extends Subscriber<T> {
    public abstract void call(T t);

    public abstract void handleOnError(Throwable throwable);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onError(Throwable e) {
        handleOnError(e);
    }

    @Override
    public void onCompleted() {
    }
}
