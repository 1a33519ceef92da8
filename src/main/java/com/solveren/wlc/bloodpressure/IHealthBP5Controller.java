/*
 * Wraps a Bluetooth blood pressure cuff driven through the SDK's BPControl, with a connector that
 * owns the link and reports timeouts, connections and disconnections back here. On each connection
 * the SDK observer is attached and any measurement queued by measure() runs before the listener
 * hears of the connection. SDK results and errors are posted to listenerHandler, which clears
 * isMeasuring and calls the BP5Listener. Device error codes are folded into four coarse
 * BluetoothMeasurementError values, and the reconnect flag makes timeouts and disconnections start
 * a new connection.
 */
package com.solveren.wlc.bloodpressure;

import android.app.Activity;
import android.os.Handler;

import com.jiuan.android.sdk.bp.bluetooth.BPControl;
import com.jiuan.android.sdk.bp.observer_bp.Interface_Observer_BP;
import com.solveren.wlc.bloodcommon.IHealthDeviceConnector;
import com.solveren.wlc.ui.common.FragmentContext;

/**
 * Wrapper for iHealth BP_5 bluetooth
 */
public class IHealthBP5Controller {

	/**
	 * These are errors that comes from iHealth SDK.
	 */
	private enum BP5Error {

		/**
		 * The numbers are the codes passed to msgError; codes 9, 11 and 14 have no constant, so
		 * getFromNumber returns null for them and they are reported as MEASUREMENT_ISSUE_ERROR.
		 */
		PRESSURE_SYSTEM_UNSTABLE(0),
		FAILED_DETECT_SYSTOLIC(1),
		FAILED_DETECT_DIASTOLIC(2),
		PNEUMATIC_SYSTEM_BLOCKED_OR_CUFF_TIGHT(3),
		PNEUMATIC_SYSTEM_LEAK_OR_CUFF_LOOSE(4),
		PRESSURE_ABOVE_300MMHG(5),
		MORE_THAN_160_SECONDS_ABOVE_15MMHG(6),
		EEPROM_ACCESS_ERROR(7),
		DEVICE_PARAMETER_CHECK_ERROR(8),
		SPAN_ERROR(10),
		COMMUNICATION_ERROR(12),
		LOW_BATTERY(13),
		SYSTOLIC_ABOVE_260_MMHG_OR_DIASTOLIC_ABOVE_199_MMHG(15),
		SYSTOLIC_BELOW_60_MMHG_OR_DIASTOLIC_BELOW_40_MMHG(16),
		ARM_OR_WRIST_MOVE_BEYOND_RANGE(17);



		private BP5Error(int number) {
			this.number = number;
		}

		/**
		 * Linear scan over every constant; returns null when no constant carries the code.
		 */
		private static BP5Error getFromNumber(int number) {
			for (BP5Error status : BP5Error.values()) {
				if (status.number == number) return status;
			}
			return null;
		}

		private int number;
	};

	/**
	 * CONNECTION_ERROR comes only from a connection timeout during a measurement; the other three
	 * come from msgError.
	 */
	public enum BluetoothMeasurementError {
		CONNECTION_ERROR,
		LOW_BATTERY_ERROR,
		MEASUREMENT_ISSUE_ERROR,
		MEASUREMENT_RELIABILITY_ERROR,
	}

	public interface BP5Listener{
		public void onConnected();
		public void onMeasurementSuccess(int systolic, int diastolic, int heartRate);
		public void onMeasurementFail(BluetoothMeasurementError error);
		public void onConnectingFailed();
	}

	private Activity activity;
	private Interface_Observer_BP sdkListener;
	private BP5Listener listener;
	private IHealthBP5Connector bp5Connector;
	private Handler listenerHandler;

	/**
	 * Start action queued by measure() while not connected; onConnected runs it once and clears
	 * it, and cancelMeasure drops it.
	 */
	private Runnable onConnectedRunnable;
	/**
	 * Set when the start action runs; cleared by a result, an error, a timeout while measuring, or
	 * cancelMeasure.
	 */
	private boolean isMeasuring;
	private boolean reconnect;
	/**
	 * Incremented by every connect() call and reset to 0 on disconnection, cancelConnect,
	 * cancelMeasure and close, but not on a successful connection.
	 */
	private int connectionAttempts;

	public IHealthBP5Controller(FragmentContext fragmentContext, final BP5Listener listener){
		// The no-argument Handler binds to the calling thread's Looper, so posted SDK callbacks
		// reach the listener on that thread.
		this(fragmentContext.getActivity(), listener, new IHealthBP5Connector(fragmentContext.getActivity()), new Handler());
	}

	public IHealthBP5Controller(Activity activity, final BP5Listener listener, IHealthBP5Connector bp5Connector, Handler listenerHandler) {
		this.activity = activity;
		this.sdkListener = createSDKListener();
		this.listener = listener;
		this.bp5Connector = bp5Connector;
		this.listenerHandler = listenerHandler;
		this.reconnect = false;

		bp5Connector.setListener(new IHealthDeviceConnector.IHealthDeviceConnectionListener() {
			@Override
			public void onConnectionTimeout() {
				// A timeout during a measurement ends it with CONNECTION_ERROR; otherwise it is
				// reported as a failed connection, and in both cases reconnect may retry.
				if (isMeasuring){
					listener.onMeasurementFail(BluetoothMeasurementError.CONNECTION_ERROR);
					isMeasuring = false;
				} else {
					listener.onConnectingFailed();
				}

				if (reconnect) {
					connect();
				}
			}

			@Override
			public void onConnected() {
				((BPControl)IHealthBP5Controller.this.bp5Connector.getControl()).controlSubject.attach(sdkListener);
				// The queued measurement starts before the listener is told of the connection, and
				// is cleared so a later reconnection does not start it again.
				if (onConnectedRunnable != null) {
					onConnectedRunnable.run();
					onConnectedRunnable = null;
				}

				listener.onConnected();
			}

			@Override
			public void onDisconnected() {
				connectionAttempts = 0;
				if (reconnect) {
					connect();
				}
			}
		});
	}

