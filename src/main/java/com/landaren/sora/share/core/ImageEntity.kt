package com.landaren.sora.share.core

/**
 * An image to share. The platforms that turn it into a file stay out of the build (README).
 */
class ImageEntity
