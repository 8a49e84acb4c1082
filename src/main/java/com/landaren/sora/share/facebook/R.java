package com.landaren.sora.share.facebook;

public final class R {
    private R() {
    }
}
