package com.landaRen.support.http;

import com.landaren.combo.common.BaseResponse;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Retrofit services of the SDK's servers: requests run in the background, answers come on the main thread. */
public final class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private HttpUtils() {
    }

    /** The service of the server at baseUrl (which ends with "/"). */
    public static <T> T create(Class<T> service, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(service);
    }

    /** The data of a reply, on the main thread; a reply whose retcode is not 0 is an APIException. */
    public static <T> Observable<T> compose(Observable<BaseResponse<T>> observable) {
        return observable
                .flatMap(response -> response.isSuccess() ? Observable.just(response.getData())
                        : Observable.<T>error(new APIException(response.getRetCode() == null ? -1 : response.getRetCode(), response.message())))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
