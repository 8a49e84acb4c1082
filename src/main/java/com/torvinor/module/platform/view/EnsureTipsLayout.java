/*
 * Builds a confirmation panel entirely in code. A vertical box, centered in this RelativeLayout,
 * holds three things: a title row (a hidden title plus a close button), the centered message, and
 * a full-width confirm button. init creates every child inside the constructor, so the public
 * setters are usable right after construction; the dialog relies on this to fill text and attach
 * listeners. All sizes pass through designPx. Colors and images switch on whether the SDK app id
 * is 1.
 */
package com.torvinor.module.platform.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.ua.constants.Color;
import com.torvinor.support.base.PathConfigKt;
import com.torvinor.support.base.Text;
import com.torvinor.support.base.view.MainStyleButton;
import com.landaren.combo.info.SDKInfo;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;

public class EnsureTipsLayout extends RelativeLayout {
    protected static final int EXT_AREA = 10;
    private TextView mTipsText;
    private TextView mTitleText;
    private MainStyleButton enterGame;
    /**
     * Container for the close icon. It gives a 64 by 64 touch area around a 24 by 24 image.
     */
    private RelativeLayout delete;

    public EnsureTipsLayout(Context context) {
        super(context);
        init();
    }

    public void setClickListener(View.OnClickListener listener) {
        enterGame.setOnClickListener(listener);
    }

    /**
     * Calling this is the only way the title becomes visible, since createTitleView starts it as
     * GONE.
     */
    public void setTitle(String title) {
        mTitleText.setVisibility(VISIBLE);
        mTitleText.setText(title);
    }

    public void setCloseable(boolean isCloseable) {
        if (isCloseable) {
            delete.setVisibility(VISIBLE);
        } else {
            delete.setVisibility(GONE);
        }
    }

    public void setCloseListener(View.OnClickListener listener) {
        delete.setOnClickListener(listener);
    }

    /**
     * Null or empty text is ignored, so the view keeps whatever text it already had.
     */
    public void setTipsText(String text) {
        if (!TextUtils.isEmpty(text) && null != mTipsText) {
            mTipsText.setText(text);
        }
    }

    public void setButtonText(String text) {
        if (!TextUtils.isEmpty(text) && null != enterGame) {
            enterGame.setText(text);
        }
    }

    private void init() {

        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        // The padding is 30 on the left and 10 on the right. The children's margins below even
        // this out; for example, the message ends up inset 75 on both sides.
        box.setPadding(designPx(30), 0, designPx(10), designPx(40));

        LayoutParams lp = new LayoutParams(designPx(560), LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        Drawable drawable = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg_two.9.png");
        // If the nine-patch background cannot be loaded, a white rounded rectangle with a 4
        // design-pixel corner is used instead.
        if(drawable == null){
            box.setBackgroundDrawable(new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4.0F)));
        }else {
            box.setBackgroundDrawable(drawable);
        }
        box.setLayoutParams(lp);

        box.addView(createTitleView());
        box.addView(createTextView());

        enterGame = new MainStyleButton(getContext());
        LinearLayout.LayoutParams enterGameLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78.0F));
        // With a right margin of 20 plus the box padding of 10, the button is inset 30 on each
        // side. That is symmetric with the 30 left padding.
        enterGameLP.topMargin = ScreenUtils.getDesignPx(getContext(), 40.0F);
        enterGameLP.rightMargin = designPx(20);
        enterGame.setLayoutParams(enterGameLP);

        box.addView(enterGame);

        // App id 1 uses a dark variant: pressed and normal nine-patch button images here, with
        // white text and a gray close icon below.
        if (SDKInfo.INSTANCE.getEnvInfo().getAppId() == 1) {
            enterGame.setBackgroundDrawable(
                    DrawableUtils.newSelector(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_two.9.png"),
                            DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_two_pressed.9.png")));
        }
        addView(box);

        // Runs after every child has been added. Any failure is only logged, and the default font
        // stays.
        setFont();
    }

    /**
     * Builds the title row. The title is centered, and the close container is pinned to the right
     * edge of the same row.
     */
    private RelativeLayout createTitleView() {
        RelativeLayout titleLayout = new RelativeLayout(getContext());
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //title
        mTitleText = new TextView(getContext());
        LayoutParams titleLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayoutParam.topMargin = designPx(20);
        titleLayoutParam.bottomMargin = designPx(20);
        mTitleText.setVisibility(GONE);
        if (SDKInfo.INSTANCE.getEnvInfo().getAppId() == 1) {
            mTitleText.setTextColor(Color.WHITE);
        } else {
            mTitleText.setTextColor(Color.BLACK_333333);
        }
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, designPx(Text.INSTANCE.getSIZE_30()));
        mTitleText.setLayoutParams(titleLayoutParam);

        //delete
        delete = new RelativeLayout(getContext());
        LayoutParams recLp = new LayoutParams(designPx(64), designPx(64));
        recLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        delete.setLayoutParams(recLp);
        // This text is what accessibility services announce for the icon-only close button.
        delete.setContentDescription("Close");
        ImageView deleteImage = new ImageView(getContext());
        if (SDKInfo.INSTANCE.getEnvInfo().getAppId() == 1) {
            deleteImage.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/common/close_gray.png", designPx(24), designPx(24)));
        } else {
            deleteImage.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/common/close.png", designPx(24), designPx(24)));
        }
        LayoutParams deleteLp = new LayoutParams(designPx(24), designPx(24));
        deleteLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        deleteImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        deleteImage.setLayoutParams(deleteLp);
        delete.addView(deleteImage);


        titleLayout.addView(mTitleText);
        titleLayout.addView(delete);
        return titleLayout;
    }

    private TextView createTextView() {
        mTipsText = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Left 45 plus padding 30 gives 75, and right 65 plus padding 10 also gives 75. Together
        // with the center gravity, this keeps the message centered in the box.
        lp.leftMargin = designPx(45);
        lp.rightMargin = designPx(65);
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setLayoutParams(lp);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, designPx(Text.INSTANCE.getSIZE_26()));
        if (SDKInfo.INSTANCE.getEnvInfo().getAppId() == 1) {
            mTipsText.setTextColor(Color.WHITE);
        } else {
            mTipsText.setTextColor(Color.BLACK_333333);
        }
        return mTipsText;
    }

    private int designPx(int px) {
        return ScreenUtils.getDesignPx(getContext(), px);
    }

    private void setFont() {
        try {
            // The font file is the font parent path, then the caller's language, then ".ttf"; for
            // example, language "en" yields "<fontParentPath>en.ttf". Both calls build the same
            // path.
            Typeface typeface = Tools.createTypeface(getContext(), PathConfigKt.getFontParentPath(getContext()) + SDKInfo.INSTANCE.getCallerInfo().getLanguage() + ".ttf");
            Tools.applyFont(this, PathConfigKt.getFontParentPath(getContext()) + SDKInfo.INSTANCE.getCallerInfo().getLanguage() + ".ttf", typeface);
        } catch (Exception e) {
            ComboLog.d("platform set font error", e);
        }
    }


}
