package com.landaren.combo.common

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The answer to a ComboNetClient request, on the main thread: onSuccess gets the reply's
 * "data" as T (as its JSON text when T is Any or String), onFailure the reply's retcode when
 * it is not 0, the HTTP status when that is no success, or -1 when no reply came.
 */
abstract class ComboResponseCallback<T> {
    /** T as the subclass names it. */
    internal val dataType: Type =
        (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java

    abstract fun onSuccess(response: T?)

    abstract fun onFailure(errCode: Int, t: Throwable)
}
