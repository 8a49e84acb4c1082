/*
 * Builds the phone login form in code: a phone input, a code input with a send-code control and
 * countdown, an enter-game button, and a login-type row. User actions go to the ActionListener
 * given to setListener. The send-code control is clickable only while the phone text has 11
 * characters and no countdown is running. When a countdown ends, the control is re-enabled if the
 * phone text still has 11 characters. setPhone and startTiming use the inputs created in
 * getContentView, so that method must have run first.
 */
package com.dalvivex.sdk.platform.module.login.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.support.utils.Tools;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.landaRen.support.utils.ScreenUtils;
import com.dalvivex.sdk.platform.common.view.InputLayout;
import com.dalvivex.sdk.platform.common.view.LoginTypeLayout;
import com.torvinor.support.base.view.MainStyleButton;
import com.dalvivex.sdk.platform.common.view.SimpleLayout;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.module.login.LoginManager;

public class PhoneLoginLayout extends SimpleLayout implements View.OnClickListener {

    /**
     * Fixed view id that onClick uses to recognise the enter-game button.
     */
    private static final int ID_ENTER_GAME = 2;
    private InputLayout mLlphone, mLlCode;

    private ActionListener mListener;

    public void setListener(ActionListener listener) {
        mListener = listener;
    }

    public PhoneLoginLayout(Context context) {
        super(context, false);
    }

    /**
     * Called after a captcha is sent: focus moves to the code field, its countdown starts, and the
     * keyboard is hidden. The cast requires the layout's context to be an Activity.
     */
    public void startTiming() {
        mLlCode.requestFocus();
        mLlCode.startTiming();
        Tools.hideKeyboard((Activity) getContext());
    }

    public void setPhone(String phone){
        mLlphone.setText(phone);
    }

    @Override
    protected View getContentView() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The params just set are read back so the design-scaled margins apply to the container
        // itself.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.getDesignPx(getContext(), 30f);
        layoutParams.rightMargin = ScreenUtils.getDesignPx(getContext(), 40f);
        layoutParams.leftMargin = ScreenUtils.getDesignPx(getContext(), 40f);

        mLlphone = new InputLayout(getContext(), InputLayout.TYPE_PHONE, OSTools.getString("input_phone_number"), EditorInfo.IME_ACTION_DONE);
        mLlphone.setFinishInputListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The done action asks for a captcha only for an 11-character number and only when
                // no countdown is running, so pressing done during a countdown sends nothing.
                // Returning false leaves the default editor handling in place.
                if (textView.getText().length() != 11) {
                    return false;
                }
                //点击键盘“下一步”或“完成”触发
                if (mListener != null && !mLlCode.isOnTime()) {
                    mListener.onCaptcha(mLlphone.getText());
                }

                return false;
            }
        });
        setInputFilter(mLlphone, new InputListener() {
            @Override
            public void onTextChanged(String text) {
                //当为计时中时，不处理输入时事件
                if (mLlCode.isOnTime()) {
                    return;
                }
                // Example: typing the 11th digit gives the send control its enabled colour and
                // makes it clickable; deleting one digit greys it and disables clicks again.
                if (!TextUtils.isEmpty(text) && text.length() == 11) {
                    //可发送验证码
                    mLlCode.getTvCode().setTextColor(0xFF00C3FF);
                    mLlCode.getTvCode().setClickable(true);
                } else {
                    //不可发送验证码
                    mLlCode.getTvCode().setTextColor(0xFF999999);
                    mLlCode.getTvCode().setClickable(false);
                }
            }
        });
        container.addView(mLlphone);

        mLlCode = new InputLayout(getContext(), InputLayout.TYPE_CODE, OSTools.getString("input_code_number"));
        container.addView(mLlCode);
        // The code field's layout params exist only after addView, so the top margin is set after
        // adding and requestLayout applies it.
        LinearLayout.LayoutParams codeParams = (LinearLayout.LayoutParams) mLlCode.getLayoutParams();
        codeParams.topMargin = ScreenUtils.getDesignPx(getContext(), 20);
        mLlCode.requestLayout();
        mLlCode.setCodeClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onCaptcha(mLlphone.getText());
            }
        });
        mLlCode.setFinishInputListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                //长度不符合要求、Listener为null时不触发输入完成事件
                if (mLlCode.getText().length() != 6) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onEnterGame(mLlphone.getText(), mLlCode.getText());
                }
                return false;
            }
        });
        // When the countdown ends, sending is re-enabled only if the phone field still holds 11
        // characters. Otherwise it stays disabled until onTextChanged sees a valid number.
        mLlCode.setTimeFinishListener(new InputLayout.OnTimeFinishListener() {
            @Override
            public void onFinish() {
                //需要判断手机号是否存在
                if (!TextUtils.isEmpty(mLlphone.getText()) && mLlphone.getText().length() == 11) {
                    //可以发送验证码
                    mLlCode.getTvCode().setTextColor(0xFF00C3FF);
                    mLlCode.getTvCode().setClickable(true);
                }
            }
        });
        //默认发送按钮不可点击（无手机号）
        mLlCode.getTvCode().setClickable(false);

        MainStyleButton btnLogin = new MainStyleButton(getContext());
        // The button height comes from getPx(78) rather than the design-pixel helper used for the
        // margins.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(78));
        btnParams.topMargin = ScreenUtils.getDesignPx(getContext(), 40f);
        btnLogin.setLayoutParams(btnParams);
        btnLogin.setId(ID_ENTER_GAME);
        btnLogin.setOnClickListener(this);
        btnLogin.setText(OSTools.getString("enter_game"));
        container.addView(btnLogin);

        LoginTypeLayout loginTypeLayout = new LoginTypeLayout(getContext(),
                SdkConfig.getInstance().getInitConfig().supportGuestLogin());
        LinearLayout.LayoutParams loginTypeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loginTypeParams.topMargin = ScreenUtils.getDesignPx(getContext(), 25);
        loginTypeLayout.setLayoutParams(loginTypeParams);
        container.addView(loginTypeLayout);
        loginTypeLayout.setTypeClickListener(new LoginTypeLayout.TypeClickListener() {
            @Override
            public void guest() {
                if (mListener != null) {
                    mListener.onGuest();
                }
            }

            // This login type bypasses the listener and opens account login through LoginManager
            // directly.
            @Override
            public void mihoyo() {
                LoginManager.getInstance().accountLogin(null);
            }
        });

        return container;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener the click is ignored. Checks on the phone and the code are left to the
        // presenter.
        if (mListener == null) {
            return;
        }
        if (id == ID_ENTER_GAME) {
            //使用当前手机号，进行登录
            mListener.onEnterGame(mLlphone.getText(), mLlCode.getText());
        }
    }

    /**
     * Implemented by PhoneLoginActivity, which forwards each call to its presenter.
     */
    public interface ActionListener {

        void onEnterGame(String phone, String code);

        void onCaptcha(String phone);

        void onGuest();

    }
}
