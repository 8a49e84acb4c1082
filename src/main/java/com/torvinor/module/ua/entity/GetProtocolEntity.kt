/*
 * Pairs a modified flag, read-only outside the class, with a protocol record that starts as an
 * empty ProtocolEntity.
 */
package com.torvinor.module.ua.entity

class GetProtocolEntity {
    //是否需要显示
    var modified: Boolean = false
        private set

    //协议地址
    val protocol: ProtocolEntity = ProtocolEntity()
}
