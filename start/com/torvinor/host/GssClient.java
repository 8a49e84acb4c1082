package com.torvinor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.landaRen.GameStateService.GameStateService;
import com.landaRen.GameStateService.IGameStateService;
import com.landaRen.GameStateService.IGameStateServiceReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An outside app of the game-state service (the start's "client" module): it binds the service
 * with a ServiceConnection, registers a receiver that prints "< client.<callback> <args>" for
 * what it receives, sends requests and unregisters. It runs in the host's process but reaches
 * the service, and is reached by it, only through binder transactions, as from another app.
 */
public final class GssClient {
    /** The client app's package and uid, as the system knows them. */
    public static final String PACKAGE = "com.example.gssclient";
    public static final int UID = 10123;
    /** What the receiver got, in order, as "<callback> <args>". */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private static final IGameStateServiceReceiver RECEIVER =
            IGameStateServiceReceiver.Stub.asInterface(new Remote(new Receiver()));
    private static ServiceController<GameStateService> system;
    private static ServiceConnection connection;
    private static IGameStateService service;

    private GssClient() {
    }

    public static boolean Bind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, GameStateService.class.getName());
        // The system's part, which Robolectric leaves out: create the service, bind it, hand its
        // binder to the client's connection, and name the caller's uid and package.
        system = Robolectric.buildService(GameStateService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                intent.getComponent(), new Remote(system.get().onBind(intent)));
        ShadowBinder.setCallingUid(UID);
        shadowOf(app.getPackageManager()).setPackagesForUid(UID, PACKAGE);
        connection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IGameStateService.Stub.asInterface(binder);
                received("onServiceConnected", name.getShortClassName());
            }

            @Override public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        return app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static String GetApiVersion() throws RemoteException {
        return service.GetApiVersion();
    }

    public static boolean RegisterReceiver() throws RemoteException {
        return service.RegisterReceiver(RECEIVER);
    }

    public static void SendRequestToGame(int requestId, String json) throws RemoteException {
        service.SendRequestToGame(requestId, json);
    }

    public static void UnRegisterReceiver() throws RemoteException {
        service.UnRegisterReceiver(RECEIVER);
    }

    public static void Unbind() {
        RuntimeEnvironment.getApplication().unbindService(connection);
        system.unbind().destroy();
        service = null;
    }

    private static void received(String callback, String args) {
        RECEIVED.add(callback + " " + args);
        System.out.println("< client." + callback + " " + args);
    }

    /** What the client receives. */
    private static final class Receiver extends IGameStateServiceReceiver.Stub {
        @Override public void OnGameState(String json) {
            received("OnGameState", json);
        }

        @Override public void OnGameReady() {
            received("OnGameReady", "");
        }

        @Override public void ThreadsTimelineSharedMemCreated(
                ParcelFileDescriptor fd0, ParcelFileDescriptor fd1, int blockBytes) {
            received("ThreadsTimelineSharedMemCreated", held(fd0) + ", " + held(fd1) + ", " + blockBytes);
        }

        @Override public void ThreadsTimelineSharedMemDestroyed() {
            received("ThreadsTimelineSharedMemDestroyed", "");
        }

        @Override public void ThreadsTimelineDataReady(int blockId, int bytesFilled) {
            received("ThreadsTimelineDataReady", blockId + ", " + bytesFilled);
        }

        private static String held(ParcelFileDescriptor fd) {
            return fd == null ? "null" : "descriptor";
        }
    }

    /**
     * A binder as another process sees it: it hides its local object, so each side talks to the
     * other through a Proxy, and every call crosses as a transaction of Parcels.
     */
    private static final class Remote extends Binder {
        private final IBinder target;

        Remote(IBinder target) {
            this.target = target;
        }

        @Override public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            return target.transact(code, data, reply, flags);
        }
    }
}
