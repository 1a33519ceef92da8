/*
 * Appends text lines to a file named with a timestamp, in an activitymonitor-rawdata folder under
 * the storage path. start, which create calls, opens an appending writer and writes an empty
 * header line. writeLine adds a line and flushes it, and stop closes the writer under the lock and
 * sets it to null. After stop, or when opening failed, writes are skipped because the writer is
 * null. pause and resume only change the state field, which writeLine does not check.
 */
package com.lorbebex.activitymonitor;

import android.content.Context;

import com.lorbebex.common.android.file.FileAccess;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class FileLogger {
	private SimpleDateFormat _formatter;
	private long _startTimeStamp;
	private static final String ACTIVITYMONITOR_RAWDATA = "activitymonitor-rawdata";
	private static final String DATA_FILE_BASE = FileAccess.SD_CARD_PATH
			+ "/activitymonitor-rawdata/activity-rawdata-";

	private BufferedWriter activityMonitorDataWriter = null;

	private ReentrantLock _mutex = new ReentrantLock();

	private static final int WRITER_BUFFER_SIZE = 1000;

	private State state;
	private enum State {
		STOPPED,
		PAUSED,
		RUNNING;
	}

	protected FileLogger() {
		state = State.STOPPED;
	}

	public static FileLogger create() {
		FileLogger rawDataLogger = new FileLogger();
		rawDataLogger.start();
		return rawDataLogger;
	}
	
	public void start() {
		state = State.RUNNING;
		
		Date dateTime = new Date();
		_startTimeStamp = dateTime.getTime();
		_formatter = new SimpleDateFormat("MMMdd-HHmm-ss-SSS");
		
		// Example: a start at 14:05:09.123 on 3 March, in an English locale, gives a prefix ending
		// in activity-rawdata-Mar03-1405-09-123-, so the file name ends in that prefix followed by
		// stepcounter.
		String prefix = DATA_FILE_BASE + _formatter.format(dateTime) + "-";
		activityMonitorDataWriter = createDataWriter(prefix + "stepcounter");

		writeFileHeader();
	}
	
	private BufferedWriter createDataWriter(String fileName) {
		BufferedWriter writer = null;

		File directory = new File(FileAccess.SD_CARD_PATH,
				ACTIVITYMONITOR_RAWDATA);

		if (!directory.exists())
			directory.mkdirs();

		try {
			// The true flag opens the file in append mode. If opening fails, the exception is
			// printed and null is returned, which disables all later writes.
			writer = new BufferedWriter(new FileWriter(fileName,true),
					WRITER_BUFFER_SIZE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return writer;
	}

	public void resume(Context context) {
		state = State.RUNNING;
	}

	public void pause(Context context) {
		state = State.PAUSED;
	}
	
	public void stop(Context context) {
		if (this.state == State.RUNNING)
			pause(context);
		
		state = State.STOPPED;
		
		_mutex.lock();
		closeDataWriters();
		_mutex.unlock();
	}	

	protected void writeFileHeader() {
		try
		{	
			if (activityMonitorDataWriter != null)
				activityMonitorDataWriter.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void writeLine(String line) {
		try
		{
			if (activityMonitorDataWriter != null) {
				activityMonitorDataWriter.write(line);
				activityMonitorDataWriter.newLine();

				// Flushing after each line puts it in the file right away, even if stop is never
				// called.
				activityMonitorDataWriter.flush();	
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeDataWriters() {
		try
		{
			if (activityMonitorDataWriter != null) {
				activityMonitorDataWriter.flush();
				activityMonitorDataWriter.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		activityMonitorDataWriter = null;
	}



	protected long getTime() {
		return System.currentTimeMillis();
	}

	public long getStartTimeStamp() {
		return _startTimeStamp;
	}

}
