package com.landaren.sora.share.twitter;

public final class R {
    private R() {
    }
}
