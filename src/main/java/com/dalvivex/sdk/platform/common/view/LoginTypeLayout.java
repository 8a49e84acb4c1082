/*
 * Builds a centred row of one or two icon-over-label buttons for the other login types. The guest
 * button appears only when the product supports guest login; the account button always appears.
 * Clicks reach the owner only after setTypeClickListener.
 */
package com.dalvivex.sdk.platform.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;

/** The other ways to log in under an older login screen: as guest (where offered) and with an account. */
public class LoginTypeLayout extends LinearLayout {
    private final TextView guest;
    private final TextView account;

    public LoginTypeLayout(Context context, boolean supportGuest) {
        super(context);
        setGravity(Gravity.CENTER);
        guest = type(Icon.GUEST, OSTools.getString("login_guest"));
        account = type(Icon.ACCOUNT, OSTools.getString("login_account"));
        // The guest view exists either way, so setTypeClickListener can set its listener even when
        // it is not shown.
        if (supportGuest) {
            addView(guest);
        }
        addView(account);
    }

    /**
     * Each button draws its icon at 48×48 above the label, with 24 px of side padding.
     */
    private TextView type(String icon, String word) {
        TextView view = new TextView(getContext());
        view.setText(word);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 0, 24, 0);
        view.setCompoundDrawablesWithIntrinsicBounds(null, DrawableUtils.getDrawable(getContext(), icon, 48, 48), null, null);
        return view;
    }

    public void setTypeClickListener(final TypeClickListener listener) {
        guest.setOnClickListener(v -> listener.guest());
        // A click on the account button calls mihoyo, not guest.
        account.setOnClickListener(v -> listener.mihoyo());
    }

    public interface TypeClickListener {
        void guest();

        /** Log in with an account. */
        void mihoyo();
    }
}
