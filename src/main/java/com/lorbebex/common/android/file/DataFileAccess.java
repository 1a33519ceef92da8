package com.lorbebex.common.android.file;

import android.content.Context;

import com.google.protobuf.GeneratedMessageLite;
import com.lorbebex.common.android.utils.DebugUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Use this class to access data files in the app package or in an SD card directory.
 */
public class DataFileAccess 
{
	private Context appContext;

	/**
	 * When this is passed in as non-null, it will be treated as an absolute directory
	 * on the SD card.  All files will be read/written here instead of in this app's
	 * data package.
	 */
	private String sdcardPathOverride;

	/**
	 * @param appContext The {@link Context} for the app you want to read/write to
	 */
	public DataFileAccess(Context appContext, String sdcardPathOverride) {
		this.appContext = appContext;
		this.sdcardPathOverride = sdcardPathOverride;
	}

	/**
	 * Returns the directory that has been set aside for writing data files
	 */
	public File getDataFilesDir() {
		// The override is used as given, with no check that it exists or is a directory.
		if (sdcardPathOverride != null) {
			return new File(sdcardPathOverride);
		}
		return appContext.getFilesDir();
	}

	/**
	 * Open a file for writing on internal or external storage, depending on whether
	 * the full path references the SD card.
	 * @param filename Relative path/filename where you want the contents stored.
	 * @return {@link FileOutputStream} for writing to the file.  Or null, if the file
	 * 		cannot be written.
	 */
	public FileOutputStream openForWriting(String filename, boolean appendToFile) {
		// getBaseDir is joined to filename with no separator, so an override must end with one.
		// With "/sdcard/app/" and "a.dat" the result is "/sdcard/app/a.dat"; without the slash it
		// is "/sdcard/appa.dat".
		return FileAccess.openForWritingToPackageOrSdCard(appContext, getBaseDir() + filename, appendToFile);
	}

	/**
	 * Deletes all files with names that end with .tmp
	 */
	public void deleteTempFiles() {
		File baseDirFile = getDataFilesDir();
		// A missing directory, or a path that is not a directory, deletes nothing.
		if (baseDirFile != null && baseDirFile.isDirectory() && baseDirFile.exists()) {
			File[] fileList = baseDirFile.listFiles();
			if (fileList != null) {
				for (File file : fileList) {
					// Only regular files directly inside the directory are removed; subdirectories
					// are not searched.
					if (file.isFile() && file.getName().endsWith(".tmp")) {
						FileUtils.safeDeleteFile(file);
					}
				}
			}
		}
	}

	/**
	 * Writes a {@link GeneratedMessageLite} to a temporary file and then renames it, so that when
	 * 		the file exists, it contains a complete representation of the message.
	 * 
	 * @param protoBufferData The {@link GeneratedMessageLite} to be written to a file.
	 * @param filename The file name to write to.
	 */
	public boolean writeProtoBufferToFileSafely(GeneratedMessageLite protoBufferData,
												String filename) {
		boolean success = false;

		String fullFilename = getBaseDir() + filename;

		// Interrupted writes leave this ".tmp" file behind, which is what deleteTempFiles removes.
		File tempFile = FileAccess.getFileInPackageOrOnSdCard(appContext, fullFilename + ".tmp");

		// The && means the rename is only tried after a complete write, so the target never holds
		// a partial message.
		if (writeProtoToFile(protoBufferData, tempFile) &&
				FileAccess.renameFile(appContext, tempFile, fullFilename)) {
			success = true;
			DebugUtils.debugLog("OngoingExerciseSaver", "saveTrackToFile success.");
		} else {
			DebugUtils.debugLog("OngoingExerciseSaver", "saveTrackToFile failed.");
		}

		return success;
	}

	/**
	 * Writes out the ProtoBuffer object pbuf to the given file.
	 */
	private boolean writeProtoToFile(GeneratedMessageLite pbuf, File fileName) {
		boolean bOk = true;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			pbuf.writeTo(fos);
			fos.close();
			fos = null;
		} catch (IOException e) {
			bOk = false;
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bOk;
	}

	/**
	 * Writes the string that is passed in to filename as UTF-16 characters. 
	 * @param data
	 * @param filename
	 */
	public void writeStringToFile(String data, String filename) {
		DataOutputStream dos = null;
		try {
			FileOutputStream fos = openForWriting(filename, false);
			if (fos == null) {
				throw new IOException("Cannot open " + filename + " for writing.");
			}
			dos = new DataOutputStream(fos);
			// writeChars writes each char as two bytes, high byte first, with no byte-order mark;
			// "Hi" becomes 4 bytes.
			dos.writeChars(data);
		}
		catch (IOException e) {
			DebugUtils.debugLogException("Error saving string to file.", e);
			DebugUtils.assertError();
		}
		finally { 
			// Closing also closes the underlying FileOutputStream.
			if (dos != null) {
				try {
					dos.close();
				}
				catch (Exception e) {
					DebugUtils.debugLogException("Error saving string to file.", e);
					DebugUtils.assertError();
				}
			}
		}
	}

	/**
	 * Opens the file @param filename for reading.  If the file is not found on internal
	 * storage or SD card, returns null.
	 * @param filename Relative path/filename to the data <b>within this package</b>
	 * @return {@link FileInputStream} for reading in the file contents.  Or null, if the
	 * 		file is not found.
	 */
	public FileInputStream openForReading(String filename) {
		return FileAccess.openForReadingFromPackageOrSdCard(appContext, getBaseDir() + filename);
	}

	/**
	 * Delete filename from either internal or external storage.
	 * @param filename Relative path/filename to the data <b>within this package</b>
	 * @return Whether the delete succeeded
	 */
	public boolean deleteFile(String filename) {
		return FileAccess.deleteFileFromPackageOrSdCard(appContext, getBaseDir() + filename);
	}

	/**
	 * Returns the size of the requested file in bytes.  Or -1, if the file does
	 * not exist.
	 * @param filename relative path/filename to the data <b>within this package</b>
	 * @return Size of the file, -1 if the file does not exist.
	 */
	public long getFileSize(String filename) {
		return FileAccess.getFileSize(appContext, getBaseDir() + filename);
	}

	/**
	 * @return Base directory that should be assumed when opening files.
	 */
	protected String getBaseDir()
	{
		// With no override the name stays relative, so it goes to internal package storage.
		return (sdcardPathOverride == null ? "" : sdcardPathOverride);
	}
}
