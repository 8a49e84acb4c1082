/*
 * Stand-in for the pay server's web cashier page (a web page of the maker's server, shown in the
 * SDK's web view; neither is here). It shows the open order; when the order's token has expired
 * it has it reloaded; "Google Play" falls back to Google Play billing, "Close" (or back) cancels.
 * Paying on the web is not offered, as no payment succeeds here.
 */
package com.dalvivex.sdk.platform.module.pay.webcheckout;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivex.sdk.platform.common.OSException;
import com.dalvivex.sdk.platform.module.pay.google.core.GooglePayClient;

import org.json.JSONObject;

public class WebCheckoutActivity extends Activity {
    private GooglePayClient.WebCheckoutPaySession session;
    private TextView order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = GooglePayClient.getWebCheckoutSession();
        if (session == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        order = new TextView(this);
        layout.addView(order);
        Button googlePlay = new Button(this);
        googlePlay.setText("Google Play");
        googlePlay.setOnClickListener(v -> session.fallbackToGooglePlayBilling(this));
        layout.addView(googlePlay);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        layout.addView(close);
        setContentView(layout);
        if (expired(session.getJwt())) {
            session.reloadJwt().subscribe(result -> show(), error -> {
                session.cancel(this, error);
                finish();
            });
        } else {
            show();
        }
    }

    private void show() {
        order.setText("Order " + session.getOrderNo());
    }

    private void close() {
        session.cancel(this, new OSException(1, "pay canceled on the cashier page"));
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /** Whether the token's "exp" (seconds) has passed. */
    private static boolean expired(String jwt) {
        try {
            String[] parts = jwt.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE)));
            return claims.optLong("exp") * 1000 < System.currentTimeMillis();
        } catch (Exception e) {
            return true;
        }
    }
}
