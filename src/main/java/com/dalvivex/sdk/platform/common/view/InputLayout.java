/*
 * Builds a single-line input row with its own views: an EditText that takes the remaining width
 * and, for the code type only, a send-code TextView after it. The owner sets the click and editor
 * listeners, calls startTiming after a code is sent, and reads the entry through getText. The
 * timer field holds the state of the countdown: it is non-null only while a countdown runs, and it
 * returns to null when the countdown finishes.
 */
package com.dalvivex.sdk.platform.common.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;

/**
 * An input field of the older screens: type 1 a phone number (11 digits), type 2 a code
 * (6 digits) with its send-code link, which counts down a minute after a code was sent.
 */
public class InputLayout extends LinearLayout {
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_CODE = 2;
    private static final long WAIT = 60_000;

    private final EditText editText;
    private final TextView tvCode;
    private CountDownTimer timer;
    private OnTimeFinishListener timeFinishListener;

    public InputLayout(Context context, int type, String hint) {
        // Without an IME option, the keyboard shows "done".
        this(context, type, hint, android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    public InputLayout(Context context, int type, String hint, int imeOption) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(DrawableUtils.getNineDrawable(context, Icon.INPUT_BG));
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setHint(hint);
        editText.setTextColor(Color.BLACK);
        editText.setSingleLine();
        // A phone field gets the phone keypad; any other type gets the plain number keypad.
        editText.setInputType(type == TYPE_PHONE ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_NUMBER);
        // The length filter cuts input at 11 characters for a phone and 6 for anything else,
        // pasted text included.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(type == TYPE_PHONE ? 11 : 6)});
        editText.setImeOptions(imeOption);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvCode = new TextView(context);
        tvCode.setText(OSTools.getString("send_code"));
        tvCode.setTextColor(0xFF999999);
        tvCode.setPadding(16, 0, 16, 0);
        // tvCode is built for every type, so getTvCode never returns null, but it appears on
        // screen only for a code field.
        if (type == TYPE_CODE) {
            addView(tvCode);
        }
    }

    EditText getEditText() {
        return editText;
    }

    public void setFinishInputListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /** Whether the wait after a sent code is running. */
    public boolean isOnTime() {
        // This is true from startTiming until onFinish clears the timer.
        return timer != null;
    }

    public String getText() {
        // Surrounding spaces are trimmed, so a field of blanks reads as empty.
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public TextView getTvCode() {
        return tvCode;
    }

    /** Starts the wait after a sent code: the link shows the seconds left and takes no click. */
    public void startTiming() {
        tvCode.setClickable(false);
        tvCode.setTextColor(0xFF999999);
        // The countdown runs for WAIT (60 s) and ticks once a second.
        timer = new CountDownTimer(WAIT, 1000) {
            @Override
            public void onTick(long left) {
                // Rounds up to whole seconds: 59,500 ms left gives (59500+999)/1000 = 60, shown as
                // "60s", and 1,200 ms gives "2s".
                tvCode.setText((left + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The timer is cleared before the listener runs, so isOnTime is already false
                // inside it.
                timer = null;
                tvCode.setText(OSTools.getString("send_code"));
                if (timeFinishListener != null) {
                    timeFinishListener.onFinish();
                }
            }
        }.start();
    }

    public void setCodeClickListener(OnClickListener listener) {
        tvCode.setOnClickListener(listener);
    }

    public void setTimeFinishListener(OnTimeFinishListener listener) {
        timeFinishListener = listener;
    }

    public interface OnTimeFinishListener {
        void onFinish();
    }
}
