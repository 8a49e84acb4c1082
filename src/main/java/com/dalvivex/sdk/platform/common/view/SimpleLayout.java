/*
 * Builds the frame once, in the constructor. It is a full-screen 0x99000000 dim overlay holding a
 * vertical panel 640 design pixels wide, centred in the screen, with the optional back text above
 * the subclass's content view. getPx scales design pixels to this screen through ScreenUtils, and
 * setInputFilter lets a subclass observe an InputLayout's text.
 */
package com.dalvivex.sdk.platform.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;

/**
 * The frame of the older SDK screens: a panel in the middle of a dimmed screen that holds the
 * screen's content (getContentView, made in the constructor) under an optional back link.
 */
public abstract class SimpleLayout extends FrameLayout {

    /**
     * getContentView is called from this constructor, before any subclass constructor body runs. A
     * subclass's content must therefore not depend on its own fields set there.
     */
    public SimpleLayout(Context context, boolean showBack) {
        super(context);
        setBackgroundColor(0x99000000);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(DrawableUtils.getNineDrawable(context, Icon.BG));
        panel.setPadding(0, 0, 0, getPx(40));
        if (showBack) {
            TextView back = new TextView(context);
            back.setText(OSTools.getString("back"));
            back.setTextColor(Color.DKGRAY);
            back.setPadding(getPx(30), getPx(20), getPx(30), 0);
            // Back goes through the Activity's own back handling, so the layout's context must be
            // an Activity or the click fails on the cast.
            back.setOnClickListener(v -> ((Activity) getContext()).onBackPressed());
            panel.addView(back);
        }
        panel.addView(getContentView());
        addView(panel, new LayoutParams(getPx(640), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    protected abstract View getContentView();

    /** Tells listener each new text of input. */
    public void setInputFilter(InputLayout input, final InputListener listener) {
        // Uses InputLayout's package-private getEditText. The listener fires after every change,
        // including one made through setText.
        input.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onTextChanged(s.toString());
            }
        });
    }

    /** px design pixels on this screen. */
    public int getPx(int px) {
        return ScreenUtils.getDesignPx(getContext(), px);
    }

    public interface InputListener {
        void onTextChanged(String text);
    }
}
