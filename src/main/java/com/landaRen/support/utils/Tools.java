/*
 * Small view and input helpers: a phone-number check, hiding the soft keyboard, loading a font
 * file and setting it on a view tree.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Pattern;

public final class Tools {
    /**
     * Example: "13812345678" matches; "+8613812345678" and a ten-digit number do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private Tools() {
    }

    /** A mobile number: eleven digits starting with 1. */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token, and nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The font file at path, or the default font where there is none. */
    public static Typeface createTypeface(Context context, String path) {
        // path is a file-system path, not an asset; a missing path or a directory falls back to
        // Typeface.DEFAULT.
        return new File(path).isFile() ? Typeface.createFromFile(path) : Typeface.DEFAULT;
    }

    /** Sets typeface on every text of view and its children. */
    public static void applyFont(View view, String path, Typeface typeface) {
        // Recurses depth-first through ViewGroups. Only the views present now are changed, and
        // views that are neither TextView nor ViewGroup are left alone.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), path, typeface);
            }
        }
    }
}
