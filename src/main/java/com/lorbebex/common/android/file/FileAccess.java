package com.lorbebex.common.android.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Access files from within a package and from SD card as well.
 */
public class FileAccess {
	
	/**
	 * Read once when the class loads and never refreshed.
	 */
	public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Opens the file @param filename for reading.  If the file is not found on internal
	 * storage or SD card, returns null.
	 * @param context A Context, e.g.getActivity()
	 * @param filename Relative path/filename <b>within this package</b>
	 * @return {@link FileInputStream} for reading in the file contents.  Or null, if the
	 * 		file is not found.
	 */
	public static FileInputStream openForReadingFromPackageOrSdCard(Context context, String filename) {
		FileInputStream is = null;

		try {
			// Internal storage goes through openFileInput, which accepts only plain names without
			// path separators.
			if (doesPathReferenceSdCard(filename)) {
				is = new FileInputStream(filename);
			}
			else {
				is = context.openFileInput(filename);
			}
		}
		catch (FileNotFoundException e) {
			// A missing file yields null
		}

		return is;
	}

	/**
	 * Open a file for writing on internal or external storage, depending on whether
	 * the path references the SD card.
	 * @param context Context, e.g.getActivity()
	 * @param filename Relative path/filename where you want the contents stored.
	 * @return {@link FileOutputStream} for writing to the file.  Or null, if the file
	 * 		cannot be written.
	 */
	public static FileOutputStream openForWritingToPackageOrSdCard(Context context, String filename, boolean appendToFile) { 
		FileOutputStream os = null;
		try
		{
			if (doesPathReferenceSdCard(filename)) {
				// Parent directories must exist before FileOutputStream can create the file.
				maybeCreateCompleteFilePathOnSdCard(filename);
				os = new FileOutputStream(filename, appendToFile); 
			}
			else {
				// Internal files are always private to the app. Append mode is added by
				// getOpenMode.
				os = context.openFileOutput(filename, getOpenMode(appendToFile));
			}
		} 
		catch (FileNotFoundException e) {
			// A file that cannot be opened yields null.
			e.printStackTrace(); 
		}

		return os;
	}

	public static boolean renameFile(Context context, File file, String newName) {
		File outputFile;
		if (doesPathReferenceSdCard(newName)) {
			FileAccess.maybeCreateCompleteFilePathOnSdCard(newName);
			outputFile = new File(newName);
		}
		else {
			// getFileStreamPath resolves the name in the same directory openFileOutput writes to.
			outputFile = context.getFileStreamPath(newName);
		}
		// renameTo reports failure by returning false, never by throwing.
		return file.renameTo(outputFile);
	}

	/**
	 * Returns a File object that points to a file that's in the package data area, or one that's
	 * on SD card, depending on the value of @param filename.
	 */
	public static File getFileInPackageOrOnSdCard(Context context, String filename) {
		File file;
		if (doesPathReferenceSdCard(filename)) {
			FileAccess.maybeCreateCompleteFilePathOnSdCard(filename);
			file = new File(filename);
		}
		else {
			file = context.getFileStreamPath(filename);
		}
		return file;
	}

	private static int getOpenMode(boolean appendToFile) {
		int openMode = Context.MODE_PRIVATE;

		if (appendToFile) {
			// MODE_APPEND is combined with MODE_PRIVATE; without it the file is truncated.
			openMode |= Context.MODE_APPEND;
		}

		return openMode;
	}

	/**
	 * Creates each of the missing directories in the path leading up to the filename.
	 */
	public static boolean maybeCreateCompleteFilePathOnSdCard(String filename) {
		String fullDirectoryPath = getFullDirectoryPath(filename);
		File completeDirectoryFilePath = new File(fullDirectoryPath);
		// mkdirs returns false when the directories already exist, so false does not always mean
		// failure.
		return completeDirectoryFilePath.mkdirs();
	}

