package com.landaren.sora.share.core

/**
 * What one share carries to its platform.
 */
data class ShareData(
    val title: String = "",
    val content: String = "",
    val imageEntity: ImageEntity? = null,
    val images: List<ImageEntity>? = null,
    val autoDegrade: Boolean = false,
    val targetUrl: String = "",
    val shareBean: MysShareBean? = null,
    val biliShareBean: BiliShareAction? = null,
    val targetAppInfo: ShareTargetAppInfo? = null,
)
