/*
 * Appends timestamped "tag message" lines to a file under the SD card's cardiotrainer/logs folder.
 * The constructor opens a writer whose filename is the given name plus month, day, hour and
 * minute. writeLog reopens a writer named "log" if that failed, then writes and flushes each line,
 * and closeWriter releases the file. I/O errors are printed rather than thrown.
 */
package com.lorbebex.common.android.utils;

import com.lorbebex.common.android.file.FileAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * During testing, when we want to write the current log to a file for collecting debug info
 */
public class DebugLogFileWriter
{
	private static SimpleDateFormat logTimeformatter = new SimpleDateFormat("HHmm-ss"); // e.g. "1812-59"
	private FileWriter debugFileWriter = null;
	private static String DEBUG_FILE_DIR_PATH = FileAccess.SD_CARD_PATH + "/cardiotrainer/logs";

	public DebugLogFileWriter(String name)
	{
		debugFileWriter = createDebugFileWriter(name);
	}

	private FileWriter createDebugFileWriter(String fileName)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("MMMdd-HHmm"); // e.g. "Dec20-1812"

		File subDir = new File(DEBUG_FILE_DIR_PATH);
		if (!subDir.exists())
		{
			subDir.mkdirs();
		}

		try
		{
			// Two writers opened in the same minute with the same name get the same path, e.g.
			// "log-Dec20-1812", and this FileWriter constructor overwrites an existing file rather
			// than appending.
			return new FileWriter(DEBUG_FILE_DIR_PATH + "/" + fileName + "-" + formatter.format(new Date()));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public void writeLog(String tag, String msg)
	{
		if (debugFileWriter == null)
		{
			// If the constructor could not open a file, a "log" file is tried instead; if that
			// also fails, the assertion reports it and this message is dropped.
			debugFileWriter = createDebugFileWriter("log");
			DebugUtils.assertTrue(debugFileWriter != null);
			if (debugFileWriter == null)
			{
				return;
			}
		}

		try
		{
			debugFileWriter.write(getTimeStampedMessage(tag, msg));
			// Flushing after each line keeps the file current even if closeWriter is never
			// reached.
			debugFileWriter.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static String getTimeStampedMessage(String tag, String message)
	{
		long now = System.currentTimeMillis();
		String nowString = logTimeformatter.format(now);
		// The milliseconds are appended without zero padding, e.g. 7 ms after 18:12:59 gives
		// "1812-59-7" rather than "1812-59-007".
		nowString += "-" + Long.toString(now % 1000);
		return nowString + " " + tag + " " + message + "\n";
	}

	public void closeWriter()
	{
		try
		{
			if (debugFileWriter != null)
			{
				debugFileWriter.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
