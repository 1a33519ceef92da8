package com.lorbebex.common.android.file;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class FileUtils {
    private static final int BUFFER_SIZE = 8192;
    private static final String TEMP_FILE_PREFIX = "tmp";

    public static InputStream bufferStream(InputStream inputStream) {
        return inputStream instanceof BufferedInputStream ? inputStream : new BufferedInputStream(inputStream, BUFFER_SIZE);
    }

    public static void copy(File source, File destination) throws IOException {
        InputStream inputStream = new FileInputStream(source);
        try {
            copyStreamToFile(inputStream, destination);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Writes the stream to the file, replacing its content. The stream is not closed.
     */
    public static void copyStreamToFile(InputStream inputStream, File destination) throws IOException {
        OutputStream outputStream = new FileOutputStream(destination);
        try {
            copyStream(inputStream, outputStream);
        } finally {
            outputStream.close();
        }
    }

    /**
     * Copies the file into the stream; the stream is closed afterwards only when closeStream is
     * set.
     */
    public static void copyFileToStream(File source, OutputStream outputStream, boolean closeStream) throws IOException {
        InputStream inputStream = new FileInputStream(source);
        try {
            copyStream(inputStream, outputStream);
        } finally {
            inputStream.close();
            if (closeStream) {
                outputStream.close();
            }
        }
    }

    /**
     * Writes size bytes from the channel to the file and gives the file the modification time
     * (when it is not negative). The channel is not closed.
     */
    public static void copyChannelToFile(ReadableByteChannel channel, File destination, long size,
                                         long lastModifiedTime) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(destination);
        try {
            FileChannel fileChannel = outputStream.getChannel();
            long position = 0;
            while (position < size) {
                long transferred = fileChannel.transferFrom(channel, position, size - position);
                if (transferred <= 0) {
                    break;
                }
                position += transferred;
            }
        } finally {
            outputStream.close();
        }
        if (lastModifiedTime >= 0) {
            destination.setLastModified(lastModifiedTime);
        }
    }

    /**
     * Copies the stream into a new file in the app's cache folder and closes the stream.
     */
    public static File copyStreamToTempFile(Context context, InputStream inputStream) throws IOException {
        File tempFile = File.createTempFile(TEMP_FILE_PREFIX, null, context.getCacheDir());
        try {
            copyStreamToFile(inputStream, tempFile);
        } finally {
            inputStream.close();
        }
        return tempFile;
    }

    /**
     * Renames the file; where that fails (another file system) it copies the file and deletes
     * the source. An existing destination is replaced.
     */
    public static void moveFile(Context context, File source, File destination) {
        deleteFileIfItExists(destination);
        if (source.renameTo(destination)) {
            return;
        }
        try {
            copy(source, destination);
        } catch (IOException e) {
            deleteFileIfItExists(destination);
            throw new RuntimeException("Could not move " + source + " to " + destination, e);
        }
        safeDeleteFile(source);
    }

    /**
     * Deletes the file, catching any failure; answers whether it was deleted.
     */
    public static boolean safeDeleteFile(File file) {
        try {
            return file != null && file.delete();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Answers whether the file is gone afterwards; a null or missing file counts as deleted.
     */
    public static boolean deleteFileIfItExists(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        return safeDeleteFile(file);
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    safeDeleteFile(child);
                }
            }
        }
        return safeDeleteFile(directory);
    }

    public static boolean doesDirectoryExists(File directory) {
        return directory != null && directory.exists() && directory.isDirectory();
    }

    public static boolean isDirectoryEmpty(File directory) {
        String[] names = directory.list();
        return names == null || names.length == 0;
    }

    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        outputStream.flush();
    }
}
