/*
 * Calls into the game side. The request methods carry a requestId so the game can match its answer
 * to the client request that GameStateServiceBinder.SendRequestToGame parsed, and BadInputRequest
 * reports a value that failed to parse or validate. The remaining methods report binding and
 * listener changes, and shared memory creation with two buffer pointers passed as long values plus
 * a block size.
 */
package com.landaRen.GameStateService;

// C# 部分：用于传递请求
public interface ICSharpInterface
{
    void SetRttNotifyEnable(int requestId, boolean enable);
    void SetBigMemoryModeEnable(int requestId, boolean enable);
    void SetAvgRenderTimeEnable(int requestId, int intervalMs);
    void SetTooBigRttThreshold(int requestId, int value);
    void SetCurrentDeviceFoldScreen(int requestId);
    void RemoveResolutionLimit(int requestId);
    void UseNewResolutionCalculation(int requestId);
    void SetNotifyPlayerDetailEnable(int requestId, boolean enable);
    void SetPlayerDetailUpdateInterval(int requestId, int intervalMs);
    void BadInputRequest(int requestId);

    void ServiceBind();
    void ServiceUnBind();
    void ClientListenerRegistered();
    void ClientListenerUnRegistered();

    void ThreadTimelineSharedMemCreated(long bufferPtr0, long bufferPtr1, int blockSize);
    void ThreadTimelineSharedMemDestroyed();
}
