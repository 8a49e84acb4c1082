package com.torvinor.module.platform.http;

import com.landaRen.support.http.APIException;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import rx.Subscriber;

/**
 * A request's subscriber without a loading toast: each item goes to call; an error goes to
 * handleOnError and then shows its message as a toast unless handleOnError called
 * interruptOnError(true).
 */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {
    private boolean interrupted;

    public abstract void call(T t);

    public void handleOnError(Throwable e) {
    }

    public void interruptOnError(boolean interrupt) {
        interrupted = interrupt;
    }

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        handleOnError(e);
        if (!interrupted) {
            ReplaceableUIManager.INSTANCE.showToast(e instanceof APIException
                    ? ((APIException) e).getDescrible() : MultiLangManager.INSTANCE.getString("request_fail"), "negative");
        }
    }
}
