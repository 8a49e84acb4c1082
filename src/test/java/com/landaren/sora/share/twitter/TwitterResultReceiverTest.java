/*
 * Checks that composer result broadcasts reach the ShareCallback given to ShareManager.shareText.
 * A stub Platform with identity "4" is injected, whose init and share do nothing, so shareText
 * starts a share without any real sharing work. One broadcast per action is then sent, idling the
 * main looper after each. The test expects success, failure with code -1 and cancel, in that
 * order, while the unknown OTHER action leaves no entry.
 */
package com.landaren.sora.share.twitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.landaren.sora.share.core.Platform;
import com.landaren.sora.share.core.ShareCallback;
import com.landaren.sora.share.core.ShareData;
import com.landaren.sora.share.core.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwitterResultReceiverTest {
    /**
     * Filled by the inner Recorder, in the order the callbacks arrive.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void composerBroadcastsReachTheShareCallback() {
        Context app = RuntimeEnvironment.getApplication();
        ShareManager.injectPlatformAndInit(app, Collections.singletonList(new Platform() {
            @Override public String identity() {
                return "4";
            }

            @Override public void init(Context context) {
            }

            @Override public void share(Activity activity, String shareType, ShareData data) {
            }
        }));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManager.shareText(activity, "4", new Recorder(), "hello", null);

        for (String action : new String[] {"UPLOAD_SUCCESS", "UPLOAD_FAILURE", "TWEET_COMPOSE_CANCEL", "OTHER"}) {
            app.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer." + action));
            // Idles after each broadcast so its callback runs before the next one is sent, keeping
            // the recorded order equal to the send order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("success 4", "failure 4 -1", "cancel 4"), results);
    }

    /**
     * Only success, failure and cancel record anything; the other callbacks are empty, so they add
     * no entry and cannot disturb the expected list.
     */
    private class Recorder implements ShareCallback {
        @Override public void onShareStart(String platform) {
        }

        @Override public void onShareSuccess(String platform) {
            results.add("success " + platform);
        }

        @Override public void onShareFailure(String platform, int code, String msg) {
            results.add("failure " + platform + " " + code);
        }

        @Override public void onShareCancel(String platform) {
            results.add("cancel " + platform);
        }

        @Override public void onPlatformNotInstall(String platform) {
        }

        @Override public void onShareUnSupported(String platform, String shareType, String msg) {
        }
    }
}
