/*
 * Inflates the history row layout into this vertical LinearLayout and keeps references to its
 * icon, three text views and pie chart, which the setters fill in. HistoryRowViewData tags a row
 * with what it shows: each factory sets the row type and one of the exercise key, food day or
 * weigh-in UUID, and an Action can be attached afterwards. Renderers build a row, fill it and
 * attach the data.
 */
package com.lorbebex.noom.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.shared.datastore.Action;
import com.lorbebex.common.android.ui.piechart.PieChart;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.resources.R;

import java.util.Calendar;
import java.util.UUID;

/**
 * Wraps the xml layout for a row in the history stream, and exposes a few fields to help set them.
 */
public class HistoryRowView extends LinearLayout {
    
    private ImageView icon;
    private TextView mainText;
    private TextView subText;
    private TextView smallText;
    private PieChart pieChart;
    
    private HistoryRowViewData data;

    public HistoryRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public HistoryRowView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context) {
        // The layout is inflated with this view as parent before the lookups, so findViewById
        // below searches its children.
        inflate(context, R.layout.history_content_row_layout, this);
        
        this.setOrientation(LinearLayout.VERTICAL);
        // Default background; WeighInRowRenderer replaces it with none.
        setBackgroundResource(R.drawable.selector_primary);
		
        icon = (ImageView) findViewById(R.id.history_row_icon);
        mainText = (TextView) findViewById(R.id.history_row_main_text);
        subText = (TextView) findViewById(R.id.history_row_subtext);
        smallText = (TextView)findViewById(R.id.history_row_smalltext);
        pieChart = (PieChart) findViewById(R.id.history_row_chart);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }
    

    public void setIcon(Drawable icon) {
    	this.icon.setImageDrawable(icon);
	}
    
    public void setMainText(String text) {
        mainText.setText(text);
    }
    
    public void setSubText(String text) {
        subText.setText(text);
    }
    
    public void setSmallText (String text){
    	// Null or empty text hides the view so it takes no space; any other text shows it.
    	smallText.setVisibility( TextUtils.isEmpty( text ) ? View.GONE : View.VISIBLE);
    	smallText.setText( text );
    }
    
    public PieChart getPieChart(){
    	// Fetching the chart also makes it visible, so call this only for rows that draw a chart.
    	pieChart.setVisibility(View.VISIBLE);
    	return pieChart;
    }
    
	public void setData(HistoryRowViewData data){
		this.data = data;
	}
	
	public HistoryRowViewData getData() {
		return data;
	}
  
	public static class HistoryRowViewData {
		public enum RowType{EXERCISE, FOOD, WEIGH_IN}
		
		/**
		 * Only the field matching rowType is set; the others keep their defaults of 0 or null.
		 */
		private int exerciseKey;
		private Calendar day;
		private UUID uuid;
		private RowType rowType;
		private Action action;
		
		public static HistoryRowViewData createForExerciseData(int key){
			HistoryRowViewData result = new HistoryRowViewData();
			result.rowType = RowType.EXERCISE;
			result.exerciseKey = key;
			return result;
		}
		
		public static HistoryRowViewData createForFoodData(Calendar day) {
			HistoryRowViewData result = new HistoryRowViewData();
			result.rowType = RowType.FOOD;
			result.day = day;
			return result;
		}
		
		public static HistoryRowViewData createForWeighIn(UUID uuid) {
			HistoryRowViewData result = new HistoryRowViewData();
			result.rowType = RowType.WEIGH_IN;
			result.uuid = uuid;
			return result;
		}
		
		public int getExerciseKey() {
			// A mismatched type is reported through DebugUtils but the stored value is still
			// returned, 0 for non-exercise rows.
			if (rowType != RowType.EXERCISE) {
				DebugUtils.assertError("Can not return an exercise key for a non exercise row.");
			}
			return exerciseKey;
		}

		public UUID getUuid() { 
			// Same check as getExerciseKey; non-weigh-in rows get null.
			if (rowType != RowType.WEIGH_IN) {
				DebugUtils.assertError("Can not return uuid for a non weigh in row.");
			}
			return uuid;
		}

		public Calendar getDay() {
			// Non-food rows get null after the report.
			if (rowType != RowType.FOOD) {
				DebugUtils.assertError("Can not return a food day date for a non food row.");
			}
			return day;
		}
		
		public RowType getRowType() {
			return rowType;
		}

		/**
		 * Independent of rowType; null unless setAction was called.
		 */
		public Action getAction() {
			return action;
		}
		
		public void setAction(Action action) {
			this.action = action;
		}

	}

}
