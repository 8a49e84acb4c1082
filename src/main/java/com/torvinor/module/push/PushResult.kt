/*
 * Holds result codes offset below a private base.
 */
package com.torvinor.module.push

object PushResult {
    private const val BASE = -200
    /**
     * Evaluates to -201.
     */
    const val FAILED = BASE-1
}
