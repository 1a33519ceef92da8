/*
 * Writes every logged exercise track to a CSV file, one quoted row per track after a fixed header.
 * It opens the target through FileAccess, wraps it in a buffered PrintWriter, reads tracks by
 * index from the cached ExerciseHistoryManager and fills ROW_TEMPLATE for each. Write errors are
 * detected only at the end through checkError, and the writer is closed whether or not the export
 * succeeds.
 */
package com.lorbebex.noom.export;

import android.content.Context;

import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManager;
import com.solveren.android.exerciselogging.exercise.ExerciseHistoryManagerCache;
import com.solveren.android.exerciselogging.exercise.ExerciseInfo;
import com.solveren.android.exerciselogging.exercise.ExerciseNotFoundException;
import com.solveren.android.exerciselogging.exercise.ExerciseStrings;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.TimeUtils;
import com.lorbebex.common.android.file.FileAccess;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExerciseExporter {

    private static final String HEADER = "Type,Date,Start Time,End Time,Time Spent Exercising,Distance (m),Calories Burned";
    /**
     * Each field is wrapped in double quotes so values with grouping commas, such as 1,234.50,
     * stay in one column; the fifth field joins hours and minutes with a colon.
     */
    private static final String ROW_TEMPLATE = "\"%s\",\"%s\",\"%s\",\"%s\",\"%s:%s\",\"%s\",\"%s\"";

    public static void exportExercisesToCsv(Context context, String exerciseFile) throws IOException, ExerciseNotFoundException {
        FileOutputStream outputStream = FileAccess.openForWritingToPackageOrSdCard(context, exerciseFile, false);
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
        PrintWriter writer = new PrintWriter(bufferedWriter);
        try {

        writer.println(HEADER);

        // No locale is passed, so the grouping and decimal separators follow the device default,
        // unlike the date formats below.
        NumberFormat numberFormat = new DecimalFormat("#,##0.00");
        // Pads to at least two digits, so 5 becomes 05, while 123 keeps all three digits.
        NumberFormat minutesSecondsFormat = new DecimalFormat("#00");
        DateFormat mediumDateFormat = new SimpleDateFormat("yyyy-MM-dd", StringUtils.SERVER_LOCALE);
        DateFormat mediumTimeFormat = new SimpleDateFormat("HH:mm:ss", StringUtils.SERVER_LOCALE);

        ExerciseHistoryManager exerciseHistoryManager = ExerciseHistoryManagerCache.getCachedExerciseHistoryManager(context);
        int numberOfExercises = exerciseHistoryManager.getNumberOfTracks();

        // Tracks are read by position from 0 to getNumberOfTracks() - 1; with no tracks only the
        // header is written.
        for (int i = 0; i < numberOfExercises; i++) {
            ExerciseInfo exerciseInfo = exerciseHistoryManager.getExerciseInfo(i);

            long timeSpentExercising = exerciseInfo.timeSpentExercising;

            // Time spent is written as hours:minutes.
            String minutes = minutesSecondsFormat.format((timeSpentExercising % TimeUtils.ONE_HOUR_IN_MILLISECS) / TimeUtils.ONE_MINUTE_IN_MILLISECS);
            // Seconds are dropped by integer division: if the constants are 3,600,000 and 60,000,
            // a value of 5,430,000 gives hours 01 and minutes 30, so the leftover 30,000 is lost.
            String hours = minutesSecondsFormat.format(timeSpentExercising / TimeUtils.ONE_HOUR_IN_MILLISECS);

            String row = String.format(ROW_TEMPLATE,
                    context.getString(ExerciseStrings.get(exerciseInfo.getExerciseType()).name),
                    mediumDateFormat.format(new Date(exerciseInfo.getStartTime())),
                    mediumTimeFormat.format(new Date(exerciseInfo.getStartTime())),
                    mediumTimeFormat.format(new Date(exerciseInfo.endTime)),
                    hours,
                    minutes,
                    numberFormat.format(exerciseInfo.getDistance()),
                    numberFormat.format(exerciseInfo.getCalories()));

            writer.println(row);
        }

        // PrintWriter swallows IOExceptions, so the buffer is flushed first and checkError reports
        // whether any earlier write or this flush failed; any partly written file stays on disk.
        writer.flush();
        if (writer.checkError()) {
            throw new IOException("Failed to write " + exerciseFile);
        }
        } finally {
            writer.close();
        }
    }

}
