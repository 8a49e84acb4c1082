/*
 * Checks that combo-module calls through ComboInternal store what they carry and answer the game
 * with the callback index they were given. game_enter with index 5 must set the server id from
 * region and post one OnInvokeCallback for index 5. set_language with index -1 must set the
 * language and post nothing.
 */
package com.landaren.combo.framework;

import static org.junit.Assert.assertEquals;

import com.landaren.combo.info.SDKInfo;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.module.platform.data.SDKData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComboInternalTest {
    @Before
    public void setUp() {
        // MESSAGES is static and outlives each test, so it is emptied first; otherwise the size
        // check would count answers from earlier tests.
        TorviNorActivity.MESSAGES.clear();
    }

    @Test
    public void gameStagesAnswerWithTheCallbackIndex() {
        ComboInternal.INSTANCE.invoke("combo", "game_enter", "{\"user_id\":\"7\",\"region\":\"eu\"}", 5);
        ComboInternal.INSTANCE.invoke("combo", "set_language", "{\"language\":\"fr\"}", -1);
        assertEquals("eu", SDKData.getInstance().getGameData().getServerId());
        assertEquals("fr", SDKInfo.getCallerInfo().getLanguage());
        // a negative index asks for no answer
        assertEquals(1, TorviNorActivity.MESSAGES.size());
        assertEquals("ComboSDK.OnInvokeCallback {\"callback_index\":5,\"module\":\"combo\","
                + "\"function\":\"game_enter\",\"ret\":0,\"msg\":\"success\"}", TorviNorActivity.MESSAGES.get(0));
    }
}
