/*
 * Locates, lists and deletes the on-disk files of preloaded databases, matching files by the
 * database name parsed from each filename. The folder comes from the definition's storage type,
 * and findDatabaseFile narrows findDatabaseFiles to at most one result, throwing when several
 * files match. The two conversion methods swap each split type's enum name with its lowercase
 * form. When allowResourceFilenames is set, this lets lowercase resource-style names be parsed the
 * same way as stored filenames.
 */
package com.solveren.wlc.databases;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.solveren.common.utils.StringUtils;
import com.lorbebex.common.android.file.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class DatabaseFileUtils {

    public static File getStorageLocation(Context appContext, PreloadedDatabaseDefinition<?> definition) {
        File storageLocation;
        // INTERNAL maps to the app's private files directory and EXTERNAL to the folder from
        // AndroidDatabaseLocations. Any other storage type throws rather than returning null,
        // although callers still check for a null result.
        switch(definition.storageType) {
            case INTERNAL:
                storageLocation = appContext.getFilesDir();
                break;
            case EXTERNAL:
                storageLocation = AndroidDatabaseLocations.getDatabaseFolder(appContext);
                break;
            default:
                throw new UnsupportedOperationException("Storage type not supported: " + definition.storageType);
        }
        return storageLocation;
    }

    public static File findDatabaseFile(final String databaseName, File searchFolder, boolean allowResourceFilenames) {
        File foundFile = null;

        File[] searchResults = findDatabaseFiles(databaseName, searchFolder, allowResourceFilenames);
        // Zero matches yield null rather than an exception, and two or more matches throw, so
        // callers never silently pick one of several copies.
        if (searchResults != null && searchResults.length != 0) {
            if (searchResults.length > 1) {
                throw new MoreThanOneDatabaseFoundException(searchResults);
            }
            foundFile = searchResults[0];
        }

        return foundFile;
    }

    public static File[] findDatabaseFiles(final String databaseName, File searchFolder, final boolean allowResourceFilenames) {
        File[] searchResults = searchFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (allowResourceFilenames) {
                    filename = convertToFilenameFromResourceName(filename);
                }
                // Files whose names do not parse as database metadata, such as unrelated files in
                // the folder, are skipped instead of throwing.
                if (!PreloadedDatabaseMetaData.isFilenameParseable(filename)) {
                    return false;
                } else {
                    // The match is an exact, case-sensitive comparison of the parsed name alone,
                    // ignoring version, language and split type, so every version of the same
                    // database matches.
                    return PreloadedDatabaseMetaData.getInstance(filename).getName().equals(databaseName);
                }
            }
        });
        // listFiles returns null when the folder does not exist, is not a directory or cannot be
        // read; an empty array lets callers test the length without a null check.
        if (searchResults == null) {
            searchResults = new File[0];
        }

        return searchResults;
    }

    public static class MoreThanOneDatabaseFoundException extends IllegalArgumentException {
        public MoreThanOneDatabaseFoundException(File[] foundFiles) {
            super(getMessage(foundFiles));
        }

        /**
         * Builds the message from the bare file names, each followed by a comma and a space.
         */
        private static String getMessage(File[] foundFiles) {
            StringBuilder names = new StringBuilder();
            for (File file : foundFiles) {
                names.append(file.getName());
                names.append(", ");
            }
            return "Multiple existing file matches resource pattern: " + names.toString();
        }
    }

    public static void removeOldDatabaseFilesByName(Context appContext, List<String> databasesFilenames) {
        try {
            // Each filename is deleted from both the internal files directory and the database
            // folder, since the file may sit in either one depending on storage type.
            File[] basePaths = new File[] {
                appContext.getFilesDir(),
                AndroidDatabaseLocations.getDatabaseFolder(appContext)
            };

            for (String databaseFilename : databasesFilenames) {
                for (File basePath : basePaths) {
                    File pathToDelete = new File(basePath, databaseFilename);
                    FileUtils.deleteFileIfItExists(pathToDelete);
                }
            }
        } catch (Throwable e) {
            // Any failure, including a problem resolving the folders, is logged and swallowed, so
            // a failed cleanup never reaches the caller; files after the failing one are left in
            // place.
            Crashlytics.logException(e);
        }
    }


    public static void deleteExistingDatabaseFiles(File storageLocation, String databaseName) {
        // Matching uses stored filenames only, with no resource-name conversion, and removes every
        // version of this database name.
        File[] existingDatabaseFiles = findDatabaseFiles(databaseName, storageLocation, false);
        if (existingDatabaseFiles != null && existingDatabaseFiles.length > 0) {
            for (File existingDatabaseFile : existingDatabaseFiles) {
                FileUtils.safeDeleteFile(existingDatabaseFile);
            }
        }
    }

    public static String convertToResourceNameFromFilename(String filename) {
        String result = filename;
        for (PreloadedDatabaseMetaData.SplitType splitType : PreloadedDatabaseMetaData.SplitType.values()) {
            // Each constant name is replaced wherever it appears as a substring; with a split type
            // named FULL, a name containing FULL gets full in its place. Lowercasing uses the
            // fixed StringUtils.SERVER_LOCALE rather than the device locale, so the result does
            // not vary with the user's language.
            result = result.replace(splitType.name(), splitType.name().toLowerCase(StringUtils.SERVER_LOCALE));
        }
        return result;
    }

    public static String convertToFilenameFromResourceName(String resourceName) {
        String result = resourceName;
        for (PreloadedDatabaseMetaData.SplitType splitType : PreloadedDatabaseMetaData.SplitType.values()) {
            // Reverses the method above, turning each lowercase split type name back into the enum
            // constant name so PreloadedDatabaseMetaData can parse it.
            result = result.replace(splitType.name().toLowerCase(StringUtils.SERVER_LOCALE), splitType.name());
        }
        return result;
    }
}
