package com.landaren.android.excalibur

import java.util.ServiceLoader

/**
 * Service lookup: the services injected at run time, then those the class path declares
 * (META-INF/services).
 */
object Excalibur {
    private val injected = HashMap<Class<*>, MutableList<Any>>()

    fun <T> loadAll(service: Class<T>): Iterable<T> {
        val services = synchronized(injected) { injected[service].orEmpty().map { service.cast(it) } }
        return services + ServiceLoader.load(service)
    }

    fun <T : Any> injectService(service: Class<T>, impl: T) {
        synchronized(injected) { injected.getOrPut(service) { mutableListOf() }.add(impl) }
    }
}
