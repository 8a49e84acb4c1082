package com.landaren.platform.utilities;

public final class R {
    private R() {
    }

    public static final class style {
        public static int PermissionActivityTheme = 2131755191;

        private style() {
        }
    }
}
