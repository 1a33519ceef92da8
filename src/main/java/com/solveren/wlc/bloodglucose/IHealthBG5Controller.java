/*
 * Drives a bluetooth blood glucose meter through a connector and turns the SDK's callbacks into a
 * small state machine for one listener. The connector reports connect, disconnect and timeout. On
 * connect, the SDK observer is attached, the state becomes READY and the control is started. The
 * SDK's strip and blood messages then move the state through STRIP_INSERTED and ANALYZING_BLOOD,
 * and a result or an error returns it to READY. Every SDK message is posted to a Handler made in
 * the constructor, so listener calls for them run on that handler's thread. close detaches the
 * observer and stops the control before it closes the connector.
 */
package com.solveren.wlc.bloodglucose;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.jiuan.android.sdk.bg.bluetooth.BGControl;
import com.jiuan.android.sdk.bg.observer_bg.Interface_Observer_BG;
import com.jiuan.android.sdk.bg.observer_comm.Interface_Observer_CommMsg_BG;
import com.jiuan.android.sdk.device.DeviceManager;
import com.solveren.wlc.bloodcommon.IHealthDeviceConnector;
import com.solveren.wlc.ui.common.FragmentContext;

/**
 * Wrapper for iHealth BG5 bluetooth. Once the meter is connected it is put into measuring, and it
 * goes through the states strip inserted and analyzing blood until it reports the glucose.
 */
public class IHealthBG5Controller {

	/**
	 * These are errors that come from the iHealth SDK.
	 */
	private enum BG5Error {
		LOW_BATTERY(0),
		RESULT_OUT_OF_RANGE(1),
		MEASUREMENT_FAILED(2),
		USED_STRIP(3),
		COMMUNICATION_ERROR(4);

		private final int number;

		private BG5Error(int number) {
			this.number = number;
		}

		/**
		 * Linear lookup of an SDK error code. A code with no match returns null, which msgError
		 * maps to MEASUREMENT_ISSUE_ERROR.
		 */
		private static BG5Error getFromNumber(int number) {
			for (BG5Error error : BG5Error.values()) {
				if (error.number == number) return error;
			}
			return null;
		}
	}

	public enum State {
		NOT_CONNECTED,
		READY,
		STRIP_INSERTED,
		ANALYZING_BLOOD
	}

	public enum BluetoothMeasurementError {
		CONNECTION_ERROR,
		LOW_BATTERY_ERROR,
		MEASUREMENT_ISSUE_ERROR,
		USED_STRIP_ERROR
	}

	public interface BG5Listener {
		public void onMeasurementFail(BluetoothMeasurementError error);
		public void onStateChange(State state);
		public void onMeasurementSuccess(int glucose);
	}

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	private final Activity activity;
	private final BG5Listener listener;
	private final BG5Connector bg5Connector;
	/**
	 * Bound to the looper of the thread that builds the controller; the SDK observer's messages
	 * are posted onto it.
	 */
	private final Handler listenerHandler;
	private final Interface_Observer_BG sdkListener;

	private State state = State.NOT_CONNECTED;
	private boolean reconnect;
	/**
	 * Counts connect calls since the last disconnect, cancelConnect or close. Timeouts do not
	 * reset it: with reconnect on, three timeouts in a row leave it at 4 once the fourth attempt
	 * starts.
	 */
	private int connectionAttempts;

	public IHealthBG5Controller(FragmentContext fragmentContext, BG5Listener listener) {
		this.activity = fragmentContext.getActivity();
		this.listener = listener;
		this.bg5Connector = new BG5Connector(activity);
		this.listenerHandler = new Handler();
		this.sdkListener = createSDKListener();

		bg5Connector.setListener(new IHealthDeviceConnector.IHealthDeviceConnectionListener() {
			@Override
			public void onConnectionTimeout() {
				setState(State.NOT_CONNECTED);
				// With reconnect off, a timeout just ends in NOT_CONNECTED. With it on, another
				// attempt starts at once.
				if (reconnect) {
					connect();
				}
			}

			@Override
			public void onConnected() {
				BGControl control = IHealthBG5Controller.this.bg5Connector.getControl();
				// Attaching before start means that messages the control sends once started reach
				// sdkListener.
				control.controlSubject.attach(sdkListener);
				setState(State.READY);
				control.start(IHealthBG5Controller.this.activity, CLIENT_ID, CLIENT_SECRET);
			}

			@Override
			public void onDisconnected() {
				// A disconnect resets the attempt count, while a timeout does not.
				connectionAttempts = 0;
				setState(State.NOT_CONNECTED);
				if (reconnect) {
					connect();
				}
			}
		});
	}

