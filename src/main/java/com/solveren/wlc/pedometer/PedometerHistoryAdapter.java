/*
 * Turns a list of daily activity summaries into rows showing the formatted step count, the day, a
 * bar whose weight tracks the steps, and a month header above the first row of each month. The
 * date formats come from localized pattern strings, and the current year decides whether a header
 * includes the year.
 */
package com.solveren.wlc.pedometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbebex.activitymonitor.ActivityDaySummary;
import com.lorbebex.resources.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PedometerHistoryAdapter extends ArrayAdapter<ActivityDaySummary> {

    /**
     * Read once when the class loads, then compared with each item's year when choosing a header
     * format.
     */
    private final static int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat monthFormat;
    private final SimpleDateFormat monthWithYearFormat;

    public PedometerHistoryAdapter(Context context, List<ActivityDaySummary> objects) {
        // The resource id is 0 because getView inflates its own row layout.
        super(context, 0, objects);
        dateFormat = new SimpleDateFormat(context.getString(R.string.day_of_month_format), Locale.getDefault());
        monthFormat = new SimpleDateFormat(context.getString(R.string.month_format), Locale.getDefault());
        monthWithYearFormat = new SimpleDateFormat(context.getString(R.string.month_year_format), Locale.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityDaySummary item = getItem(position);
        int stepCount = item.getTotalStepCount();
        View view = convertView;
        // A recycled row is reused as is, so every field below must be set on each call.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.pedometer_history_item, parent, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.title);
        // The "%,d" pattern groups thousands with the default locale's separator, so 12345 becomes
        // "12,345" in an English locale.
        textView.setText(String.format("%,d", stepCount));

        String formattedDate = dateFormat.format(item.getDate().getTime());
        TextView dateView = (TextView) view.findViewById(R.id.date);
        dateView.setText(formattedDate);

        // The histogram bar's layout weight scales with the step count.
        float weight = stepCount / 10000F;
        // A day of 5000 steps gives weight 0.5 and 10000 gives 1.0; more than 10000 gives a weight
        // above 1.
        View histogramView = view.findViewById(R.id.histogram_view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) histogramView.getLayoutParams();
        layoutParams.weight = weight;
        histogramView.setLayoutParams(layoutParams);

        // Show a month header above the first item of each month.
        int thisMonth = item.getDate().get(Calendar.MONTH);
        // Calendar months run from 0 to 11, so -1 never matches and position 0 always gets a
        // header.
        int lastMonth = -1;
        if (position > 0) {
            // Only the month is compared, so headers depend on list order: a header appears
            // wherever the month differs from the row above.
            lastMonth = getItem(position - 1).getDate().get(Calendar.MONTH);
        }
        TextView headerView = (TextView) view.findViewById(R.id.header);
        if (thisMonth != lastMonth) {
            String monthText;
            // The year appears only for months outside the year captured at class load.
            if (item.getDate().get(Calendar.YEAR) != currentYear) {
                monthText = monthWithYearFormat.format(item.getDate().getTime());
            } else {
                monthText = monthFormat.format(item.getDate().getTime());
            }
            headerView.setText(monthText);
            headerView.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled row may still show the header it had before.
            headerView.setVisibility(View.GONE);
        }

        return view;
    }
}
