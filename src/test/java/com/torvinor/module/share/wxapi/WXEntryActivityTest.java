/*
 * Starts WXEntryActivity with two kinds of intent. One carrying wx_ext_msg brings MainActivity
 * back. A "show" request with wx_ext_info shows that text as a toast and starts nothing.
 */
package com.torvinor.module.share.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.landaRen.GetMobileInfo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void messageFromWeChatBringsTheGameBackAndShowsAppInfo() {
        // Only extras are set; buildActivity supplies the component.
        Intent get = new Intent().putExtra("wx_ext_msg", "from mini program");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, get).create().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // This intent has a wx_request of "show" and no wx_ext_msg.
        Intent show = new Intent().putExtra("wx_request", "show").putExtra("wx_ext_info", "room 42");
        activity = Robolectric.buildActivity(WXEntryActivity.class, show).create().get();
        assertEquals("room 42", ShadowToast.getTextOfLatestToast());
        // The show request starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