	private static String getFullDirectoryPath(String filename) {
		String fullDirectoryPath;

		// filename must contain a separator: lastIndexOf gives -1 otherwise, and substring(0, -1)
		// throws. "/sdcard/app/x.dat" gives "/sdcard/app".
		int indexOflastFileSeparator = filename.lastIndexOf(File.separatorChar);
		fullDirectoryPath  = filename.substring(0, indexOflastFileSeparator);
		return fullDirectoryPath;
	}

	/**
	 * Returns the size of the requested file in bytes.  Or -1, if the file does
	 * not exist.
	 * @param filename Relative path/filename <b>within this package</b>
	 * @return Size of the file, -1 if the file does not exist.
	 */
	public static long getFileSize(Context context, String filename) {
		File file;
		if (doesPathReferenceSdCard(filename)) {
			file = new File(filename);
		} else {
			// Relative names are resolved against the app's files directory.
			file = new File(context.getFilesDir(), filename);
		}
		return getFileSize(file);
	}

	/**
	 * Returns the size of the requested file in bytes.  Or -1, if the file does
	 * not exist.
	 * @return Size of the file, -1 if the file does not exist or if it is not a file.
	 */
	public static long getFileSize(File file) {
		// Directories report -1, the same as missing files.
		return file.exists() && file.isFile() ? file.length() : -1;
	}

	/**
	 * Delete filename from either internal or external storage.
	 * @param filename Relative path/filename <b>within this package</b>
	 * @return Whether the delete succeeded
	 */
	public static boolean deleteFileFromPackageOrSdCard(Context context, String filename) {
		boolean success;
		if (doesPathReferenceSdCard(filename)) {
			File file = new File(filename);

			success = FileUtils.safeDeleteFile(file);
		}
		else {

			success = context.deleteFile(filename);
		}

		return success;
	}

	/**
	 * Returns true iff the path of @param file references the SD card.
	 */
	public static boolean doesFileReferenceSdCard(File file) {
		return doesPathReferenceSdCard(file.getAbsolutePath());
	}

	/**
	 * Returns true iff the path of @param fileName references the SD card.
	 */
	public static boolean doesPathReferenceSdCard(String fileName) {
		// Relative names never match, so they are treated as internal storage.
		return fileName.toLowerCase().startsWith(SD_CARD_PATH.toLowerCase());
	}

	/**
	 * Returns true iff the path of @param file references the internal package
	 * storage.
	 */
	public static boolean doesFileReferenceInternalStorage(Context context, File file) {
		return doesPathReferenceInternalStorage(context, file.getAbsolutePath());
	}

	/**
	 * Returns true iff @param path references the internal package
	 * storage.
	 */
	public static boolean doesPathReferenceInternalStorage(Context context, String path) {
		String internalPath = context.getFilesDir().getAbsolutePath();
		return path.toLowerCase().startsWith(internalPath.toLowerCase());
	}

	/**
	 * Returns true iff the SD card is mounted
	 */
	public static boolean isSdCardPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableBytesOnSdCard() {
		return getAvailableBytesForPath(SD_CARD_PATH);
	}

	public static long getAvailableBytesForPath(String path) {
		long availableBytes = -1;

		File pathAsFile = new File(path);

		// StatFs needs a directory, so a file path is replaced by its parent.
		if (!pathAsFile.isDirectory()) {
			pathAsFile = pathAsFile.getParentFile();
		}

		if (pathAsFile.exists()) {
			path = pathAsFile.getAbsolutePath();

			// The SD card is only queried while mounted; otherwise, or if the path is missing, -1
			// is returned.
			if (!doesPathReferenceSdCard(path) || isSdCardPresent()) {

				StatFs stat = new StatFs(path);
				// Both factors are cast to long before multiplying. 1,000,000 blocks of 4096 bytes
				// is 4,096,000,000, which would overflow an int.
				availableBytes = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
			}
		}

		return availableBytes;
	}

	public static String getFilenameWithoutPath(String filenameWithPath) {
		File file = new File(filenameWithPath);

		// Only the last path segment is kept; "a/b/c.txt" gives "c.txt".
		return file.getName();
	}
}
