/*
 * Binder interface through which a client process registers or unregisters a callback receiver
 * with the game state service, reads its API version and sends JSON requests to the game. Stub is
 * extended on the service side by GameStateServiceBinder and turns incoming transactions back into
 * method calls, while Proxy runs in the client and packs each call into a Parcel. Both sides must
 * agree on the transaction codes and on the order in which arguments are written and read. Default
 * is a no-op implementation.
 */
package com.landaRen.GameStateService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGameStateService extends IInterface
{
   /**
    * Every proxy call writes this as its interface token and onTransact checks it; a different
    * string makes enforceInterface throw, so both processes need the same value.
    */
   String DESCRIPTOR = "com.landaRen.GameStateService.IGameStateService";

   public boolean RegisterReceiver ( com.landaRen.GameStateService.IGameStateServiceReceiver receiver ) throws RemoteException;

   public void UnRegisterReceiver ( com.landaRen.GameStateService.IGameStateServiceReceiver receiver ) throws RemoteException;

   public String GetApiVersion ( ) throws RemoteException;

   public void SendRequestToGame ( int reqId, String jsonStr ) throws RemoteException;

   abstract class Stub extends Binder implements IGameStateService {

      /**
       * The proxy sends these numbers and the stub switches on them, so renumbering breaks any
       * client built with the old codes.
       */
      static final int TRANSACTION_RegisterReceiver               = ( IBinder.FIRST_CALL_TRANSACTION + 0 );
      static final int TRANSACTION_UnRegisterReceiver             = ( IBinder.FIRST_CALL_TRANSACTION + 1 );
      static final int TRANSACTION_GetApiVersion                  = ( IBinder.FIRST_CALL_TRANSACTION + 2 );
      static final int TRANSACTION_SendRequestToGame              = ( IBinder.FIRST_CALL_TRANSACTION + 3 );

      public Stub ( )
      {
         // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
         // client runs in the same process.
         this.attachInterface( this, DESCRIPTOR );
      }

      public static IGameStateService asInterface ( IBinder iBinder )
      {
        if ( iBinder == null ) {
            return null;
        }
         // Returns the object itself when caller and service share a process, which skips Parcel
         // marshalling; otherwise the binder is wrapped in a Proxy. A null binder gives null.
         IInterface i = iBinder.queryLocalInterface( DESCRIPTOR );
         if ( ( i != null ) && ( i instanceof IGameStateService ) ) {
            return ( IGameStateService ) i;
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
         // Only user call codes carry an interface token; system codes such as
         // INTERFACE_TRANSACTION do not, so they skip the check.
         if ( code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION ) {
            data.enforceInterface( DESCRIPTOR );
         }
         switch ( code ) {
           case INTERFACE_TRANSACTION: reply.writeString( DESCRIPTOR ); return true;
         }
         switch ( code ) {

            case TRANSACTION_RegisterReceiver: {
               // The receiver arrives as a binder and is wrapped, so across processes the service
               // holds a Proxy to the client's receiver object. A null binder gives a null
               // receiver.
               com.landaRen.GameStateService.IGameStateServiceReceiver receiver = com.landaRen.GameStateService.IGameStateServiceReceiver.Stub.asInterface( data.readStrongBinder() );
               boolean result = this.RegisterReceiver( receiver );
               reply.writeNoException();
               // Booleans travel as an int, 1 for true and 0 for false; Proxy treats any nonzero
               // value as true.
               reply.writeInt( ( result ? 1 : 0 ) );
               return true;
            }

            case TRANSACTION_UnRegisterReceiver: {
               com.landaRen.GameStateService.IGameStateServiceReceiver receiver = com.landaRen.GameStateService.IGameStateServiceReceiver.Stub.asInterface( data.readStrongBinder() );
               this.UnRegisterReceiver( receiver );
               reply.writeNoException();
               return true;
            }

            case TRANSACTION_GetApiVersion: {
               String result = this.GetApiVersion();
               reply.writeNoException();
               reply.writeString( result );
               return true;
            }

            case TRANSACTION_SendRequestToGame: {
               // Arguments are read in the order the proxy wrote them, int then string. Nothing is
               // written to reply, because the proxy sends this call one-way without a reply
               // Parcel.
               this.SendRequestToGame( data.readInt(), data.readString() );
               return true;
            }
         }
         // Codes not listed above fall through to Binder's default handling.
         return super.onTransact( code, data, reply, flags );
      }

      private static class Proxy implements IGameStateService {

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

         public boolean RegisterReceiver ( com.landaRen.GameStateService.IGameStateServiceReceiver receiver ) throws RemoteException
         {
            // Parcels come from a pool and are recycled in the finally block, even when transact
            // or readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken( DESCRIPTOR );
               data.writeStrongInterface( receiver );
               prox.transact( Stub.TRANSACTION_RegisterReceiver, data, reply, 0 );
               // Rethrows an exception the service recorded. It must run before the result is
               // read, because writeNoException puts its marker ahead of the value.
               reply.readException();
               boolean result = ( reply.readInt() != 0 );
               return result;
            }
            finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void UnRegisterReceiver ( com.landaRen.GameStateService.IGameStateServiceReceiver receiver ) throws RemoteException
         {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken( DESCRIPTOR );
               data.writeStrongInterface( receiver );
               prox.transact( Stub.TRANSACTION_UnRegisterReceiver, data, reply, 0 );
               reply.readException();
            }
            finally {
               reply.recycle();
               data.recycle();
            }
         }

         public String GetApiVersion ( ) throws RemoteException
         {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken( DESCRIPTOR );
               prox.transact( Stub.TRANSACTION_GetApiVersion, data, reply, 0 );
               reply.readException();
               String result = reply.readString();
               return result;
            }
            finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void SendRequestToGame ( int reqId, String jsonStr ) throws RemoteException
         {
            Parcel data = Parcel.obtain();
            try {
               data.writeInterfaceToken( DESCRIPTOR );
               data.writeInt( reqId );
               data.writeString( jsonStr );
               // FLAG_ONEWAY makes transact return without waiting for the service, so the client
               // gets no result and no exception from this call; any outcome has to reach it by
               // another route.
               prox.transact( Stub.TRANSACTION_SendRequestToGame, data, null, ( IBinder.FLAG_ONEWAY ) );
            }
            finally {
               data.recycle();
            }
         }
      }
   }

   /**
    * Returns false, null or nothing for every call and has no binder.
    */
   class Default implements IGameStateService {
      public boolean RegisterReceiver ( com.landaRen.GameStateService.IGameStateServiceReceiver receiver ) throws RemoteException
      {
         return false;
      }

      public void UnRegisterReceiver ( com.landaRen.GameStateService.IGameStateServiceReceiver receiver ) throws RemoteException
      {
      }

      public String GetApiVersion ( ) throws RemoteException
      {
        return null;
      }

      public void SendRequestToGame ( int reqId, String jsonStr ) throws RemoteException
      {
      }

      public IBinder      asBinder ( )
      {
         return null;
      }
   }

}
