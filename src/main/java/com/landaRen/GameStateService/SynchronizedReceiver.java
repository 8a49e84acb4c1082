/*
 * Holds the one current receiver and its caller uid, and forwards game events to it, with every
 * registration change and every delivery made under one lock so that a swap cannot happen in the
 * middle of a delivery. SetReceiver and ClearReceiver also reset a cached whitelist result.
 * OnGameState waits for the package whitelist to settle, then checks the caller against it once
 * per receiver and forwards only if the caller is allowed. The other events are forwarded without
 * that check. A RemoteException from the remote side is logged and swallowed.
 */
package com.landaRen.GameStateService;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * 对 receiver 的同步调用封装
 */
public class SynchronizedReceiver {
    /**
     * All fields are guarded by _locker; the two whitelist flags are a cache that is valid only
     * while _receiver stays the same.
     */
    private IGameStateServiceReceiver _receiver = null;
    private int _callerUid = 0;
    private boolean _callerWhiteListVerified = false;
    private boolean _callerInWhiteList = false;
    private final Object _locker = new Object();

    /**
     * Resets the cached whitelist result, so the new caller is verified afresh on its next
     * OnGameState.
     */
    public void SetReceiver(IGameStateServiceReceiver receiver, int callerUid) {
        synchronized (_locker) {
            _receiver = receiver;
            _callerUid = callerUid;
            _callerWhiteListVerified = false;
            _callerInWhiteList = false;
        }
    }

    /**
     * Puts every field back to its initial value; a uid of 0 here means that no caller is
     * registered.
     */
    public void ClearReceiver() {
        synchronized (_locker) {
            _receiver = null;
            _callerUid = 0;
            _callerWhiteListVerified = false;
            _callerInWhiteList = false;
        }
    }

    /**
     * Clears only when the given receiver is the current one, so a late removal of an older
     * receiver does not drop a newer one; the check and the clear hold _locker together. Returns
     * whether it cleared.
     */
    public boolean RemoveReceiver(IGameStateServiceReceiver receiver) {
        synchronized (_locker) {
            if (_receiver != null && receiver.asBinder() == _receiver.asBinder()) {
                // ClearReceiver takes _locker again, which is fine because Java monitors are
                // reentrant.
                ClearReceiver();
                return true;
            }
            return false;
        }
    }

    /**
     * Reads _callerUid outside _locker, so a concurrent SetReceiver may or may not be seen.
     */
    public int GetCallerUid() {
        return _callerUid;
    }

    /**
     * Compares object references, unlike RemoveReceiver, which compares binders; a different proxy
     * for the same remote object gives false.
     */
    public boolean IsCurrentReceiverIs(IGameStateServiceReceiver receiver) {
        synchronized (_locker) {
            return _receiver == receiver;
        }
    }

    public void OnGameState(String JsonState) {
        // Before the whitelist settles, the state is dropped and the verification flag is left
        // untouched, so the check later runs against the settled list.
        if (!GameInterface.PkgWhiteListSettle()) {
            Util.LogError("Notify game state before white list settle!");
            return;
        }
        synchronized (_locker) {
            if (_receiver != null) {
                try {
                    if (!_callerWhiteListVerified) {
                        // 验证调用方是否在白名单中，每个 receiver 只验证一次。
                        _callerWhiteListVerified = true;
                        _callerInWhiteList = GameStateService.CheckWhiteList(_callerUid);
                        Util.LogInfo("Verify caller, uid = " + _callerUid + ", result = " + _callerInWhiteList);
                    }
                    if (_callerInWhiteList) {
                        _receiver.OnGameState(JsonState);
                    }
                } catch (RemoteException e) {
                    // The receiver stays registered after a failed call, so later events are still
                    // sent to it.
                    Util.LogException(e);
                }
            } else {
                // DebugLogError has an empty body, so a missing receiver goes unreported.
                Util.DebugLogError("Try call OnGameState but receiver is null");
            }
        }
    }

    /**
     * No whitelist check here; the binder call runs while _locker is held, so a slow receiver
     * blocks registration changes and other deliveries.
     */
    public void ThreadsTimelineSharedMemCreated(ParcelFileDescriptor fDesc0, ParcelFileDescriptor fDesc1, int memSize) {
        synchronized (_locker) {
            if (_receiver != null) {
                try {
                    _receiver.ThreadsTimelineSharedMemCreated(fDesc0, fDesc1, memSize);
                } catch (RemoteException e) {
                    Util.LogException(e);
                }
            } else {
                Util.DebugLogError("Try call ThreadsTimelineSharedMemCreated but receiver is null");
            }
        }
    }

    public void ThreadsTimelineDataReady(int blockId, int bytesCount) {
        synchronized (_locker) {
            if (_receiver != null) {
                try {
                    _receiver.ThreadsTimelineDataReady(blockId, bytesCount);
                } catch (RemoteException e) {
                    Util.LogException(e);
                }
            } else {
                Util.DebugLogError("Try call ThreadsTimelineDataReady but receiver is null");
            }
        }
    }

    public void ThreadsTimelineSharedMemDestroyed() {
        synchronized (_locker) {
            if (_receiver != null) {
                try {
                    _receiver.ThreadsTimelineSharedMemDestroyed();
                } catch (RemoteException e) {
                    Util.LogException(e);
                }
            } else {
                Util.DebugLogError("Try call ThreadsTimelineSharedMemDestroyed but receiver is null");
            }
        }
    }

    public void OnGameReady() {
        synchronized (_locker) {
            if (_receiver != null) {
                try {
                    _receiver.OnGameReady();
                } catch (RemoteException e) {
                    Util.LogException(e);
                }
            } else {
                Util.DebugLogError("Try call OnGameReady but receiver is null");
            }
        }
    }
}
