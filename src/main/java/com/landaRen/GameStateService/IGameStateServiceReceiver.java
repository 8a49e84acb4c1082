/*
 * Binder callback interface that the service process uses to push data to a client: game
 * readiness, game-state JSON strings, and the thread timeline shared memory. That covers two file
 * descriptors with a block size, notices that a block holds data, and teardown. The client extends
 * Stub and passes it to IGameStateService.RegisterReceiver, and the service wraps the received
 * binder with asInterface and calls it through Proxy. Every Proxy call passes flags 0, so the
 * caller waits for the client to return and any exception the client reports is rethrown. _Parcel
 * writes nullable Parcelables with a presence marker.
 */
package com.landaRen.GameStateService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

// 用于接收游戏信息
public interface IGameStateServiceReceiver extends IInterface
{
    /**
     * Each proxy call writes this token and onTransact checks it. It differs from
     * IGameStateService's token, so a call sent to the wrong binder fails in enforceInterface.
     */
    String DESCRIPTOR = "com.landaRen.GameStateService.IGameStateServiceReceiver";

    public void OnGameState ( String Json ) throws RemoteException;

    public void OnGameReady ( ) throws RemoteException;

    public void ThreadsTimelineSharedMemCreated ( ParcelFileDescriptor fd0, ParcelFileDescriptor fd1, int block_bytes ) throws RemoteException;

    public void ThreadsTimelineSharedMemDestroyed ( ) throws RemoteException;

    public void ThreadsTimelineDataReady ( int block_id, int bytes_filled ) throws RemoteException;

    class _Parcel {

        /**
         * Reads the marker that writeTypedObject wrote: 0 means null, and any other value means
         * the object's fields follow and the creator builds it.
         */
        private static <T> T readTypedObject ( Parcel parcel, Parcelable.Creator<T> c ) {
            if ( 0 != parcel.readInt() ) {
                return c.createFromParcel( parcel );
            } else {
                return null;
            }
        }

        /**
         * Writes 1 and then the object, or only 0 for null. The reader relies on this marker, so
         * the two helpers must be used as a pair.
         */
        private static <T extends Parcelable> void writeTypedObject ( Parcel parcel, T t, int parcelableFlags ) {
            if ( t != null ) {
                parcel.writeInt( 1 );
                t.writeToParcel( parcel, parcelableFlags );
            } else {
                parcel.writeInt( 0 );
            }
        }
    }

    abstract class Stub extends Binder implements IGameStateServiceReceiver {

        /**
         * The codes follow a different order from the method declarations, for example DataReady
         * is +3 and SharedMemDestroyed is +4; only the numbers matter, and Stub and Proxy share
         * these constants.
         */
        static final int TRANSACTION_OnGameReady                    = ( IBinder.FIRST_CALL_TRANSACTION + 0 );
        static final int TRANSACTION_OnGameState                    = ( IBinder.FIRST_CALL_TRANSACTION + 1 );
        static final int TRANSACTION_ThreadsTimelineSharedMemCreated  = ( IBinder.FIRST_CALL_TRANSACTION + 2 );
        static final int TRANSACTION_ThreadsTimelineDataReady       = ( IBinder.FIRST_CALL_TRANSACTION + 3 );
        static final int TRANSACTION_ThreadsTimelineSharedMemDestroyed = ( IBinder.FIRST_CALL_TRANSACTION + 4 );

        public Stub ( )
        {
            // Registers this object so that queryLocalInterface finds it for callers in the same
            // process.
            this.attachInterface( this, DESCRIPTOR );
        }

        public static IGameStateServiceReceiver asInterface ( IBinder iBinder )
        {
            if ( iBinder == null ) {
                return null;
            }
            // A receiver in the same process is returned directly; a remote one is wrapped in a
            // Proxy, and a null binder gives null.
            IInterface i = iBinder.queryLocalInterface( DESCRIPTOR );
            if ( ( i != null ) && ( i instanceof IGameStateServiceReceiver ) ) {
                return ( IGameStateServiceReceiver ) i;
            }
            return new Proxy( iBinder );
        }

        public IBinder asBinder ( )
        {
            return this;
        }

