package com.landaRen.support.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Sizes of the SDK's screens, drawn for a screen whose short side is DESIGN_SHORT_SIDE pixels. */
public final class ScreenUtils {
    private static final float DESIGN_SHORT_SIDE = 750f;

    private ScreenUtils() {
    }

    /** designPx design pixels in this screen's pixels. */
    public static int getDesignPx(Context context, float designPx) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(designPx * Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_SHORT_SIDE);
    }

    public static int getDesignPx(Context context, int designPx) {
        return getDesignPx(context, (float) designPx);
    }
}
