/*
 * Wraps one RxJava request in a loading toast shown through the replaceable UI manager. onStart
 * fills the toast's notice element and opens it, each result goes to call, and onCompleted or
 * onError closes it. The only state is the interrupted flag: it starts false and keeps whatever
 * handleOnError last set.
 */
package com.dalvivex.sdk.platform.common.http;

import android.content.Context;

import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.coordinator.CoordinatorUtils;
import com.landaRen.support.http.APIException;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import rx.Subscriber;

/**
 * A request's subscriber that shows the loading toast with getNoticeText while the request runs.
 * An error closes it, goes to handleOnError, and then shows its message as a toast unless
 * handleOnError called interruptOnError(true).
 */
public abstract class OverSeaProgressSubscriber<T> extends Subscriber<T> {
    private static final String LOADING = "Common.LoadingToast";
    private boolean interrupted;

    public OverSeaProgressSubscriber() {
    }

    /**
     * The context is ignored, so both constructors behave the same.
     */
    public OverSeaProgressSubscriber(Context context) {
    }

    public abstract void call(T t);

    public String getNoticeText() {
        return OSTools.getString("loading");
    }

    public void handleOnError(Throwable e) {
    }

    public void interruptOnError(boolean interrupt) {
        interrupted = interrupt;
    }

    public void dismissDialog() {
        ReplaceableUIManager.INSTANCE.getInterfaceEvent(LOADING).closeUI();
    }

    @Override
    public void onStart() {
        // The text is set before showUI, so the toast opens already showing getNoticeText.
        CoordinatorUtils.INSTANCE.getElementById(LOADING + ".Notice").setText(getNoticeText());
        ReplaceableUIManager.INSTANCE.getInterfaceEvent(LOADING).showUI();
    }

    @Override
    public void onNext(T t) {
        // The toast stays open here; it closes only in onCompleted or onError.
        call(t);
    }

    @Override
    public void onCompleted() {
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        // handleOnError runs before the check below, so an interruptOnError(true) inside it
        // already stops the toast for this error.
        handleOnError(e);
        if (!interrupted) {
            // An APIException shows its own description; any other error shows the generic
            // "request_fail" text.
            ReplaceableUIManager.INSTANCE.showToast(e instanceof APIException
                    ? ((APIException) e).getDescrible() : OSTools.getString("request_fail"), "negative");
        }
    }
}
