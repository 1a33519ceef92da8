/*
 * A vertical compound view that inflates a title, a big pie chart and green, yellow and red number
 * labels into itself. Every constructor funnels into init, which inflates the layout, looks up the
 * children and applies any XML attributes: texts that are present and a pie chart size. Callers
 * fill the chart through getPieChart and can change the texts later with the setters.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbebex.common.android.ui.piechart.PieChart;
import com.lorbebex.resources.R;

/**
 * Encapsulates big pie chart behavior.
 */
public class MealSummaryPieChart extends LinearLayout {
  
  private TextView titleView;
  private PieChart pieChart;
  private TextView greenTextView;
  private TextView yellowTextView;
  private TextView redTextView;

  public MealSummaryPieChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public MealSummaryPieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public MealSummaryPieChart(Context context) {
    super(context);
    init(context, null);
  }
  
  private void init(Context context, AttributeSet attrs) {    
    // The inflated children stack top to bottom, and the chart's layout weight applies along that
    // vertical axis.
    setOrientation(LinearLayout.VERTICAL);

    // Inflate the view from its XML definition.
    LayoutInflater inflator = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this as root attaches the layout as children, which is what lets the
    // findViewById calls below resolve.
    inflator.inflate(R.layout.meal_summary_pie_chart, this);
    
    this.titleView = (TextView) findViewById(R.id.meal_summary_title);
    this.pieChart = (PieChart) findViewById(R.id.pie_chart_big);
    this.greenTextView = (TextView) findViewById(R.id.green_number);
    this.yellowTextView = (TextView) findViewById(R.id.yellow_number);
    this.redTextView = (TextView) findViewById(R.id.red_number);
    
    // attrs is null only from the one-argument constructor, which then applies no texts and leaves
    // the chart's size untouched.
    if (attrs != null) {
      TypedArray typedArr = 
          context.obtainStyledAttributes(attrs, R.styleable.MealSummaryPieChart);
      
      // Setup the pie chart using the attribute values.
      String title = typedArr.getString(R.styleable.MealSummaryPieChart_chartTitle);
      String greenText = typedArr.getString(R.styleable.MealSummaryPieChart_greenText);
      String yellowText = typedArr.getString(R.styleable.MealSummaryPieChart_yellowText);
      String redText = typedArr.getString(R.styleable.MealSummaryPieChart_redText);
      
      // Get the size of the pie chart if it's defined.
      int pieChartWidth = 
          typedArr.getDimensionPixelSize(R.styleable.MealSummaryPieChart_pieChartWidth, -1);
      
      
      int pieChartHeight = 
          typedArr.getDimensionPixelSize(R.styleable.MealSummaryPieChart_pieChartHeight, -1);
      // Recycled only after every value is read, since a TypedArray must not be used once
      // recycled.
      typedArr.recycle();
      
      if (title != null) {
        setTitle(title);
      }
      
      if (greenText != null) {
        setGreenText(greenText);
      }
      
      if (yellowText != null) {
        setYellowText(yellowText);
      }
      
      if (redText != null) {
        setRedText(redText);
      }
      
      setPieChartDimensions(pieChartWidth, pieChartHeight);
    }
  }
  
  private void setPieChartDimensions(int width, int height) {
    // If both width and height are not defined then occupy as much space as the parent.
    if (width < 0 && height < 0) {
      width = LayoutParams.MATCH_PARENT;
      height = 0;
    } else if (width < 0) {
      width = height;
    } else if (height < 0) {
      height = width;
    } else {
      // Scale to the smallest of the two.
      width = height = Math.min(height, width);
    }
    
    // Apply the dimensions with a layout weight of 1.
    LinearLayout.LayoutParams params = 
        new LinearLayout.LayoutParams(width, height, 1);
    pieChart.setLayoutParams(params);
    pieChart.requestLayout();
    pieChart.invalidate();
  }
  
  public PieChart getPieChart() {
    return pieChart;
  }
  
  public void setTitle(String title) {
    titleView.setText(title);
  }
  
  public void setGreenText(String greenText) {
    greenTextView.setText(greenText);
  }
  
  public void setYellowText(String yellowText) {
    yellowTextView.setText(yellowText);
  }
  
  public void setRedText(String redText) {
    redTextView.setText(redText);
  }

}
