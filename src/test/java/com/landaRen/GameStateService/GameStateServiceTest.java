package com.landaRen.GameStateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvinor.host.GameCSharp;
import com.torvinor.host.GssClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStateServiceTest {
    private static final List<String> CSHARP = GameCSharp.CALLS;
    private static final List<String> RECEIVED = GssClient.RECEIVED;

    /**
     * The digest is read as a non-negative number and printed as lowercase hex without leading
     * zeros, using the platform default charset for the text.
     */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        return new BigInteger(1, digest).toString(16);
    }

    /** Binds the outside client and registers its receiver, the game's C# side set. */
    static void connectClient() throws Exception {
        GameInterface.SetCSharpCaller(GameCSharp.CALLER);
        GameInterface.OnPkgWhiteList(md5(GssClient.PACKAGE));
        assertTrue(GssClient.Bind());
        // Runs the main looper so the bind completes before the receiver is registered.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GssClient.RegisterReceiver());
        // Connecting records calls of its own, so the lists are cleared and each test sees only
        // what follows.
        CSHARP.clear();
        RECEIVED.clear();
    }

    /** Waits for the service's worker to hand a state to the client. */
    static void awaitReceived(String entry) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 seconds. The looper is not idled, because the
        // state comes from the service's worker thread.
        for (int i = 0; i < 100 && !RECEIVED.contains(entry); i++) {
            Thread.sleep(20);
        }
        assertTrue(RECEIVED + " lacks " + entry, RECEIVED.contains(entry));
    }

    @Before
    public void clear() {
        CSHARP.clear();
        RECEIVED.clear();
    }

    @After
    public void unbind() {
        if (GameStateService.IsServiceActive()) {
            GssClient.Unbind();
        }
    }

    @Test
    public void clientGetsGameStateAndReachesTheGame() throws Exception {
        // The caller is null at first, so the bind and registration below happen before any C#
        // side is set.
        GameInterface.SetCSharpCaller(null);
        GameInterface.OnPkgWhiteList(md5(GssClient.PACKAGE));
        assertTrue(GssClient.Bind());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GssClient.RegisterReceiver());
        // A second registration of the same receiver is refused.
        assertFalse(GssClient.RegisterReceiver());
        // The game's C# side comes later: it is told of the bind and the receiver then.
        GameInterface.SetCSharpCaller(GameCSharp.CALLER);
        // Both events are delivered only once the caller is set, in the order they happened.
        assertEquals(Arrays.asList("ServiceBind ", "ClientListenerRegistered "), CSHARP);

        GameInterface.NotifyGameReady("1.2.0", "3");
        // The two values given to NotifyGameReady appear as V_GssInfoVersion and
        // V_AvailablePlayerEvent in the state sent out.
        awaitReceived("OnGameState {\"V_GssInfoVersion\":\"1.2.0\",\"V_AvailablePlayerEvent\":\"3\"}");
        assertTrue(RECEIVED.contains("OnGameReady "));
        GssClient.SendRequestToGame(7, "{\"SetRttNotify\":1}");
        // Value 1 enables RTT notify for request 7; value 2 gives false in the request-keys test.
        assertTrue(CSHARP.contains("SetRttNotifyEnable [7, true]"));

        GssClient.UnRegisterReceiver();
        assertTrue(CSHARP.contains("ClientListenerUnRegistered "));
        GameInterface.UpdateGameInfo("{\"fps\":30}");
        // The absence of a state cannot be polled, so a fixed wait gives the worker time to
        // deliver it if it were going to.
        Thread.sleep(200);
        assertFalse(RECEIVED.contains("OnGameState {\"fps\":30}"));
        // The receiver reaches the service through a new proxy each call; it is gone all the same.
        assertTrue(GssClient.RegisterReceiver());
    }

    @Test
    public void clientOutsideTheWhiteListGetsNoState() throws Exception {
        connectClient();
        // The white list now holds only another package's hash. From here the client still gets
        // OnGameReady but no game state.
        GameInterface.OnPkgWhiteList(md5("com.example.other"));
        GameInterface.NotifyGameReady("1.2.0", "3");
        GameInterface.UpdateGameInfo("{\"fps\":60}");
        Thread.sleep(200);
        assertEquals(Arrays.asList("OnGameReady "), RECEIVED);
    }

    @Test
    public void requestKeysReachTheGameOrAreRefused() throws Exception {
        connectClient();
        // The OEM white list holds the MD5 of "uidticket", the uid and ticket of request 4 joined
        // together. Request 5 carries "other" in place of ticket and fails.
        GameInterface.OnOemWhiteList(md5("uidticket"));
        GssClient.SendRequestToGame(1, "{\"SetRttNotify\":2,\"SetBigMemoryMode\":\"x\",\"Unknown\":1}");
        GssClient.SendRequestToGame(2, "{\"SetPlayerDetailUpdateInterval\":89}");
        GssClient.SendRequestToGame(3, "{\"SetPlayerDetailUpdateInterval\":90,\"RemoveResolutionLimit\":0}");
        GssClient.SendRequestToGame(4, "{\"SetNotifyPlayerDetailEnable\":\"1,\\\"uid\\\",\\\"ticket\\\"\"}");
        GssClient.SendRequestToGame(5, "{\"SetNotifyPlayerDetailEnable\":\"1,\\\"uid\\\",\\\"other\\\"\"}");
        GssClient.SendRequestToGame(6, "{\"SetNotifyPlayerDetailEnable\":0}");
        GssClient.SendRequestToGame(7, "{\"SetNotifyPlayerDetailEnable\":2}");
        GssClient.SendRequestToGame(8, "not json");
        // Request 1 gives RTT false and one BadInputRequest, with no call for the unknown key. An
        // interval of 89 is rejected but 90 is accepted. RemoveResolutionLimit is called even with
        // value 0. Values 1 and 0 enable and disable, while 2 is a bad input. Request 5 and the
        // non-JSON request 8 add nothing here.
        assertEquals(Arrays.asList(
                "SetRttNotifyEnable [1, false]", "BadInputRequest [1]",
                "BadInputRequest [2]",
                "SetPlayerDetailUpdateInterval [3, 90]", "RemoveResolutionLimit [3]",
                "SetNotifyPlayerDetailEnable [4, true]",
                "SetNotifyPlayerDetailEnable [6, false]",
                "BadInputRequest [7]"), CSHARP);
        // The failed authorisation of request 5 comes back to the client as a state keyed by the
        // request id, not as a C# call.
        awaitReceived("OnGameState {\"5\":\"auth_failed\"}");
    }
}
