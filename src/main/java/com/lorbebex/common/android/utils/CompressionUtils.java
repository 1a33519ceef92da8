package com.lorbebex.common.android.utils;

import com.solveren.common.crashlogging.CrashLogger;
import com.lorbebex.common.android.file.FileAccess;
import com.lorbebex.common.android.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.tukaani.xz.XZInputStream;

public class CompressionUtils
{
	/** Includes all the compression formats used by this class */
	public static enum CompressionType
	{
		ZIP(".zip"), XZ(".xz");

		private String extension;

		private CompressionType(String extension)
		{
			this.extension = extension;
		}

		public String getExtension()
		{
			return extension;
		}
	}

	public static enum OperationResult
	{
		SUCCESS, COMPRESSION_TYPE_NOT_SUPPORTED, NOT_ENOUGH_SPACE, ENTRY_NOT_FOUND, FATAL_ERROR
	}

	/**
	 * XZInputStream takes this limit in KiB, so 32 * 1024 allows 32 MiB; a stream needing more
	 * fails with an IOException.
	 */
	private static final int XZ_MAXIMUM_RAM_USAGE = 32 * 1024; // defines amount of memory to use while uncompressing

	/** Returns the compression format used for a file determined by its name */
	public static CompressionType getCompressTypeForFile(String filename)
	{
		for (CompressionType compressionType : CompressionType.values())
		{
			if (filename.endsWith(compressionType.getExtension()))
			{
				return compressionType;
			}
		}
		return null;
	}

	/** Unpacks content from a compressed input stream to the given file according to the given entry filename and compression format */
	public static OperationResult unpackCompressedEntry(String inputFilename, InputStream sourceInputStream, File destinationFile, String filenameToExtract)
			throws IOException
	{
		CompressionType compressionType = CompressionUtils.getCompressTypeForFile(inputFilename);
		OperationResult result = null;
		if (compressionType == CompressionType.ZIP)
		{
			result = CompressionUtils.unpackZipEntry(sourceInputStream, destinationFile, filenameToExtract);
		}
		else if (compressionType == CompressionType.XZ)
		{
			result = CompressionUtils.unpackXzStream(sourceInputStream, destinationFile);
		}
		else
		{
			result = OperationResult.COMPRESSION_TYPE_NOT_SUPPORTED;
		}
		return result;
	}

	public static OperationResult unpackZipEntry(InputStream sourceInputStream, File destinationFile, String filename) throws IOException
	{
		// Free space is measured once, before any entry is read.
		long availableSpaceInBytes = FileAccess.getAvailableBytesForPath(destinationFile.getAbsolutePath());

		BufferedInputStream buffer = new BufferedInputStream(sourceInputStream);
		ZipInputStream zip = new ZipInputStream(buffer);
		boolean entryFound = false;

		ZipEntry entry;
		// The loop keeps reading after a match, so every entry with this name is copied to the
		// destination.
		while ((entry = zip.getNextEntry()) != null)
		{
			if (entry.getName().equals(filename))
			{
				entryFound = true;
				// getSize() is -1 when the entry header does not record the size (it follows the
				// data); the space check below then passes and the entry is copied to its end.
				long spaceRequired = entry.getSize();
				if (availableSpaceInBytes < spaceRequired)
				{
					zip.close();
					return OperationResult.NOT_ENOUGH_SPACE;
				}
				// The channel reads only the current entry's data and is left open so the zip
				// stream can move on.
				ReadableByteChannel bufferedChannel = Channels.newChannel(new BufferedInputStream(zip));
				try
				{
					FileUtils.copyChannelToFile(bufferedChannel, destinationFile, spaceRequired < 0 ? Long.MAX_VALUE : spaceRequired, entry.getTime());
				}
				catch (IOException exception)
				{
					zip.close();
					throw exception;
				}
			}
			zip.closeEntry();
		}
		zip.close();
		buffer.close();
		return (!entryFound) ? OperationResult.ENTRY_NOT_FOUND : OperationResult.SUCCESS;
	}

	public static OperationResult unpackXzStream(InputStream sourceInputStream, File destinationFile) throws IOException
	{
		InputStream bufferStream = FileUtils.bufferStream(sourceInputStream);
		// Always SUCCESS on return; any failure surfaces as an IOException, and no free-space
		// check is made.
		try
		{
			XZInputStream decompressStream = new XZInputStream(bufferStream, XZ_MAXIMUM_RAM_USAGE);
			try
			{
				FileUtils.copyStreamToFile(decompressStream, destinationFile);
			}
			finally
			{
				decompressStream.close();
			}
		}
		finally
		{
			bufferStream.close();
		}
		return OperationResult.SUCCESS;
	}

	/**
	 * Creates a zip file in the destination location containing the files in filesToArchive, using the filename of the list of files.
	 * 
	 * @return OperationResult - SUCCESS if the zip file was created, FATAL_ERROR otherwise.
	 */
	public static OperationResult createZipArchive(List<File> filesToArchive, File destinationFile)
	{
		// Files with the same base name from different folders give duplicate entry names, which
		// ZipOutputStream rejects, and the result is then FATAL_ERROR.
		Map<File, String> filenamesMap = new HashMap<File, String>(filesToArchive.size()); 
		for (File file : filesToArchive)
		{
			filenamesMap.put(file, file.getName());
		}
		return createZipArchive(filenamesMap, destinationFile);
	}

	/**
	 * Creates a zip file in the destination location containing the files in filesToArchive, using the filename of the map as the filename of the files in the zip.
	 * 
	 * @return OperationResult - SUCCESS if the zip file was created, FATAL_ERROR otherwise.
	 */
	public static OperationResult createZipArchive(Map<File, String> filesToArchive, File destinationFile)
	{
		// Any exception, runtime ones included, is logged and mapped to FATAL_ERROR; a partly
		// written destination file may remain.
		try
		{
			createZipArchiveImpl(filesToArchive, destinationFile);
		}
		catch (Exception exception)
		{
			CrashLogger.logException(exception);
			return OperationResult.FATAL_ERROR;
		}
		return OperationResult.SUCCESS;
	}

	private static void createZipArchiveImpl(Map<File, String> filesToArchive, File destinationFile) throws IOException
	{
		FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
		BufferedOutputStream buffer = new BufferedOutputStream(fileOutputStream);
		ZipOutputStream zipStream = new ZipOutputStream(buffer);
		// DEFLATED entries need no size or CRC set up front, unlike STORED.
		zipStream.setMethod(ZipOutputStream.DEFLATED);
		try
		{
			for (Map.Entry<File, String> toArchiveEntry : filesToArchive.entrySet())
			{
				ZipEntry archiveEntry = new ZipEntry(toArchiveEntry.getValue());
				zipStream.putNextEntry(archiveEntry);
				FileUtils.copyFileToStream(toArchiveEntry.getKey(), zipStream, false);
				zipStream.closeEntry();
			}
			zipStream.finish();
		}
		finally
		{
			// Closing the zip stream also closes the buffer and the file stream beneath it.
			zipStream.close();
		}
	}
}
