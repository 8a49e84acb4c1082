/*
 * Checks FrameworkHandler's two entry points and that the game activity reaches SDKConfig. invoke
 * must route push_set_tags by its prefix and post an OnCallback that echoes the tags. moduleCall
 * with alias type "2" must set PushModule's alias type to SERVER_AUTO_SEND_ALIAS.
 */
package com.torvinor.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.module.push.PushModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkHandlerTest {
    @Before
    public void setUp() {
        // MESSAGES is static, so it is cleared to make get(0) this test's own answer.
        TorviNorActivity.MESSAGES.clear();
    }

    @Test
    public void routesCallByPrefixAndModuleCallByName() {
        FrameworkHandler handler = FrameworkHandler.getInstance();
        handler.invoke("push_set_tags", "{\"tags\":[\"a\"]}");
        assertEquals("ComboSDK.OnCallback {\"function\":\"push_set_tags\",\"result\":"
                + "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"tags\":[\"a\"]}}}", TorviNorActivity.MESSAGES.get(0));

        handler.moduleCall("game", "push", "set_alias_type", "2");
        assertEquals(PushModule.SERVER_AUTO_SEND_ALIAS, PushModule.INSTANCE.getAliasType());
    }

    @Test
    public void gameActivityIsHandedToModules() {
        org.robolectric.Robolectric.buildActivity(com.landaRen.GetMobileInfo.MainActivity.class).setup();
        assertTrue(SDKConfig.Companion.getInstance().getActivity() instanceof com.landaRen.GetMobileInfo.MainActivity);
    }
}
