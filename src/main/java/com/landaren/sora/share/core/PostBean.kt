/*
 * Holds a post share payload: a title trimmed and capped at 30 characters, forum, game and app
 * ids, and topic ids added through addTopic.
 */
package com.landaren.sora.share.core

open class PostBean(pkgName: String, shareType: MysShareBean.ShareType, textLimit: Int) :
    MysShareBean(pkgName, shareType, textLimit) {

    var title = ""
        set(value) {
            // Trims before cutting, so surrounding spaces never use up the 30 characters.
            field = if (value.trim().length > 30) {
                value.trim().substring(0, 30)
            } else {
                value.trim()
            }
        }

    /**
     * 板块Id
     */
    var forumId = ""

    /**
     * 游戏id
     */
    var gameId = ""

    /**
     * bbs的appId
     */
    var appId = ""


    var topicIds: MutableList<String> = ArrayList()

    fun addTopic(topicId: String) {
        // Further topics are dropped silently. The cap applies only here, because topicIds is a
        // public mutable list.
        if (topicIds.size >= 3) {
            return
        }
        topicIds.add(topicId)
    }

}
