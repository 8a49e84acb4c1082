/*
 * Tests the native side of the game state service. Turning the thread timeline on through a client
 * request creates shared memory blocks. Their descriptors go to the client, their addresses go to
 * the game, and writes through a mapped buffer can be read back through the descriptor; turning
 * the timeline off frees the blocks. A second test checks which GC mark notices reach the client
 * under each GC notify setting. Every test loads the native library and connects a client first,
 * and unbinds afterwards.
 */
package com.landaRen.GameStateService;

import static com.landaRen.GameStateService.GameStateServiceTest.awaitReceived;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvinor.host.GameCSharp;
import com.torvinor.host.GssClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/** The service's native part; the only tests that load it, so it binds to one class loader. */
@RunWith(RobolectricTestRunner.class)
public class ThreadTimelineTest {
    /**
     * Runs before each test: the library is loaded before the client connects, since the requests
     * and native calls below go through it.
     */
    @Before
    public void connect() throws Exception {
        GameInterface.LoadNativeLibrary();
        GameStateServiceTest.connectClient();
    }

    /**
     * Unbinding after every test lets the next connect start from an unbound client.
     */
    @After
    public void unbind() {
        GssClient.Unbind();
    }

    @Test
    public void clientGetsSharedMemoryBlocksOfTheTimeline() throws Exception {
        // The request carries index 4. Shared memory readiness and the created notice are checked
        // right away, but the request's own answer arrives later, so the test waits for it below.
        GssClient.SendRequestToGame(4, "{\"SetThreadTimeLineEnable\":1}");
        assertTrue(ThreadTimeline.SharedMemoryReady());
        assertTrue(GssClient.RECEIVED.contains("ThreadsTimelineSharedMemCreated descriptor, descriptor, 2048"));
        awaitReceived("OnGameState {\"4\":\"success\"}");
        // One game call carries the pointers of both blocks and the 2048-byte size; block 1 is the
        // one the test writes to.
        ThreadTimeline.SharedMemoryBuffer block = ThreadTimeline.sharedMemBlocks[1];
        assertEquals("ThreadTimelineSharedMemCreated [" + ThreadTimeline.sharedMemBlocks[0].bufferPtr + ", "
                + block.bufferPtr + ", 2048]", GameCSharp.CALLS.get(0));
        // What the game writes in a block is what the descriptor handed out holds.
        ByteBuffer buffer = ThreadTimeline.MappedMemoryToDirectByteBuffer(1);
        // The mapped buffer is as large as a block: 2048 bytes.
        assertEquals(2048, buffer.capacity());
        buffer.put(new byte[] {1, 2, 3});
        byte[] read = new byte[3];
        // Opening /proc/self/fd/<nativeFd> reaches the same memory through the descriptor. Its
        // length and the three bytes written through the buffer must match.
        try (RandomAccessFile file = new RandomAccessFile("/proc/self/fd/" + block.nativeFd, "r")) {
            assertEquals(2048, file.length());
            file.readFully(read);
        }
        assertArrayEquals(new byte[] {1, 2, 3}, read);

        // The game reports 3 bytes ready in block 1, and the client gets that notice as "1, 3".
        GameInterface.ThreadsTimelineDataReady(1, 3);
        assertTrue(GssClient.RECEIVED.contains("ThreadsTimelineDataReady 1, 3"));
        // Request 5 turns the timeline off: the blocks are freed, and both the game and the client
        // get a destroyed notice with no arguments.
        GssClient.SendRequestToGame(5, "{\"SetThreadTimeLineEnable\":0}");
        assertFalse(ThreadTimeline.SharedMemoryReady());
        // The freed block reads as not created, so a later failed creation cannot pass on it.
        assertEquals(-1, ThreadTimeline.sharedMemBlocks[1].nativeFd);
        assertTrue(GameCSharp.CALLS.contains("ThreadTimelineSharedMemDestroyed "));
        assertTrue(GssClient.RECEIVED.contains("ThreadsTimelineSharedMemDestroyed "));
    }

    @Test
    public void gcMarkNoticesFollowTheGcMode() throws Exception {
        // The native GC event pointer must be set before the mark callbacks are driven.
        assertNotEquals(0, GameInterface.NativeGetGameIl2cppGcEventPtr());
        // With notices off, this first mark begin sends nothing, which is why exactly 3 messages
        // arrive. They are the multi-thread begin with "21,22", the single-thread begin with the
        // calling thread's id, and the end with an empty value.
        GameInterface.SetGcNotifyEnable(false);
        GameInterface.CppCallOnGameGcMarkBegin();
        GameInterface.SetGcNotifyEnable(true);
        GameInterface.SetMultiplyThreadGc("21,22");
        GameInterface.CppCallOnGameGcMarkBegin();
        GameInterface.SetSingleThreadGc();
        GameInterface.CppCallOnGameGcMarkBegin();
        GameInterface.CppCallOnGameGcMarkEnd();
        // The end notice is the last one sent, so once it arrives the order of all three can be
        // checked.
        awaitReceived("OnGameState {\"T_GcMarkEnd\":\"\"}");
        assertEquals("OnGameState {\"T_GcMarkBegin\":\"21,22\"}", GssClient.RECEIVED.get(0));
        assertEquals("OnGameState {\"T_GcMarkBegin\":\"" + android.os.Process.myTid() + "\"}",
                GssClient.RECEIVED.get(1));
        assertEquals(3, GssClient.RECEIVED.size());
    }
}