	/**
	 * If set to true, it connects now and again whenever the meter disconnects.
	 */
	public void setReconnect(boolean reconnect) {
		this.reconnect = reconnect;
		// Turning reconnect on while already connected starts nothing now. Turning it off does not
		// stop an attempt in progress; cancelConnect does that.
		if (reconnect && !bg5Connector.isConnected()) {
			connect();
		}
	}

	/**
	 * Stops connecting to any device.
	 */
	public void cancelConnect() {
		connectionAttempts = 0;
		reconnect = false;
		bg5Connector.cancelConnect();
	}

	private void connect() {
		connectionAttempts++;
		bg5Connector.connect();
	}

	public State getState() {
		return state;
	}

	public int getConnectionAttempts() {
		return connectionAttempts;
	}

	public void close() {
		connectionAttempts = 0;
		reconnect = false;
		BGControl control = bg5Connector.getControl();
		// When the connector has no control, the detach and stop are skipped and only the
		// connector is closed.
		if (control != null) {
			control.controlSubject.detach(sdkListener);
			control.stop();
		}
		bg5Connector.close();
	}

	/**
	 * Each change made here reaches the listener. The result and error paths set the field
	 * directly, so the listener learns of their return to READY only through onMeasurementSuccess
	 * or onMeasurementFail.
	 */
	private void setState(State newState) {
		state = newState;
		listener.onStateChange(newState);
	}

	/**
	 * The SDK reports from its own thread; state changes and listener calls happen on the
	 * listener handler's thread.
	 */
	private Interface_Observer_BG createSDKListener() {
		return new Interface_Observer_BG() {
			@Override
			public void msgStripIn() {
				postState(State.STRIP_INSERTED);
			}

			@Override
			public void msgStripOut() {
				postState(State.READY);
			}

			@Override
			public void msgGetBlood() {
				postState(State.ANALYZING_BLOOD);
			}

			@Override
			public void msgResult(final int glucose) {
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {
						state = State.READY;
						listener.onMeasurementSuccess(glucose);
					}
				});
			}

			@Override
			public void msgError(int errorNumber) {
				// The mapping is worked out on the SDK's thread before posting. Code 3 gives
				// USED_STRIP and so USED_STRIP_ERROR. Codes 1 and 2 fall to the default, and an
				// unknown code such as 7 has no enum value; all of these become
				// MEASUREMENT_ISSUE_ERROR.
				BG5Error bg5Error = BG5Error.getFromNumber(errorNumber);
				final BluetoothMeasurementError error;
				if (bg5Error == null) {
					error = BluetoothMeasurementError.MEASUREMENT_ISSUE_ERROR;
				} else {
					switch (bg5Error) {
						case LOW_BATTERY:
							error = BluetoothMeasurementError.LOW_BATTERY_ERROR;
							break;
						case USED_STRIP:
							error = BluetoothMeasurementError.USED_STRIP_ERROR;
							break;
						case COMMUNICATION_ERROR:
							error = BluetoothMeasurementError.CONNECTION_ERROR;
							break;
						default:
							error = BluetoothMeasurementError.MEASUREMENT_ISSUE_ERROR;
					}
				}
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {
						state = State.READY;
						listener.onMeasurementFail(error);
					}
				});
			}

			private void postState(final State newState) {
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {
						setState(newState);
					}
				});
			}
		};
	}

	/**
	 * Connects the BG5 through the device manager, registered as its BG observer.
	 */
	private static class BG5Connector extends IHealthDeviceConnector<BGControl> implements Interface_Observer_CommMsg_BG {

		BG5Connector(Context appContext) {
			super(appContext);
		}

		@Override
		protected void initStateCallback(DeviceManager deviceManager) {
			// Registers this connector for the meter's connect and disconnect messages below,
			// which it passes to the base class's onConnect and onDisconnect.
			deviceManager.initBgStateCallback(this);
		}

		@Override
		protected BGControl getControl(DeviceManager deviceManager, String mac) {
			return deviceManager.getBgDevice(mac);
		}

		@Override
		public void msgDeviceConnect_Bg(String mac, String deviceType) {
			onConnect(mac, deviceType);
		}

		@Override
		public void msgDeviceDisconnect_Bg(String mac, String deviceType) {
			onDisconnect(mac, deviceType);
		}
	}
}
