package com.landaren.sora.share.core

// The kinds of community post that MysShareBean's factories make. The text limits are not
// known: these beans do not cut the text.

class MixPostBean(pkgName: String) : PostBean(pkgName, MysShareBean.ShareType.MIX, Int.MAX_VALUE)

class ImagePostBean(pkgName: String) : PostBean(pkgName, MysShareBean.ShareType.PIC, Int.MAX_VALUE)

class TemplateBean(pkgName: String) : PostBean(pkgName, MysShareBean.ShareType.TEMPLATE, Int.MAX_VALUE)

class CommentBean(pkgName: String, val postId: String) :
    MysShareBean(pkgName, MysShareBean.ShareType.COMMENT, Int.MAX_VALUE)

class InstantBean(pkgName: String) : MysShareBean(pkgName, MysShareBean.ShareType.INSTANT, Int.MAX_VALUE)

class ForwardBean(pkgName: String) : MysShareBean(pkgName, MysShareBean.ShareType.FORWARD, Int.MAX_VALUE)

/**
 * A dynamic post of text and pictures.
 */
class DynamicAction : BiliShareAction(BiliShareAction.BiliShareType.MIX)
