/*
 * Stand-in for the Play services tasks library (a sign-in service's result type): a task that
 * is already done, with its result or its failure.
 */
package com.google.android.gms.tasks

class Task<T> private constructor(private val result: T?, private val failure: Exception?) {
    /** The result; the failure is thrown as itself when it is an X, else wrapped. */
    fun <X : Throwable> getResult(type: Class<X>): T? {
        if (failure != null) {
            if (type.isInstance(failure)) throw type.cast(failure)!!
            throw RuntimeException(failure)
        }
        return result
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    companion object {
        fun <T> forResult(result: T): Task<T> = Task(result, null)

        fun <T> forException(failure: Exception): Task<T> = Task(null, failure)
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
