/*
 * Carries step-listener registration across processes, with Proxy and Stub sharing one descriptor
 * and one pair of transaction codes. On the client, each Proxy call writes the interface token and
 * the callback's binder into a parcel and sends it to the remote binder. On the service,
 * Stub.onTransact checks the token and turns the binder back into a callback. It then calls the
 * abstract add or remove method and writes an empty no-exception reply, which the Proxy reads
 * back.
 */
package com.lorbebex.activitymonitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the step count service for clients in other processes. The service side
 * extends Stub; clients get a Proxy from asInterface() and register an IStepCountCallback to hear
 * about new steps.
 */
public interface IStepCountService extends IInterface {

	public abstract static class Stub extends Binder implements IStepCountService {

		/**
		 * Written as the interface token by the Proxy and checked by enforceInterface in
		 * onTransact, so both sides must use the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.lorbebex.activitymonitor.IStepCountService";

		/**
		 * Proxy sends and Stub dispatches on these codes, so they must stay equal on both sides.
		 */
		static final int TRANSACTION_addStepCountListener = 1;
		static final int TRANSACTION_removeStepCountListener = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IStepCountService asInterface(IBinder obj) {
			if ((obj == null))
				return null;

			// Finds the Stub registered by attachInterface when caller and service share a
			// process, so calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if ((iin != null) && (iin instanceof IStepCountService))
				return ((IStepCountService) iin);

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
			// The framework's interface query is answered with the descriptor.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_addStepCountListener: {
				data.enforceInterface(DESCRIPTOR);
				// The client's binder becomes a callback proxy here; a null binder written by the
				// Proxy gives a null callback.
				IStepCountCallback callback = IStepCountCallback.Stub.asInterface(data.readStrongBinder());
				this.addStepCountListener(callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeStepCountListener: {
				data.enforceInterface(DESCRIPTOR);
				IStepCountCallback callback = IStepCountCallback.Stub.asInterface(data.readStrongBinder());
				this.removeStepCountListener(callback);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IStepCountService {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void addStepCountListener(IStepCountCallback callback) throws RemoteException {
				transactCallback(TRANSACTION_addStepCountListener, callback);
			}

			@Override
			public void removeStepCountListener(IStepCountCallback callback) throws RemoteException {
				transactCallback(TRANSACTION_removeStepCountListener, callback);
			}

			/**
			 * The callback travels as its binder, so the service calls back into this process.
			 */
			private void transactCallback(int code, IStepCountCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(code, _data, _reply, 0);
					// Rethrows here any exception that the service wrote into the reply in place
					// of writeNoException.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

	}

	public void addStepCountListener(IStepCountCallback callback) throws RemoteException;

	public void removeStepCountListener(IStepCountCallback callback) throws RemoteException;
}
