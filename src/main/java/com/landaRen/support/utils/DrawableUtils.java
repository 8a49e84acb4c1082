package com.landaRen.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawables from the app's asset images. A ".9.png" asset is a stretchable image with a
 * one-pixel guide border, which is cut off.
 */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /** The asset image at path, or null where there is none. */
    public static Drawable getNineDrawable(Context context, String path) {
        Bitmap bitmap = bitmap(context, path);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable createNinePatch(Context context, String path) {
        return getNineDrawable(context, path);
    }

    /** The asset image at path, scaled to width x height pixels, or null where there is none. */
    public static Drawable getDrawable(Context context, String path, int width, int height) {
        Bitmap bitmap = bitmap(context, path);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    /** normal, and pressed while pressed. */
    public static Drawable newSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }

    private static Bitmap bitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null && path.endsWith(".9.png") && bitmap.getWidth() > 2 && bitmap.getHeight() > 2) {
                bitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
