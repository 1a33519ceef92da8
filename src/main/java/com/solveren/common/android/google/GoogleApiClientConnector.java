/*
 * Wraps a GoogleApiClient whose APIs and scopes come from subclasses, registers itself for the
 * client's callbacks and relays connection state to one optional listener. Two flags shape how
 * failures are reported. checkingConnection marks a probe started by tryConnect, whose failure is
 * reported only as a disconnect. resolvingError lets only the first ordinary failure reach the
 * listener until connect(true) clears it.
 */
package com.solveren.common.android.google;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

// Helper class for creating a GoogleApiClient, and for listening to its connection status.
public abstract class GoogleApiClientConnector
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GoogleApiClientConnectionListener
	{
		public void onClientConnected();
		public void onClientConnecting();
		public void onClientDisconnected();
		public void onResolvableConnectionFail(ConnectionResult connectionResult);
		public void onApiClientConnectionError(int status);
	}
	private final AtomicBoolean resolvingError = new AtomicBoolean();
	private final AtomicBoolean checkingConnection = new AtomicBoolean();
	protected final Context appContext;
	public final GoogleApiClient googleApiClient;
	protected GoogleApiClientConnectionListener connectionListener;

	/**
	 * setApis and setScopes run from here, before any subclass fields are initialised, so
	 * overrides must not depend on subclass instance state.
	 */
	protected GoogleApiClientConnector(Context context)
	{
		this.appContext = context;
		googleApiClient = getGoogleApiClient(context);
	}
	
	protected GoogleApiClient getGoogleApiClient(Context context)
	{
		GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(context);
		setApis(apiClientBuilder);
		setScopes(apiClientBuilder);
		return apiClientBuilder.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
	}

	public boolean isConnected()
	{
		return googleApiClient.isConnected();
	}
	public void tryConnect()
	{
		// A connected or connecting client is reported at once; otherwise getAndSet lets only one
		// probe start while an earlier one is still pending.
		if (googleApiClient.isConnected())
			callbackConnected();
		else if (googleApiClient.isConnecting())
			callbackConnecting();
		else if (!checkingConnection.getAndSet(true))
			googleApiClient.connect();
	}

	public void connect(boolean clearConnectionError)
	{
		if (googleApiClient.isConnected())
			callbackConnected();
		else if (googleApiClient.isConnecting())
			callbackConnecting();
		else
		{
			// Passing true re-arms failure reporting, so the next failure reaches the listener
			// again.
			if (clearConnectionError)
				resolvingError.set(false);
			googleApiClient.connect();
		}
	}

	public void setConnectionListener(GoogleApiClientConnectionListener listener)
	{
		connectionListener = listener;
		// Replays the current state to the new listener; a disconnected client produces no
		// callback.
		if (googleApiClient.isConnected())
			callbackConnected();
		else if (googleApiClient.isConnecting())
			callbackConnecting();
	}

	protected void callbackConnected()
	{
		if (connectionListener != null)
			connectionListener.onClientConnected();
	}

	protected void callbackConnecting()
	{
		if (connectionListener != null)
			connectionListener.onClientConnecting();
	}

	protected void callbackDisconnected()
	{
		if (connectionListener != null)
			connectionListener.onClientDisconnected();
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		checkingConnection.getAndSet(false);
		callbackConnected();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		boolean previousCheckedConnection = checkingConnection.getAndSet(false);
		// A failed probe from tryConnect is reported as a plain disconnect, never as a resolvable
		// failure or an error code.
		if (previousCheckedConnection)
		{
			callbackDisconnected();
			return;
		}
		// The flag is set even when no listener is attached, so this failure is consumed and later
		// ones stay silent until connect(true).
		if (resolvingError.getAndSet(true))
		{
			// A resolution error has already occurred, and is awaiting to be resolved.
			return;
		}
		if (connectionListener != null)
		{
			if (connectionResult.hasResolution())
			{
				connectionListener.onResolvableConnectionFail(connectionResult);
			}
			else
			{
				connectionListener.onApiClientConnectionError(connectionResult.getErrorCode());
			}
		}
	}

	abstract protected void setApis(GoogleApiClient.Builder apiClientBuilder);
	abstract protected void setScopes(GoogleApiClient.Builder apiClientBuilder);

	//
	// GoogleApiClient.ConnectionCallbacks implementation
	//
	public void onConnectionSuspended(int i)
	{
		checkingConnection.set(false);
		callbackDisconnected();
	}
}
