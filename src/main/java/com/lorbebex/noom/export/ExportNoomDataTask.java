/*
 * Runs the data export as an asynchronous task: beforehand it shows a wait dialog and creates the
 * export folder, in the background it writes each export type the user has enabled into that
 * folder, and afterwards it dismisses the dialog and hands the written files to a listener.
 * exportLocation and pleaseWaitDialog are set in onPreExecute and used by the later steps, so that
 * method must run first.
 */
package com.lorbebex.noom.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.async.NoomAsyncTask;
import com.solveren.common.utils.Flag;
import com.lorbebex.common.android.file.FileAccess;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.ApplicationPreferences;
import com.lorbebex.resources.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportNoomDataTask extends NoomAsyncTask<Void, Void, List<File>> {

    /**
     * Export folder under FileAccess.SD_CARD_PATH; every exported file is created directly inside
     * it.
     */
    private static final Flag<String> SDCARD_EXPORT_FOLDER = Flag.setValue(FileAccess.SD_CARD_PATH + "/noom_data_export");

    private static final Flag<String> EXERCISE_EXPORT_NAME = Flag.setValue("exercises.csv");
    private static final Flag<String> WEIGHTS_EXPORT_NAME = Flag.setValue("weigh_ins.csv");
    private static final Flag<String> MEALS_EXPORT_NAME = Flag.setValue("meals.csv");
    private static final Flag<String> GRAPH_EXPORT_NAME = Flag.setValue("graph.png");

    private File exportLocation;

    private SimpleDialog pleaseWaitDialog;

    /**
     * Receives the files written, or null when an export step threw.
     */
    public interface OnExportCompletedListener {

        void onExportCompleted(List<File> exportedFiles);

    }

    private final OnExportCompletedListener onExportCompletedListener;

    public ExportNoomDataTask(Context context, OnExportCompletedListener listener) {
        super(context);
        this.onExportCompletedListener = listener;
    }

    @Override
    public void onPreExecute() {
        pleaseWaitDialog = SimpleDialog.createSimpleDialog(context).withTitle(R.string.export_wait_dialog_title).withText(R.string.export_wait_dialog_text);
        pleaseWaitDialog.withPositiveButtonEnabled(false);
        pleaseWaitDialog.show();

        exportLocation = new File(SDCARD_EXPORT_FOLDER.value());
        // Creates the folder and any missing parent folders before performInBackground writes into
        // it.
        exportLocation.mkdirs();

        super.onPreExecute();
    }

    @Override
    public List<File> performInBackground(Void... params) {
        try {
            boolean exportExercises, exportWeighIns, exportMeals, exportGraph;
            String applicationPrefsName = ApplicationPreferences.getApplicationPrefsName();
            final SharedPreferences perfs = context.getSharedPreferences(applicationPrefsName, Context.MODE_PRIVATE);
            // Each export type counts as enabled when its preference key has never been stored.
            exportExercises = perfs.getBoolean(context.getString(R.string.key_export_exercise_data_enabled), true);
            exportWeighIns = perfs.getBoolean(context.getString(R.string.key_export_weight_data_enabled), true);
            exportMeals = perfs.getBoolean(context.getString(R.string.key_export_meal_data_enabled), true);
            exportGraph = perfs.getBoolean(context.getString(R.string.key_export_weight_graph_enabled), true);

            // Files are added only after their export returns, in the order exercises, weigh-ins,
            // meals, graph; if all four are disabled the listener gets an empty list rather than
            // null.
            List<File> exportedFiles = new ArrayList<>();

            if (exportExercises) {
                File exerciseFile = new File(exportLocation, EXERCISE_EXPORT_NAME.value());
                ExerciseExporter.exportExercisesToCsv(context, exerciseFile.getAbsolutePath());
                exportedFiles.add(exerciseFile);
            }

            if (exportWeighIns) {
                File weighInsFile = new File(exportLocation, WEIGHTS_EXPORT_NAME.value());
                WeighInExporter.exportWeighInsToCsv(context, weighInsFile.getAbsolutePath());
                exportedFiles.add(weighInsFile);
            }

            if (exportMeals) {
                File mealsFile = new File(exportLocation, MEALS_EXPORT_NAME.value());
                MealExporter.exportMealsToCsv(context, mealsFile.getAbsolutePath());
                exportedFiles.add(mealsFile);
            }

            if (exportGraph) {
                File graphFile = new File(exportLocation, GRAPH_EXPORT_NAME.value());
                WeightGraphExporter.exportWeightGraphToImage(context, Bitmap.CompressFormat.PNG, 90, graphFile.getAbsolutePath(), true);
                exportedFiles.add(graphFile);
            }

            return exportedFiles;
        } catch (Throwable throwable) {
            Crashlytics.logException(throwable);
            throwable.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPostExecute(List<File> exportedFiles) {
        // Dismisses before notifying so the listener never runs with the wait dialog still
        // showing; exportedFiles may be null here.
        pleaseWaitDialog.dismiss();
        onExportCompletedListener.onExportCompleted(exportedFiles);
        super.onPostExecute(exportedFiles);
    }

}
