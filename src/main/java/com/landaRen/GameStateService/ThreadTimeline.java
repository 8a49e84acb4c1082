/*
 * Manages two native shared-memory blocks of 2048 bytes each for thread timeline data. Native code
 * allocates them, then Java fetches each block's fd and address, wraps the fd in a
 * ParcelFileDescriptor for IPC, and passes the two addresses to the C# side. All state is static,
 * so there is one set per process. CreateSharedMemory does nothing while the memory exists.
 * DestroySharedMemory tears down in order: it notifies C#, then the receiver, then frees the
 * native memory and resets the blocks.
 */
package com.landaRen.GameStateService;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 线程时间轴数据的共享内存缓冲
 */
public class ThreadTimeline {
    /**
     * The defaults of -1, null and 0 mean "not created"; ReleaseBlocks restores them by swapping
     * in fresh instances.
     */
    public static class SharedMemoryBuffer {
        public int nativeFd;
        public ParcelFileDescriptor ipcFd;
        public long bufferPtr;
        public SharedMemoryBuffer() {
            nativeFd = -1;
            ipcFd = null;
            bufferPtr = 0;
        }
    }

    public final static int memSize = 2048;
    /**
     * The array length sets both the native block count and the loop bounds, but the C#
     * notification reads blocks 0 and 1 explicitly.
     */
    public static SharedMemoryBuffer[] sharedMemBlocks = new SharedMemoryBuffer[] {
            new SharedMemoryBuffer(),
            new SharedMemoryBuffer() };

    public static boolean SharedMemoryReady() {
        return sharedMemCreated;
    }

    public static void CreateSharedMemory() throws IOException {
        if (sharedMemCreated)
            return;
        NativeCreateSharedMemory(sharedMemBlocks.length, memSize);

        // retrieve native file handles to create parcel file desc.
        // (ipc supported)
        for (int i = 0; i < sharedMemBlocks.length; ++i) {
            int fd = NativeGetSharedMemoryFd(i);
            // An fd of 0 also counts as failure, which leaves nativeFd at -1 so the status check
            // below rejects the block.
            if (fd > 0) {
                sharedMemBlocks[i].nativeFd = fd;
                // fromFd duplicates the native fd, so the Parcel wrapper has to be closed on its
                // own.
                sharedMemBlocks[i].ipcFd = ParcelFileDescriptor.fromFd(fd);
                sharedMemBlocks[i].bufferPtr = NativeGetSharedMemoryPtr(i);
                Util.DebugLogInfo(String.format(
                        "Shared memory create success, fd = %d, buffer pointer = 0x%x", fd, sharedMemBlocks[i].bufferPtr));
            } else {
                Util.DebugLogError("Shared memory create failed!");
            }
        }

        // check status
        for (SharedMemoryBuffer iterBlock : sharedMemBlocks) {
            // If any block lacks an fd or an address, the whole setup fails: native memory is
            // freed, the blocks are reset, the flag stays false and C# is never told.
            if (iterBlock.nativeFd < 0 || iterBlock.bufferPtr == 0) {
                NativeDestroySharedMemory();
                ReleaseBlocks();
                return;
            }
        }
        // The flag is set, and C# is notified, only once both blocks have passed the check.
        sharedMemCreated = true;
        ICSharpInterface theCSharpCaller = GameInterface.GetCSharpCaller();
        if (theCSharpCaller != null) {
            theCSharpCaller.ThreadTimelineSharedMemCreated(
                    sharedMemBlocks[0].bufferPtr, sharedMemBlocks[1].bufferPtr, memSize);
        }
    }

    /**
     * Does not check sharedMemCreated, so it runs the full teardown even when nothing was created;
     * consumers are told before the memory is freed, so they can stop using the addresses first.
     */
    public static void DestroySharedMemory() {
        ICSharpInterface theCSharpCaller = GameInterface.GetCSharpCaller();
        if (theCSharpCaller != null) {
            theCSharpCaller.ThreadTimelineSharedMemDestroyed();
        }
        (GameStateService.GetReceiver()).ThreadsTimelineSharedMemDestroyed();
        NativeDestroySharedMemory();
        ReleaseBlocks();
        sharedMemCreated = false;
    }

    /**
     * Once the native memory is freed, closes each block's Parcel wrapper (its own duplicate of the
     * fd) and marks the block not created, so no later check takes the freed fd and address.
     */
    private static void ReleaseBlocks() {
        for (int i = 0; i < sharedMemBlocks.length; ++i) {
            try {
                if (sharedMemBlocks[i].ipcFd != null)
                    sharedMemBlocks[i].ipcFd.close();
            } catch (IOException e) {
                Util.LogException(e);
            }
            sharedMemBlocks[i] = new SharedMemoryBuffer();
        }
    }

    /**
     * 将内存映射缓冲转换为 direct 类型的 ByteBuffer。
     * @param blockId 指定要取哪一块的缓冲，目前只使用两个缓冲，编号为(0,1)
     */
    public static ByteBuffer MappedMemoryToDirectByteBuffer(int blockId) {
        // Returns a direct ByteBuffer of memSize bytes over the chosen block.
        return NativeMappedMemoryToDirectByteBuffer(memSize, blockId);
    }

    /**
     * A plain static flag that nothing here synchronizes.
     */
    private static boolean sharedMemCreated = false;
    private static native void NativeCreateSharedMemory(int count, int size);
    private static native void NativeDestroySharedMemory();
    private static native int NativeGetSharedMemoryFd(int blockId);
    private static native long NativeGetSharedMemoryPtr(int blockId);
    private static native ByteBuffer NativeMappedMemoryToDirectByteBuffer(int memSize, int blockId);
}