	/**
	 * If set to true, it will try to connect when disconnected socket. If disconnected
	 * this is necessary to be set to true in order to reconnect.
	 */
	public void setReconnect(boolean reconnect) {
		this.reconnect = reconnect;
		// Enabling starts a connection at once when not connected; disabling does not disconnect.
		if (reconnect) {
			if (!isConnected()) {
				connect();
			}
		}
	}

	/**
	 * will stop connecting to any device
	 */
	public void cancelConnect() {
		// Clearing reconnect keeps later timeout and disconnect callbacks from starting a new
		// connection.
		connectionAttempts = 0;
		reconnect = false;
		bp5Connector.cancelConnect();
	}

	private void connect() {
		connectionAttempts++;
		bp5Connector.connect();
	}

	private Interface_Observer_BP createSDKListener() {
		return new Interface_Observer_BP() {

			public void msgInden() {
			}

			public void msgBattery(int BatteryLevel) {
			}

			@Override
			public void msgUserStatus(int status) {
			}

			@Override
			public void msgError(int errorNumber) {
				// Code 13 maps to LOW_BATTERY_ERROR; 15, 16 and 17 map to
				// MEASUREMENT_RELIABILITY_ERROR; every other code, known or not, maps to
				// MEASUREMENT_ISSUE_ERROR, e.g. 4 gives MEASUREMENT_ISSUE_ERROR.
				final BluetoothMeasurementError error;
				BP5Error e = BP5Error.getFromNumber(errorNumber);
				// unknown error numbers are reported as a general measurement issue
				if (e == null) {
					error = BluetoothMeasurementError.MEASUREMENT_ISSUE_ERROR;
				} else {
					switch (e) {
						case LOW_BATTERY:
							error = BluetoothMeasurementError.LOW_BATTERY_ERROR;
							break;
						case SYSTOLIC_ABOVE_260_MMHG_OR_DIASTOLIC_ABOVE_199_MMHG:
						case SYSTOLIC_BELOW_60_MMHG_OR_DIASTOLIC_BELOW_40_MMHG:
						case ARM_OR_WRIST_MOVE_BEYOND_RANGE:
							error = BluetoothMeasurementError.MEASUREMENT_RELIABILITY_ERROR;

							break;
						default:
							error = BluetoothMeasurementError.MEASUREMENT_ISSUE_ERROR;
					}
				}

				// Posting moves the isMeasuring check and the listener call onto the handler's
				// thread.
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {
						// measurement might already be cancelled
						boolean wasMeasuring = isMeasuring;
						isMeasuring = false;
						if (wasMeasuring) {
							listener.onMeasurementFail(error);
						}
					}
				});
			}

			@Override
			public void msgAngle(int Angle) {
			}

			@Override
			public void msgZeroIng() {
			}

			@Override
			public void msgZeroOver() {
			}

			@Override
			public void msgPressure(int data) {
			}

			@Override
			public void msgMeasure(int pressure, int[] measure, boolean heart) {
			}

			@Override
			public void msgResult(final int[] data) {
				// data[0] + data[1] is high pressure
				// data[1] is low pressure
				// data[2] is Pulse Rate
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {
						isMeasuring = false;
						listener.onMeasurementSuccess(data[0] + data[1], data[1], data[2]);
					}
				});
			}

			@Override
			public void msgPowerOff() {
			}
		};
	}


	public void measure(){
		Runnable startMeasurementRunnable = new Runnable() {
					@Override
					public void run() {
						isMeasuring = true;
						String client_id = "YOUR_CLIENT_ID", client_secret = "YOUR_CLIENT_SECRET";
						((BPControl)bp5Connector.getControl())
								.start(activity, client_id, client_secret);
					}
				};

		// Connected starts at once; connecting only queues the start, since a connection is
		// already pending; otherwise it queues the start and opens a connection.
		if (isConnected()) startMeasurementRunnable.run();
		else if (bp5Connector.isConnecting()) this.onConnectedRunnable = startMeasurementRunnable;
		else {
			this.onConnectedRunnable = startMeasurementRunnable;
			connect();
		}
	}

	/**
	 * Drops a queued start and interrupts the device only if a measurement had started; the
	 * connection and reconnect flag are left as they are.
	 */
	public void cancelMeasure(){
		connectionAttempts = 0;
		onConnectedRunnable = null;
		if (isMeasuring) {
			isMeasuring = false;
			BPControl control = (BPControl) bp5Connector.getControl();

			// getControl can return null, so the interrupt is skipped then.
			if (control != null) {
				control.InterruptMeasure();
			}
		}
	}

	/**
	 * @return true if connected
	 */
	public boolean isConnected() {
		return bp5Connector.isConnected();
	}

	/**
	 * @return true if measuring is started and not finished nor interrupted
	 */
	public boolean isMeasuring() {
		return isMeasuring;
	}

	public int getConnectionAttempts() {
		return connectionAttempts;
	}

	public void close() {
		connectionAttempts = 0;
		// Detaches only while connected, mirroring the attach in onConnected; reconnect is left
		// unchanged.
		if (bp5Connector.isConnected()) {
			((BPControl)bp5Connector.getControl()).controlSubject.detach(this.sdkListener);
		}
		bp5Connector.close();
	}
}
