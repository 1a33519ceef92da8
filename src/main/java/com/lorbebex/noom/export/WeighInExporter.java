/*
 * Writes every stored weigh-in to a CSV file as a date, the weight in kilograms and the same
 * weight converted to pounds. Weigh-ins are fetched as WeighInAction objects from the DataStore,
 * each filled into the quoted three-field ROW_TEMPLATE after the header, with failures detected by
 * checkError after a final flush.
 */
package com.lorbebex.noom.export;

import android.content.Context;

import com.solveren.android.datastore.DataStore;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.lorbebex.common.android.file.FileAccess;
import com.lorbebex.common.unitConversion.WeightConversionUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.threeten.bp.format.DateTimeFormatter;

public class WeighInExporter {

    private static final String HEADER = "Date,Weight in KG,Weight in LBS";
    private static final String ROW_TEMPLATE = "\"%s\",\"%s\",\"%s\"";

    public static void exportWeighInsToCsv(Context context, String weighInsFile) throws IOException {
        FileOutputStream outputStream = FileAccess.openForWritingToPackageOrSdCard(context, weighInsFile, false);
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
        PrintWriter writer = new PrintWriter(bufferedWriter);
        try {

        writer.println(HEADER);

        NumberFormat numberFormat = new DecimalFormat("#,##0.00");
        DateFormat mediumDateFormat = new SimpleDateFormat("yyyy-MM-dd", StringUtils.SERVER_LOCALE);
        // ISO_DATE writes year-month-day and adds an offset only when the date value carries one.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_DATE;

        List<WeighInAction> allWeighIns = DataStore.getInstance(context).actions().queries().getAllOfType(WeighInAction.class, true);

        for (WeighInAction weighInAction : allWeighIns) {
            // Kilograms go through numberFormat with two decimals, while the pounds value is
            // passed to %s as the conversion returns it, so its precision is whatever its string
            // form gives.
            String row = String.format(ROW_TEMPLATE,
                    weighInAction.getDate().format(dateTimeFormatter),
                    numberFormat.format(weighInAction.getWeightInKg()),
                    WeightConversionUtils.convertKilogramsToPounds(weighInAction.getWeightInKg()));

            writer.println(row);
        }

        writer.flush();
        if (writer.checkError()) {
            throw new IOException("Failed to write " + weighInsFile);
        }
        } finally {
            writer.close();
        }
    }

}
