/*
 * A portion-picker row that inflates its own layout and shows a unit name and a calorie figure
 * rounded to a whole number. The convenience constructor builds the row, fills both texts and
 * attaches the click handler in one call. highlightItem switches both texts to the black font, and
 * showBottomSeparator toggles a divider below the row.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solveren.android.common.ViewUtils;
import com.lorbebex.common.android.ui.fonts.CustomFont;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

public class EasyUnitItem extends RelativeLayout{

	private CustomFontView nameView;
	private CustomFontView calorieView;
	private View bottomSeparator;
	private String name;
	private int calories;
	
	public EasyUnitItem(Context context) {
		super(context);
		init(context);
	}
	
	public EasyUnitItem(Context context, String name, double calories, OnClickListener onClickListener) {
		this(context);
		setName(name);
		setCalories(calories);
		setOnClickListener(onClickListener);
	}
	
	public EasyUnitItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Every constructor runs this before any setter. setName and setCalories write into the views
	 * found here, so they would fail if called before it.
	 */
	private void init(Context context){
		setBackgroundResource(R.drawable.grey_selector);
		inflate(context, R.layout.portion_picker_easy_unit_item, this);
		
		nameView = (CustomFontView) findViewById(R.id.portion_picker_easy_unit_item_name);
		calorieView = (CustomFontView) findViewById(R.id.portion_picker_easy_unit_item_calories);
		bottomSeparator = findViewById(R.id.easy_unit_separator);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String nameToSet) {
		this.name = nameToSet;
		nameView.setText(nameToSet);
	}
	
	public int getCalories() {
		return calories;
	}
	
	/**
	 * Math.round rounds halves up, so 152.5 is stored and shown as 153. getCalories returns that
	 * rounded value, not the double that was passed in.
	 */
	public void setCalories(double calories) {
		this.calories = (int) Math.round(calories);
		calorieView.setText(getResources().getString(R.string.food_logging_cal, this.calories));
	}
	
	public void highlightItem(){
		nameView.setTypeFace( CustomFont.BLACK );
		calorieView.setTypeFace( CustomFont.BLACK );
	}
	
	public void showBottomSeparator(boolean showBottomSeparator){
		// ViewUtils.setVisibilityIfChanged receives the flag unchanged and decides how the
		// divider's visibility is updated.
		ViewUtils.setVisibilityIfChanged(bottomSeparator, showBottomSeparator);
	}
}
