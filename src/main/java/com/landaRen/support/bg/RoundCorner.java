package com.landaRen.support.bg;

import android.graphics.drawable.GradientDrawable;

/** A rectangle of one colour with rounded corners. */
public class RoundCorner extends GradientDrawable {
    public RoundCorner(int color, int radius) {
        setColor(color);
        setCornerRadius(radius);
    }
}
