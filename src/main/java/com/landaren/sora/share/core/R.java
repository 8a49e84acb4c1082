package com.landaren.sora.share.core;

public final class R {
    private R() {
    }
}
