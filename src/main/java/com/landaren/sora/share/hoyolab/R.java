package com.landaren.sora.share.hoyolab;

public final class R {
    private R() {
    }
}
