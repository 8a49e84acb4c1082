package com.landaRen.GetMobileInfo;

public final class R {
    private R() {}
}