        @Override
        public boolean onTransact ( int code, Parcel data, Parcel reply, int flags ) throws RemoteException
        {
            final String descriptor = DESCRIPTOR;
            // Only user call codes carry an interface token to check.
            if ( code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION ) {
                data.enforceInterface( descriptor );
            }
            switch ( code ) {
                case INTERFACE_TRANSACTION: reply.writeString( descriptor ); return true;
            }
            switch ( code ) {

                case TRANSACTION_OnGameReady: {
                    this.OnGameReady();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_OnGameState: {
                    // A null string written by the proxy reads back as null.
                    this.OnGameState( data.readString() );
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_ThreadsTimelineSharedMemCreated: {
                    // Java evaluates arguments left to right, so this reads fd0 with its marker,
                    // then fd1 with its marker, then the block size, which is the order Proxy
                    // wrote them.
                    this.ThreadsTimelineSharedMemCreated(
                        _Parcel.readTypedObject( data, ParcelFileDescriptor.CREATOR ),
                        _Parcel.readTypedObject( data, ParcelFileDescriptor.CREATOR ),
                        data.readInt() );
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_ThreadsTimelineDataReady: {
                    this.ThreadsTimelineDataReady(
                        data.readInt(), data.readInt() );
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_ThreadsTimelineSharedMemDestroyed: {
                    this.ThreadsTimelineSharedMemDestroyed();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact( code, data, reply, flags );
        }

        private static class Proxy implements IGameStateServiceReceiver {

            private IBinder  prox;

            Proxy ( IBinder binder )
            {
                prox = binder;
            }

            public IBinder asBinder ( )
            {
                return prox;
            }

            public String getInterfaceDescriptor ( )
            {
                return DESCRIPTOR;
            }

            public void OnGameReady ( ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken( DESCRIPTOR );
                    // Flags 0 make this a blocking call, so the service thread waits until the
                    // client's OnGameReady returns.
                    prox.transact( Stub.TRANSACTION_OnGameReady, data, reply, 0 );
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void OnGameState ( String jsonStr ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken( DESCRIPTOR );
                    data.writeString( jsonStr );
                    // A blocking call, so each game-state string holds the sending thread until
                    // the client has handled it.
                    prox.transact( Stub.TRANSACTION_OnGameState, data, reply, 0 );
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void ThreadsTimelineSharedMemCreated ( ParcelFileDescriptor fd0, ParcelFileDescriptor fd1, int block_size ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken( DESCRIPTOR );
                    // Flag 0 writes the descriptors without PARCELABLE_WRITE_RETURN_VALUE, so the
                    // sender's ParcelFileDescriptor objects stay open; the receiving process gets
                    // its own descriptors for the same memory.
                    _Parcel.writeTypedObject( data, fd0, 0 );
                    _Parcel.writeTypedObject( data, fd1, 0 );
                    data.writeInt( block_size );
                    prox.transact( Stub.TRANSACTION_ThreadsTimelineSharedMemCreated, data, reply, 0 );
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void ThreadsTimelineDataReady ( int block_id, int pos ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken( DESCRIPTOR );
                    // The block id is written first and then the position, matching the read order
                    // in onTransact.
                    data.writeInt( block_id );
                    data.writeInt( pos );
                    prox.transact( Stub.TRANSACTION_ThreadsTimelineDataReady, data, reply, 0 );
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void ThreadsTimelineSharedMemDestroyed ( ) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken( DESCRIPTOR );
                    prox.transact( Stub.TRANSACTION_ThreadsTimelineSharedMemDestroyed, data, reply, 0 );
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every callback does nothing, and asBinder returns null.
     */
    class Default implements IGameStateServiceReceiver {

        public void OnGameState ( String JsonStr ) throws RemoteException
        {
        }

        public void OnGameReady ( ) throws RemoteException
        {
        }

        public void ThreadsTimelineSharedMemCreated ( ParcelFileDescriptor fd0, ParcelFileDescriptor fd1, int block_bytes ) throws RemoteException
        {
        }

        public void ThreadsTimelineSharedMemDestroyed ( ) throws RemoteException
        {
        }

        public void ThreadsTimelineDataReady ( int block_id, int pos ) throws RemoteException
        {
        }

        public IBinder asBinder ( )
        {
            return null;
        }
    }

}
