/*
 * Records raw accelerometer samples and location fixes into two CSV files on external storage.
 * Accelerometer samples fill a 1000-slot array on the sensor callback. When that array is full, it
 * is copied under a lock into a second array and a volatile flag is set, and a 300 ms timer task
 * writes the second array out. Location fixes are written directly as they arrive. Calls must run
 * start, then any pause/resume pairs, then stop, which drains both arrays and closes the files.
 */
package com.solveren.android.exerciselogging.debug;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.solveren.android.exerciselogging.tracking.location.LocationUtils;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.file.FileAccess;
import com.lorbebex.common.android.utils.DebugUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class serves to write raw accelerometer and gps data to files.
 */
public class RawDataLogger implements SensorListener, LocationListener {
	/**
	 * Directory under the storage root; createDataWriter creates it if it is absent before opening
	 * a file.
	 */
	private static final String CARDIOTRAINER_RAWDATA = "cardiotrainer-rawdata";
	/**
	 * Prefix of every data file; start appends a timestamp and then "gps" or "accel".
	 */
	private static final String DATA_FILE_BASE = FileAccess.SD_CARD_PATH + "/" + CARDIOTRAINER_RAWDATA + "/wsl-rawdata-";
	private static final String NEWLINE = "\n";

	/**
	 * Character buffer size of each BufferedWriter.
	 */
	private static final int WRITER_BUFFER_SIZE = 1000;
	/**
	 * Slots in each accelerometer array, so a batch is handed to the timer every 1000 samples.
	 */
	private static final int SENSOR_ARRAY_SIZE = 1000;

	/**
	 * The accelerometer file begins with a metadata row of placeholder values, then the column row
	 * for the samples.
	 */
	private static final String CSV_HEADER_ACCEL = "Steps,PlusOrMinusSteps,ActivityType,Position,Notes\n"
			+ "-1,-1,undefined,undefined, no notes" 
			+ NEWLINE + "Time,X,Y,Z";

	private static final String CSV_HEADER_GPS = "Time,Latitude,Longitude,Altitude,"
			+ "Accuracy,Provider(0=GPS:1=Network)";

	private SensorManager sensorManager = null;
	private LocationManager locationManager = null;

	private BufferedWriter gpsDataWriter = null;
	private BufferedWriter accelerometerDataWriter = null;

	/**
	 * Dim-screen wake lock, held from requestSensorUpdates until removeSensorUpdates so the device
	 * stays awake while recording.
	 */
	private PowerManager.WakeLock screenWakeLock = null;

	/**
	 * Construct through create so that init runs and the wake lock exists before start.
	 */
	protected RawDataLogger() {
	}

	public static RawDataLogger create(Context context) {
		RawDataLogger rawDataLogger = new RawDataLogger();
		rawDataLogger.init(context);

		return rawDataLogger;
	}

