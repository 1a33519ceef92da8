/*
 * Binder interface that carries a step-count change, as an old and a new count, to another
 * process. asInterface returns the local object when the binder is in the same process, and
 * otherwise wraps the binder in a Proxy. The Proxy writes the descriptor token and both counts
 * into a Parcel and transacts. Stub.onTransact reads them back in the same order and calls
 * onNewStep on the implementation.
 */
package com.lorbebex.activitymonitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStepCountCallback extends IInterface {

	public abstract static class Stub extends Binder implements IStepCountCallback {

		private static final java.lang.String DESCRIPTOR = "com.lorbebex.activitymonitor.IStepCountCallback";
		
		static final int TRANSACTION_onNewStep = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static IStepCountCallback asInterface(IBinder obj) {
			if ((obj == null))
				return null; 
			
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			
			if ((iin != null) && (iin instanceof IStepCountCallback))
				return ((IStepCountCallback) iin);
			
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
		
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onNewStep: 
				// Checks the token that writeInterfaceToken wrote. The two ints must be read in
				// the same order the Proxy wrote them.
				data.enforceInterface(DESCRIPTOR);
				int oldStepCounter = data.readInt();
				int newStepCounter = data.readInt();
				this.onNewStep(oldStepCounter, newStepCounter);
				reply.writeNoException();
				return true;
			}
			// Any other code, including the framework's built-in ones, falls to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		
		private static class Proxy implements
				IStepCountCallback {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onNewStep(int oldStepCounter, int newStepCounter)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(oldStepCounter);
					_data.writeInt(newStepCounter);
					mRemote.transact(Stub.TRANSACTION_onNewStep, _data, _reply, 0);
					// Rethrows, on the calling side, an exception that the remote side put in the
					// reply. writeNoException in onTransact means none was put there.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}
		}
		
	}
	
	public void onNewStep(int oldStepCounter, int newStepCounter) throws RemoteException;
}
