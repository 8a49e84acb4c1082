package com.landaren.sora.share.instagram;

public final class R {
    private R() {
    }
}
