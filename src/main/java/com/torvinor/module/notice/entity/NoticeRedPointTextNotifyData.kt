package com.torvinor.module.notice.entity

/** The data of event notice_red_point_text: code 0 with the text, or -1 when it could not be had. */
class NoticeRedPointTextNotifyData(val code: Int, val text: String)