	protected void init(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "TrackingService");
	}

	/**
	 * Acquires the wake lock, then registers for the accelerometer at delay 0. It also registers
	 * for GPS and network fixes with zero minimum time and distance, so every fix reaches
	 * onLocationChanged.
	 */
	private void requestSensorUpdates(Context context) {
		screenWakeLock.acquire();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, 0);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		LocationUtils.requestLocationUpdatesIfProviderSupported(locationManager, LocationManager.GPS_PROVIDER, 0, 0.0f,
				this);
		LocationUtils.requestLocationUpdatesIfProviderSupported(locationManager, LocationManager.NETWORK_PROVIDER, 0,
				0.0f, this);
	}

	/**
	 * Undoes requestSensorUpdates. The managers are assigned only there, so this must follow a
	 * request.
	 */
	private void removeSensorUpdates(Context context) {
		locationManager.removeUpdates(this);
		sensorManager.unregisterListener(this);
		screenWakeLock.release();
	}

	/**
	 * Lifecycle guard checked by the assertions in start, pause, resume and stop.
	 */
	private enum State {
		STOPPED, PAUSED, RUNNING
	}

	private State state = State.STOPPED;

	/**
	 * Opens both files with one shared timestamp (pattern MMMdd-HHmm-ss) and writes their headers.
	 * It then refills both arrays and starts the timer, and registers listeners last so the
	 * writers and arrays exist before any callback.
	 */
	public void start(Context context) {
		DebugUtils.assertTrue(state == State.STOPPED);
		state = State.RUNNING;

		SimpleDateFormat formatter = new SimpleDateFormat("MMMdd-HHmm-ss", StringUtils.SERVER_LOCALE);
		String currentDate = formatter.format(new Date());

		String accelFilename = DATA_FILE_BASE + currentDate + "-";
		gpsDataWriter = createDataWriter(accelFilename + "gps");
		accelerometerDataWriter = createDataWriter(accelFilename + "accel");

		writeFileHeaders();

		// Reset before the arrays are rebuilt so the next sample lands in slot 0.
		accelIndex = 0;
		setArraySizeAndCapacity(accelVector);
		setArraySizeAndCapacity(accelVectorOut);

		startFlushTimer();

		requestSensorUpdates(context);
	}

	private Timer flushTimer = null;
	private FlushTask flushTask = null;

	/**
	 * A fresh Timer is needed on every start or resume because a cancelled Timer cannot schedule
	 * again. The task runs at once and then every 300 ms.
	 */
	private void startFlushTimer() {
		flushTask = new FlushTask(this);
		flushTimer = new Timer();
		flushTimer.schedule(flushTask, 0, 300);
	}

	private static class FlushTask extends TimerTask {
		private RawDataLogger rawDataLogger = null;

		FlushTask(RawDataLogger rawDataLogger) {
			this.rawDataLogger = rawDataLogger;
		}

		@Override
		public void run() {
			rawDataLogger.maybeWriteDataToFile();
		}

	}

	/**
	 * Cancel prevents future runs but does not interrupt a run already in progress.
	 */
	private void stopFlushTimer() {
		flushTimer.cancel();

	}

	/**
	 * Fills the list with exactly SENSOR_ARRAY_SIZE objects, so sampling and copying only
	 * overwrite fields and never allocate.
	 */
	private void setArraySizeAndCapacity(ArrayList<SensorData> accelArray) {
		accelArray.clear();
		accelArray.ensureCapacity(SENSOR_ARRAY_SIZE);

		for (int i = 0; i < SENSOR_ARRAY_SIZE; i++) {
			accelArray.add(new SensorData());
		}

	}

	/**
	 * Returns null if the file cannot be opened; the exception is only printed.
	 */
	private BufferedWriter createDataWriter(String filename) {
		BufferedWriter result = null;

		File dataFileDirectory = new File(FileAccess.SD_CARD_PATH, CARDIOTRAINER_RAWDATA);
		if (!dataFileDirectory.exists()) {
			dataFileDirectory.mkdirs();
		}

		try {
			result = new BufferedWriter(new FileWriter(filename), WRITER_BUFFER_SIZE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Runs on the timer thread. The flag is read without the lock; the lock then keeps the write
	 * and the flag reset apart from the sensor callback copying in a new batch.
	 */
	private void maybeWriteDataToFile() {
		if (accelOutVectorFull ) {
			mutex.lock();
			batchWrite(accelVectorOut, accelerometerDataWriter, -1);
			accelOutVectorFull = false;
			mutex.unlock();
		}
	}

	/**
	 * Writes the first arrayCount entries as time,x,y,z lines, or every entry when arrayCount is
	 * -1. It then flushes and logs the elapsed milliseconds.
	 */
	private void batchWrite(ArrayList<SensorData> outArray, BufferedWriter dataWriter, int arrayCount) {
		long timeStartMethod = getTime();

		int max = arrayCount != -1 ? arrayCount : outArray.size();

		try {
			for (int arrayLoop = 0; arrayLoop < max; arrayLoop++) {
				SensorData curData = outArray.get(arrayLoop);

				// Builds the line into a reused buffer to avoid creating a String per sample.
				oneLineOfCSVBuilder.setLength(0);
				oneLineOfCSVBuilder.append(curData.getT()).append(COMMA);
				oneLineOfCSVBuilder.append(curData.getX()).append(COMMA);
				oneLineOfCSVBuilder.append(curData.getY()).append(COMMA);
				oneLineOfCSVBuilder.append(curData.getZ()).append(NEWLINE);

				// Copies the built line into charBuffer so the writer receives a char array
				// instead of a new String.
				oneLineOfCSVBuilder.getChars(0, oneLineOfCSVBuilder.length(), charBuffer, 0);
				dataWriter.write(charBuffer, 0, oneLineOfCSVBuilder.length());
			}

			dataWriter.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}

		long timeElapsedMethod = getTime() - timeStartMethod;
		DebugUtils.debugLog("RawDataLogger:batchWrite", "" + timeElapsedMethod);
	}

	/**
	 * Reverse order of pause: listeners first, then a fresh flush timer.
	 */
	public void resume(Context context) {
		DebugUtils.assertTrue(state == State.PAUSED);
		state = State.RUNNING;

		requestSensorUpdates(context);

		startFlushTimer();
	}

	/**
	 * Listeners are removed before the timer stops. Holding the lock makes the cancel wait for any
	 * batch write that currently holds it.
	 */
	public void pause(Context context) {
		DebugUtils.assertTrue(state == State.RUNNING);
		state = State.PAUSED;

		removeSensorUpdates(context);

		mutex.lock();
		stopFlushTimer();
		mutex.unlock();

	}

	/**
	 * Stopping from RUNNING goes through pause first, so listeners and timer are gone before the
	 * final drain. Under the lock it writes any pending full batch, then the accelIndex live
	 * samples, then closes both files. Example: after 2300 samples, with the second batch not yet
	 * written by the timer, it writes those 1000 and then 300 live samples.
	 */
	public void stop(Context context) {
		DebugUtils.assertTrue(state == State.RUNNING || state == State.PAUSED);
		if (state == State.RUNNING) {
			pause(context);
		}
		state = State.STOPPED;

		mutex.lock();
		if (accelOutVectorFull) {
			batchWrite(accelVectorOut, accelerometerDataWriter, -1);
			accelOutVectorFull = false;
		}
		batchWrite(accelVector, accelerometerDataWriter, accelIndex);
		closeDataWriters();
		mutex.unlock();
	}

	protected void writeFileHeaders() {
		try {
			accelerometerDataWriter.write(CSV_HEADER_ACCEL);
			accelerometerDataWriter.newLine();
			gpsDataWriter.write(CSV_HEADER_GPS);
			gpsDataWriter.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeDataWriters() {
		try {
			accelerometerDataWriter.flush();
			accelerometerDataWriter.close();
			gpsDataWriter.flush();
			gpsDataWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		gpsDataWriter = null;
		accelerometerDataWriter = null;
	}

	/**
	 * Time of the previous accelerometer sample. It starts at 0, so the first sample after
	 * construction always logs a large gap.
	 */
	private long lastDataTimeStamp = 0;

	private int accelIndex = 0;

	/**
	 * Volatile so the timer thread sees the value set by the sensor callback without taking the
	 * lock.
	 */
	private volatile boolean accelOutVectorFull = false;

	/**
	 * Live array, filled slot by slot at accelIndex by onSensorChanged.
	 */
	private final ArrayList<SensorData> accelVector = new ArrayList<SensorData>();
	/**
	 * Snapshot written by the timer task; it is replaced only while the lock is held.
	 */
	private final ArrayList<SensorData> accelVectorOut = new ArrayList<SensorData>();

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			long time = getTime();
			long deltaTime = time - lastDataTimeStamp;
			// Logs any gap longer than 50 ms between consecutive samples.
			if (deltaTime > 50) {
				DebugUtils.debugLog("RawDataLogger:", "No accel for " + deltaTime + " ms");
			}				
			
			accelVector.get(accelIndex).set(time, values);
			accelIndex++;
			
			DebugUtils.assertTrue(accelIndex <= accelVector.size());
			
			// On the 1000th sample the whole array is copied into the snapshot and the index wraps
			// to 0.
			if (accelIndex == accelVector.size()) {
				mutex.lock();
				copyDataArray(accelVectorOut, accelVector);
				accelOutVectorFull = true;
				accelIndex = 0;
				mutex.unlock();
			}
			
			lastDataTimeStamp = time;
		}
	}

	/**
	 * Copies values into the existing objects; after start, both lists hold SENSOR_ARRAY_SIZE
	 * entries.
	 */
	private void copyDataArray(ArrayList<SensorData> copyToArray, ArrayList<SensorData> copyFromArray) {
		for (int index = 0; index < copyFromArray.size(); index++) {
			copyToArray.get(index).copyFrom(copyFromArray.get(index));
		}
	}

	/**
	 * Guards the snapshot, its full flag and the accelerometer writer across the sensor callback,
	 * the timer task, pause and stop.
	 */
	private ReentrantLock mutex = new ReentrantLock();

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
		// not needed.
	}

	@Override
	public void onLocationChanged(Location location) {
		int providerInt;
		// Provider code for the last column: 0 for GPS and 1 for any other provider, as the header
		// states.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			providerInt = 0;
		} else {
			providerInt = 1;
		}

		try {
			// Fix lines go straight to the writer without the lock or a flush. They reach the file
			// when the buffer fills or at close.
			gpsDataWriter.write(getTime() + COMMA + location.getLatitude() + COMMA
					+ location.getLongitude() + COMMA + location.getAltitude() + COMMA
					+ location.getAccuracy() + COMMA + providerInt);
			gpsDataWriter.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// not needed.
	}

	@Override
	public void onProviderEnabled(String provider) {
		// not needed.
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// not needed.
	}

	/**
	 * Clock for every timestamp and gap; it is protected so a subclass can supply its own time.
	 */
	protected long getTime() {
		return System.currentTimeMillis();
	}

	private static final String COMMA = ",";
	private static final int CHAR_BUFFER_SIZE = 100;

	/**
	 * Reusable line builder and char array shared by every batchWrite call, both sized at 100
	 * characters.
	 */
	private final StringBuilder oneLineOfCSVBuilder = new StringBuilder(CHAR_BUFFER_SIZE);

	private char[] charBuffer = new char[CHAR_BUFFER_SIZE];
	
}
