/*
 * Bound Android service that hands game state to a registered receiver. The first bind creates the
 * binder and starts a GssWorker thread that shares _dataQueue, _receiver and _locker.
 * UpdateGameInfo enqueues up to 30 strings and wakes the worker through _locker. Bind and
 * client-registration events go to the C# caller, or are held in two flags and replayed by
 * OnCSharpCallerSettle once the caller is set. Unbind or destroy interrupts the worker, drops the
 * binder and clears the receiver. CheckWhiteList admits a calling uid through GameInterface's
 * package whitelist.
 */
package com.landaRen.GameStateService;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GameStateService extends Service
{
    /**
     * Non-null exactly while bound; IsServiceActive and UpdateGameInfo both test it.
     */
    private static GameStateServiceBinder _serviceBinder;
    /**
     * Records that the service was started with startService, so OnGameDestroy can stop it.
     */
    private static boolean _isRaisedByStartService;
    private static Thread _workerThread;
    private static GssThreadWorker _workerRunner;
    /**
     * Lock shared with the worker; UpdateGameInfo notifies on it after each enqueue.
     */
    private static final Object _locker = new Object();
    private static GameStateService _serviceInstance;

    private static SynchronizedReceiver _receiver = new SynchronizedReceiver();
    private static final ConcurrentLinkedQueue<String> _dataQueue = new ConcurrentLinkedQueue<>();
    /**
     * These flags hold events that happened while no C# caller was set.
     */
    public static boolean serviceBindBeforeCSharpNotReady = false;
    public static boolean clientRegisteredBeforeCSharpNotReady = false;

    @Override
    public void onCreate() {
        Util.LogInfo("Service Create");
        super.onCreate();
        _serviceInstance = this;
    }

    /**
     * Starting the service this way is logged as an error and recorded, so the service can stop
     * itself when the game is destroyed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Util.LogError("Should Not Raised By startService()");
        _isRaisedByStartService = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Return the interface
        if (_serviceBinder == null)
        {
            // The binder and worker are created only on the first bind after a clear; later binds
            // get the same binder. The receiver is cleared first, so no client from an earlier
            // binding gets data.
            Util.LogInfo("Service Bind");
            _receiver.ClearReceiver();
            _serviceBinder = new GameStateServiceBinder(this);
            _workerRunner = new GssThreadWorker(_dataQueue, _receiver, _locker);
            _workerThread = new Thread(_workerRunner, "GssWorker");
            _workerThread.start();
            // With no C# caller yet, the bind is deferred to OnCSharpCallerSettle.
            ICSharpInterface csi = GameInterface.GetCSharpCaller();
            if (csi != null) {
                csi.ServiceBind();
                Util.DebugLogInfo("Call CSharp Service Bind");
            } else {
                serviceBindBeforeCSharpNotReady = true;
            }
        }
        return _serviceBinder;
    }

    @Override
    public void onDestroy() {
        Util.DebugLogInfo("Service onDestroy");
        // ServiceClear does nothing here if onUnbind already ran it.
        ServiceClear();
        super.onDestroy();
        _serviceInstance = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Util.DebugLogInfo("Service Unbind");
        ServiceClear();
        return super.onUnbind(intent);
    }

    /**
     * The null-binder check makes tear-down run once even when both onUnbind and onDestroy call
     * it. The deferred flags are cleared so a later caller is not told of a binding that has
     * ended. A caller that is already set is told of both the unbind and the client unregister.
     */
    private void ServiceClear() {
        Util.DebugLogInfo("Service Clear");
        if (_serviceBinder == null) return;
        if (_workerThread != null)
        {
            _workerThread.interrupt();
        }
        _serviceBinder = null;
        _receiver.ClearReceiver();
        serviceBindBeforeCSharpNotReady      = false;
        clientRegisteredBeforeCSharpNotReady = false;
        ICSharpInterface csi = GameInterface.GetCSharpCaller();
        if (csi != null) {
            csi.ServiceUnBind();
            csi.ClientListenerUnRegistered();
        }
    }

    public static void SetReceiver(IGameStateServiceReceiver receiver, int callerUid)
    {
        _receiver.SetReceiver(receiver, callerUid);
    }

    public static SynchronizedReceiver GetReceiver()
    {
        return _receiver;
    }

    public static void ReportState() {
        Util.DebugLogInfo("ServiceActive = " + IsServiceActive());
        Util.DebugLogInfo("ServiceInstance Null ? " + (_serviceInstance == null));
        Util.DebugLogInfo("ServiceBinder Null ? " + (_serviceBinder == null));
        Util.DebugLogInfo("RaisedByStartService = " + _isRaisedByStartService);
        Util.DebugLogInfo("Thread Null ? " + (_workerThread == null));
        if (_workerThread != null) {
            Util.DebugLogInfo("Thread State = " + _workerThread.getState());
        }
    }

    public static boolean IsServiceActive()
    {
        return _serviceBinder != null;
    }

    public static void OnGameDestroy()
    {
        // Only a service started with startService stops itself here; a service that is only bound
        // is left to its unbinding.
        if (_isRaisedByStartService && _serviceInstance != null) {
            _serviceInstance.stopSelf();
            _isRaisedByStartService = false;
        }
    }

    public static void UpdateGameInfo(String data)
    {
        // Data is dropped while unbound or once 30 items are queued; otherwise it is enqueued and
        // any thread waiting on _locker is woken.
        if (_serviceBinder == null) return;
        if (_dataQueue.size() >= 30) {
            Util.DebugLogError("Data Queue Full");
            return;
        }

        Util.DebugBeginTrace("UpdateGameInfo");
        _dataQueue.offer(data);
        synchronized (_locker) {
            _locker.notifyAll();
        }
        Util.DebugEndTrace();
    }

    public static void NotifyGameReady() {
        _receiver.OnGameReady();
    }

    public static void ClientRegister()
    {
        ICSharpInterface csi = GameInterface.GetCSharpCaller();
        if (csi != null) {
            csi.ClientListenerRegistered();
            Util.DebugLogInfo("Call CSharp Client Registered");
        } else {
            clientRegisteredBeforeCSharpNotReady = true;
        }
    }

    /**
     * With no caller, unregistering cancels a deferred registration instead of reporting it.
     */
    public static void ClientUnRegister()
    {
        ICSharpInterface csi = GameInterface.GetCSharpCaller();
        if (csi != null) {
            csi.ClientListenerUnRegistered();
            Util.DebugLogInfo("Call CSharp Client UnRegistered");
        } else {
            clientRegisteredBeforeCSharpNotReady = false;
        }
    }

    /**
     * Replays deferred events in order, bind before client registration. Each flag is cleared even
     * if the caller is still null, so the event is never replayed later.
     */
    public static void OnCSharpCallerSettle()
    {
        ICSharpInterface csi = GameInterface.GetCSharpCaller();
        if (serviceBindBeforeCSharpNotReady) {
            if (csi != null) {
                csi.ServiceBind();
            }
            serviceBindBeforeCSharpNotReady = false;
            Util.DebugLogInfo("Call CSharp Service Bind");
        }
        if (clientRegisteredBeforeCSharpNotReady) {
            if (csi != null) {
                csi.ClientListenerRegistered();
            }
            clientRegisteredBeforeCSharpNotReady = false;
            Util.DebugLogInfo("Call CSharp Client Registered");
        }
    }

    // uid 1000 is the system uid
    public static boolean CheckWhiteList(int uid) {
        if (uid == android.os.Process.SYSTEM_UID) {
            return true;
        }
        // Any other uid passes if any package sharing it has a whitelisted name digest. A missing
        // MD5 implementation is logged and counts as no match for that package. This needs the
        // service instance, so it works only after onCreate.
        PackageManager pm = _serviceInstance.getPackageManager();
        String[] pkgList = pm.getPackagesForUid(uid);
        if (pkgList == null) {
            return false;
        }
        for (String name :
                pkgList) {
            try {
                if (GameInterface.IsPkgNameInWhiteList(name)) {
                    return true;
                }
            } catch (NoSuchAlgorithmException e) {
                Util.LogError("No md5 imp, verify whitelist failed!");
            }

        }
        return false;
    }
}
