package com.landaren.combo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaren.combo.base.IComboDispatcher;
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

    @Test
    public void callReachesDispatcherByModuleName() {
        String[] got = new String[1];
        ComboInternal.INSTANCE.register("probe", null, new IComboDispatcher() {
            @Override public void invoke(String functionName, String params, int callbackIndex) {
                got[0] = functionName + " " + params + " " + callbackIndex;
                new DefaultInvokeCallback(callbackIndex, functionName, "probe").callbackSuccess("done", java.util.Map.of("k", 1));
            }

            @Override public String invokeReturn(String functionName, String params) {
                return "returned " + functionName;
            }
        });
        ComboInternal.INSTANCE.invoke("probe", "ping", "{}", 3);
        assertEquals("ping {} 3", got[0]);
        assertTrue(TorviNorActivity.MESSAGES.get(0).endsWith("\"ret\":0,\"msg\":\"done\",\"data\":{\"k\":1}}"));
        assertEquals("returned pong", ComboInternal.INSTANCE.invokeReturn("probe", "pong", null));
    }

    @Test
    public void unknownModuleAndRootFunctionAnswerNoSuchMethod() {
        ComboInternal.INSTANCE.invoke("nomodule", "x", null, 1);
        ComboInternal.INSTANCE.invoke("combo", "x", null, 2);
        ComboInternal.INSTANCE.invoke("nomodule", "x", null, -1);
        assertEquals(2, TorviNorActivity.MESSAGES.size());
        assertTrue(TorviNorActivity.MESSAGES.get(0).contains("\"callback_index\":1,\"module\":\"nomodule\",\"function\":\"x\",\"ret\":-10"));
        assertTrue(TorviNorActivity.MESSAGES.get(1).contains("\"callback_index\":2,\"module\":\"combo\",\"function\":\"x\",\"ret\":-10"));
        assertTrue(ComboInternal.INSTANCE.invokeReturn("nomodule", "x", null).contains("-10"));
    }
}
