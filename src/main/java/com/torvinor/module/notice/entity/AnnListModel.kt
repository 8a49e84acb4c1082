package com.torvinor.module.notice.entity

/** The red-point state kept on the device for one environment and server. */
class AnnListModel(var annList: MutableList<AnnModel>?)

class AnnModel(var annId: Int, var remindVer: Int, var isConsumed: Boolean)
