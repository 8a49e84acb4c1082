/*
 * Holds static client-side objects for talking to the game state service: an Android context, a
 * service handle typed as IGameStateService, a receiver implementation and a ServiceConnection.
 */
package com.landaRen.GameStateService;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public class GssTester
{
    private static final String LogTag = "GssTester";

    private static Context _context;
    private static IGameStateService _gameAidlInterface;
    /**
     * Extends IGameStateServiceReceiver.Stub, which is a Binder, so it can be passed to
     * RegisterReceiver and called back from the service process. Its timeline callbacks carry
     * shared-memory file descriptors, a block size, and block positions.
     */
    private static IGameStateServiceReceiver _gameStateReceiver = new IGameStateServiceReceiver.Stub() {
        @Override
        public void OnGameReady() throws RemoteException {

        }

        @Override
        public void OnGameState(String jsonStr) throws RemoteException {

        }

        @Override
        public void ThreadsTimelineSharedMemCreated(ParcelFileDescriptor fd0, ParcelFileDescriptor fd1, int blockSize) throws RemoteException {

        }

        @Override
        public void ThreadsTimelineSharedMemDestroyed() throws RemoteException {

        }

        @Override
        public void ThreadsTimelineDataReady(int index, int position) throws RemoteException {

        }
    };

    /**
     * Android calls onServiceConnected with the service's IBinder after a bind succeeds, and
     * IGameStateService.Stub.asInterface turns that binder into a usable handle. onBindingDied and
     * onNullBinding report a lost binding, or a service that returned no binder.
     */
    private static ServiceConnection _serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onBindingDied(ComponentName name) {

        }

        @Override
        public void onNullBinding(ComponentName name) {

        }
    };

    public static void Initialize(Context context)
    {
    }

    public static void SendReqMsg(int reqId, String jsonStr) throws RemoteException
    {
    }

    public static void CloseBindService()
    {
    }
}
