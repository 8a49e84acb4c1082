package com.dalvivex.sdk.platform.common.http;

import com.landaren.combo.common.BaseResponse;

import okhttp3.Headers;
import retrofit2.Response;

/** A login request's subscriber with the loading toast: call0 gets the server's reply with its headers (the age gate's). */
public abstract class AgeGateLoginProgressSubscriber<T> extends OverSeaProgressSubscriber<Response<BaseResponse<T>>> {
    public abstract void call0(BaseResponse<?> result, Headers headers);

    @Override
    public void call(Response<BaseResponse<T>> response) {
        call0(response.body(), response.headers());
    }
}
