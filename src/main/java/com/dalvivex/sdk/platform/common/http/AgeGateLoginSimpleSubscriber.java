package com.dalvivex.sdk.platform.common.http;

import com.landaren.combo.common.BaseResponse;
import com.torvinor.module.platform.http.SimpleSubscriber;

import okhttp3.Headers;
import retrofit2.Response;

/** A login request's subscriber without a loading toast: call0 gets the server's reply with its headers (the age gate's). */
public abstract class AgeGateLoginSimpleSubscriber<T> extends SimpleSubscriber<Response<BaseResponse<T>>> {
    public abstract void call0(BaseResponse<?> result, Headers headers);

    @Override
    public void call(Response<BaseResponse<T>> response) {
        call0(response.body(), response.headers());
    }
}
