/*
 * Shows an EnsureTipsLayout inside an AlertDialog. The constructors build the layout and fill its
 * message, button text and, in one variant, its title. The setters pass the confirm listener and
 * the close-button visibility straight to that layout. onCreate then makes the layout the content,
 * makes the close button dismiss the dialog, and fixes the window width.
 */
package com.torvinor.module.platform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.support.utils.ScreenUtils;

public class EnsureTipsDialog extends AlertDialog {

    private EnsureTipsLayout mLayout;

    public EnsureTipsDialog(Context context, String message, String enterGameText) {
        super(context);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(message);
        mLayout.setButtonText(enterGameText);
    }

    /**
     * Same as the constructor above, but setTitle also makes the normally hidden title row text
     * visible.
     */
    public EnsureTipsDialog(Context context, String message, String enterGameText, String title){
        super(context);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(message);
        mLayout.setTitle(title);
        mLayout.setButtonText(enterGameText);
    }

    /**
     * The layout exists from construction onward, so this setter and setCloseable work before the
     * dialog is shown.
     */
    public void setEnsureListener(View.OnClickListener clickListener) {
        mLayout.setClickListener(clickListener);
    }

    public void setCloseable(boolean isCloseable) {
        mLayout.setCloseable(isCloseable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mLayout);
        mLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        WindowUtils.INSTANCE.onWindowCreate(window);
        // 560 design pixels matches the box width that EnsureTipsLayout sets, so the window hugs
        // the panel; the height wraps its content.
        window.setLayout(designPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private int designPx(int px) {
        return ScreenUtils.getDesignPx(getContext(), px);
    }

}
