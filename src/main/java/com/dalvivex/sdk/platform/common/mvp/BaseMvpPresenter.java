package com.dalvivex.sdk.platform.common.mvp;

import rx.subscriptions.CompositeSubscription;

/** The presenter of an SDK screen (mActivity) and its server calls (mModel). */
public class BaseMvpPresenter<A, M> {
    protected final A mActivity;
    protected final M mModel;
    protected final CompositeSubscription compositeSubscription = new CompositeSubscription();

    public BaseMvpPresenter(A activity, M model) {
        mActivity = activity;
        mModel = model;
    }
}
