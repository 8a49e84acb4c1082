/*
 * Share action that carries a share type and text; shareDynamic creates a DynamicAction.
 */
package com.landaren.sora.share.core

open class BiliShareAction(val shareType: BiliShareType) {

    var shareText: String  = ""

    enum class BiliShareType {
        MIX, SKETCH
    }

    companion object {

        fun shareDynamic() = DynamicAction()

    }

}
