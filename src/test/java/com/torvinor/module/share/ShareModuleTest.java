/*
 * Drives share_share through FrameworkHandler with JSON params. Before each test it sets up
 * MainActivity and registers the com.whatsapp package as an app that takes ACTION_SEND. Each test
 * reads the intent handed to the target app and compares MESSAGES with the exact callback strings,
 * in call order.
 */
package com.torvinor.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.support.base.utils.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareModuleTest {
    /**
     * Every expected game answer is this prefix, then the result JSON, then the closing brace.
     */
    private static final String CALLBACK = "ComboSDK.OnCallback {\"function\":\"share_share\",\"result\":";
    private final List<String> messages = TorviNorActivity.MESSAGES;
    /**
     * Kept as a controller so errorsReachTheGame can pause and resume the game around a share.
     */
    private ActivityController<MainActivity> game;

    @Before
    public void setUp() throws Exception {
        messages.clear();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        install("com.whatsapp");
    }

    private static void install(String pkg) throws Exception {
        // Registers a share activity named after the package, with an ACTION_SEND filter for any
        // data type, so the package manager resolves sends to it.
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    /**
     * Takes the next started activity from the application's shadow, so each call returns the next
     * one.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void gameSharesAnImageToTheAppItNames() throws Exception {
        // The image only has to exist on disk; its three bytes are arbitrary.
        File image = new File(game.get().getFilesDir(), "record.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        FrameworkHandler.getInstance().invoke("share_share",
                "{\"platform\":10,\"type\":2,\"content\":\"record\",\"images\":[\"" + image + "\"]}");

        Intent sent = started();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("record", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Exactly one answer comes back, and its data echoes type 2 and platform 10.
        assertEquals(List.of(CALLBACK + "{\"ret\":0,\"msg\":\"share succeed\",\"data\":{\"type\":2,\"platform\":10}}}"), messages);
    }

    @Test
    public void webModuleGetsTheAnswerForItsWebView() {
        // When the web module makes the call, the answer comes as OnModuleCallback carrying
        // webViewName and callbackName, so the web module can route it to its page.
        FrameworkHandler.getInstance().moduleCall("web", "share", "share_share",
                "{\"platform\":10,\"type\":1,\"content\":\"hi\",\"webViewName\":\"page\",\"callbackName\":\"onShared\"}");

        String answer = messages.get(0);
        assertTrue(answer, answer.startsWith("ComboSDK.OnModuleCallback {\"module\":\"web\","));
        // Parts are checked one by one, so the order of keys in the answer does not matter.
        for (String part : new String[] {"\"webViewName\":\"page\"", "\"callbackName\":\"onShared\"", "\"funcName\":\"share_share\"", "\"ret\":0"}) {
            assertTrue(answer, answer.contains(part));
        }
    }

    @Test
    public void communityPostGoesToItsAppAndAnswersOnStart() throws Exception {
        // The second package must be installed for platform 14 to reach it. The post id and share
        // type travel as extras.
        install("com.landaren.hyperion");
        FrameworkHandler.getInstance().invoke("share_share", "{\"platform\":14,\"type\":1,\"content\":\"nice\",\"post\":\"77\"}");

        Intent sent = started();
        assertEquals("com.landaren.hyperion", sent.getPackage());
        assertEquals("COMMENT", sent.getStringExtra("share_type"));
        assertEquals("77", sent.getStringExtra("post_id"));
        // The success answer has no data object, unlike the platform 10 share.
        assertEquals(List.of(CALLBACK + "{\"ret\":0,\"msg\":\"share succeed\"}}"), messages);
    }

    @Test
    public void errorsReachTheGame() {
        // Platform 31 is refused first, with -301.
        FrameworkHandler.getInstance().invoke("share_share", "{\"platform\":31,\"type\":1,\"content\":\"hi\"}");
        // preCheck shares what it is given, not the params of the last share call
        ShareHandler.Companion.getInstance().preCheck("{\"platform\":4,\"type\":1,\"content\":\"hi\"}", "", "share_share");
        // A share made while the game is paused answers -303 canceled after resume, with type and
        // platform in its data.
        game.pause();
        FrameworkHandler.getInstance().invoke("share_share", "{\"platform\":10,\"type\":1,\"content\":\"hi\"}");
        game.resume();
        // This image share starts PermissionActivity. The test builds that activity from the
        // started intent and denies its request, which answers -301 with the permission message.
        FrameworkHandler.getInstance().invoke("share_share", "{\"platform\":8,\"type\":2,\"images\":[\"a.png\"]}");
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, started()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        // The answers arrive in the order of the four shares; the preCheck call produces the -302
        // answer.
        assertEquals(List.of(
                CALLBACK + "{\"ret\":-301,\"msg\":\"share failed | unsupported platformNum 31\"}}",
                CALLBACK + "{\"ret\":-302,\"msg\":\"share failed| not install Twitter\"}}",
                CALLBACK + "{\"ret\":-303,\"msg\":\"share canceled\",\"data\":{\"type\":1,\"platform\":10}}}",
                CALLBACK + "{\"ret\":-301,\"msg\":\"share Failed |  user do not grant for necessary permission\"}}"),
                messages);
    }
}
