package com.landaren.sora.share.twitter

object TwitterConst {
    /**
     * Used when targeting the older composer screen inside the Twitter app.
     */
    const val LEGACY_COMPOSER_ACTIVITY = "com.twitter.composer.ComposerActivity"
    const val TWITTER_PACKAGE = "com.twitter.android"

    /** twitter api key from manifest meta data */
    const val KEY_META_TWITTER_KEY = "TwitterKey"

    /** twitter api secret from manifest meta data */
    const val KEY_META_TWITTER_SECRET = "TwitterSecret"

    /** Authority of Twitter's compose URL */
    const val COMPOSE_AUTHORITY = "x.com"
}
