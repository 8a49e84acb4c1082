/*
 * Holds one protocol flag whose private setter makes it read-only to other classes.
 */
package com.torvinor.module.ua.entity

class GetConfigEntity {
    //是否需要收集
    var protocol: Boolean = false
        private set
}
