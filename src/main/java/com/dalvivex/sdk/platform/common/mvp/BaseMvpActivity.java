package com.dalvivex.sdk.platform.common.mvp;

import android.content.Intent;
import android.view.MotionEvent;

import com.dalvivex.sdk.platform.SdkActivity;

/**
 * An SDK screen hosted by SdkActivity: it builds its views on the host and gets the host's
 * lifecycle. The presenter is made in the constructor, through getPresenter.
 */
public abstract class BaseMvpActivity<P> {
    protected final SdkActivity mSdkActivity;
    protected P mPresenter;

    public BaseMvpActivity(SdkActivity sdkActivity, Intent intent) {
        this(sdkActivity);
    }

    public BaseMvpActivity(SdkActivity sdkActivity) {
        mSdkActivity = sdkActivity;
        mPresenter = getPresenter();
    }

    public SdkActivity getSdkActivity() {
        return mSdkActivity;
    }

    protected abstract P getPresenter();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mSdkActivity.superDispatchTouchEvent(ev);
    }

    /** Back closes the screen. */
    public void onBackPressed() {
        mSdkActivity.finish();
    }

    public void onDestroy() {
    }
}
