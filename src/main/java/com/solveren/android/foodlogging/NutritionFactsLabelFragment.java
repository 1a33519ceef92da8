/*
 * Shows a nutrition facts label for one food: the food is looked up by the UUID in the arguments,
 * its nutrition JSON is read, and twelve fixed rows are listed with amounts scaled to the calorie
 * amount passed in. The view is built in two passes because the master foods database arrives
 * asynchronously. onCreateView inflates the layout and asks for the database, and onViewCreated
 * does nothing until the database listener has stored it and called onViewCreated again. The list
 * adapter then calls renderRow for each visible row, which reads the ROWS table and the JSON
 * objects set up in onViewCreated.
 */
package com.solveren.android.foodlogging;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solveren.android.foodlogging.fooddatabase.FoodTable;
import com.solveren.android.foodlogging.fooddatabase.FoodTableFactory;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.foodlogging.Food;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment displaying information about the food's nutritional data.
 */
public class NutritionFactsLabelFragment extends BaseFragment {

	/**
	 * Set in onCreateView; the inflater is kept so the adapter can inflate row layouts later, long
	 * after onCreateView returns.
	 */
	private FragmentContext context;
	private Resources resources;
	private LayoutInflater inflater;
	private Bundle extras;
	private Food food;
	
	/**
	 * Keys into the food's nutritional JSON: servingSize and nutrientsInMg are top-level objects,
	 * and the other keys name fields inside one of them.
	 */
	private static String KEY_SERVING_SIZE = "servingSize";
	private static String KEY_SERVING_SIZE_CALORIES = "calories";
	private static String KEY_SERVING_SIZE_MILLIGRAM = "milligram";
	private static String KEY_SERVING_SIZE_MILLILITER = "milliliter";
	private static String KEY_NUTRIENTS_IN_MG = "nutrientsInMg";
	private static String KEY_TOTAL_FAT = "totalFat";
	private static String KEY_SATURATED_FAT = "saturatedFat";
	private static String KEY_TRANS_FAT = "transFat";
	private static String KEY_CHOLESTEROL = "cholesterol";
	private static String KEY_SODIUM = "sodium";
	private static String KEY_POTASSIUM = "potassium";
	private static String KEY_CARBOHYDRATE = "carbohydrate";
	private static String KEY_DIETARY_FIBER = "dietaryFiber";
	private static String KEY_SUGARS = "sugars";
	private static String KEY_PROTEIN = "protein";
	
	/**
	 * String resource ids for units; UNIT_GRAM also switches on the milligram-to-gram conversion
	 * in displayTextForAmountLabel.
	 */
	private static int UNIT_GRAM = R.string.nutrition_unit_gram;
	private static int UNIT_MILLIGRAM = R.string.nutrition_unit_milligram;
	private static int UNIT_CALORIES = R.string.nutrition_unit_calories;
	private static int UNIT_MILLILITER = R.string.nutrition_unit_milliliter;
	
	/**
	 * Column positions within each ROWS entry.
	 */
	private static int DISPLAY_TEXT_INDEX = 0;
	private static int JSON_KEY_INDEX = 1;
	private static int COMMON_UNIT_INDEX = 2;
	private static int ROW_TYPE_INDEX = 3;
	
	/**
	 * One entry per label row, in display order; the last column is true for indented sub-rows,
	 * which also lightens and insets the separator of the row above. Row 0 has no common unit
	 * because its unit depends on which serving size field is present.
	 */
	private static Object[][] ROWS = {
		/*                Display text,   JSON key, common unit, measure type
		 *                                                        (main, indented) */
		{ R.string.nutrition_serving_size, KEY_SERVING_SIZE, null, false },
	  { R.string.nutrition_serving_calories, KEY_SERVING_SIZE_CALORIES, UNIT_CALORIES, false },
	  { R.string.nutrition_total_fat, KEY_TOTAL_FAT, UNIT_GRAM, false },
	  { R.string.nutrition_saturated_fat, KEY_SATURATED_FAT, UNIT_GRAM, true },
	  { R.string.nutrition_trans_fat, KEY_TRANS_FAT, UNIT_GRAM, true },
	  { R.string.nutrition_cholesterol, KEY_CHOLESTEROL, UNIT_MILLIGRAM, false },
	  { R.string.nutrition_sodium, KEY_SODIUM, UNIT_MILLIGRAM, false },
	  { R.string.nutrition_potassium, KEY_POTASSIUM, UNIT_MILLIGRAM, false },
	  { R.string.nutrition_total_carbohydrates, KEY_CARBOHYDRATE, UNIT_GRAM, false },
	  { R.string.nutrition_dietary_fiber, KEY_DIETARY_FIBER, UNIT_GRAM, true },
	  { R.string.nutrition_sugars, KEY_SUGARS, UNIT_GRAM, true },
	  { R.string.nutrition_protein, KEY_PROTEIN, UNIT_GRAM, false },
	};

	/**
	 * Set in onViewCreated only after the database is available, and read by renderRow;
	 * amountScaleFactor multiplies every amount shown, calories included.
	 */
	private PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase;
	private JSONObject servingSize;
	private JSONObject nutrientsInMg;
	private double amountScaleFactor;

	/**
	 * Argument keys are these constant names: FOOD_UUID holds a UUID, CALORIES_AMOUNT an int, and
	 * SERVING_SIZE_STRING optional text that replaces the serving size row's name.
	 */
	public enum Extras {
		FOOD_UUID, SERVING_SIZE_STRING, CALORIES_AMOUNT,
	}
	
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  	this.context = new FragmentContext(this);
  	this.inflater = inflater;
  	this.resources = context.getResources();
  	this.extras = getArguments();

  	// masterFoodsDatabase is set only in this listener, and only if the context is not destroyed
  	// by then. It runs at once when the database is ready; otherwise the view is filled when it
  	// arrives.
  	FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(context,
  			new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>() {

					@Override
					public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
						if (!context.isDestroyed()) {
							masterFoodsDatabase = database;
							if (getView() != null) onViewCreated(getView(), null);
						}
					}
				});
  	
    return inflater.inflate(R.layout.nutrition_facts_screen, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
  	super.onViewCreated(view, savedInstanceState);
  	// Still unpacking: the listener in onCreateView calls this again once the database is there.
  	if (masterFoodsDatabase == null) return;

  	UUID foodItemUuid = (UUID) extras.get(Extras.FOOD_UUID.name());
  	FoodTable foodTable = FoodTableFactory.createFoodTable(
  			SqliteAbstraction.onAndroid(masterFoodsDatabase.getDatabase()), context.getApplicationContext());
		food = foodTable.findByUuid(foodItemUuid);
		// The food is searched in a table built over the same SQLite handle the preloaded database
		// holds.
		int caloriesAmount = extras.getInt(Extras.CALORIES_AMOUNT.name());

		// Stays 0 when the servingSize object lacks a calories field, because optInt falls back to
		// 0.
		int servingSizeInCalories = 0;
  	try {
			JSONObject nutritionData = food.getNutritionalData();
			servingSize = (JSONObject) nutritionData.get(KEY_SERVING_SIZE);
			nutrientsInMg = (JSONObject) nutritionData.get(KEY_NUTRIENTS_IN_MG);
			servingSizeInCalories = servingSize.optInt(KEY_SERVING_SIZE_CALORIES);
  	} catch (JSONException e) {
			// A missing servingSize or nutrientsInMg key makes get throw; both objects are then
			// reset to empty, so every row shows the unknown-amount text.
			nutrientsInMg = new JSONObject();
			servingSize = new JSONObject();
  	}

  	// Scales per-serving amounts to the logged calories: 300 logged over a 150-calorie serving
  	// gives 2.0, doubling each amount. Without a serving calorie count the amounts are shown
  	// unscaled.
  	if (servingSizeInCalories != 0) {
  		this.amountScaleFactor = ((double) caloriesAmount) / ((double) servingSizeInCalories);
  	} else {
  		this.amountScaleFactor = 1.0;
  	}
  	

  	View rootView = view.getRootView(); 
  	// The scroll container is looked up from the root view, outside this fragment's own layout.
  	ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.modal_card_fragment_container);
  	scrollView.setVerticalScrollBarEnabled(false);
  	
    TextView foodNameLabel = (TextView) view.findViewById(R.id.nutrition_facts_label_food_name);
    foodNameLabel.setText(food.getName());

    ListView nutritionFactsRows =
    		(ListView) view.findViewById(R.id.nutrition_facts_label_rows);
    // getCount is overridden because no items are ever added to the adapter; getView reuses
    // convertView when given, so renderRow runs on recycled rows as well as new ones.
    ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, R.layout.nutrition_facts_label_row) {
			@Override
			public int getCount() { return ROWS.length; }
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;
				if (convertView == null) row = inflater.inflate(R.layout.nutrition_facts_label_row, null, false);
				else row = convertView;
				renderRow(row, position);
				return row;
			}
		};
    nutritionFactsRows.setAdapter(adapter);
  }
  
  /**
   * Fills one row from ROWS[position]: name, amount, left indent, and the colour and inset of the
   * separator under it.
   */
  private void renderRow(View row, int position) {
  	Object[] rowDetail = ROWS[position];
  	
  	String nameLabelText = resources.getString((Integer) rowDetail[DISPLAY_TEXT_INDEX]);
  	boolean isIndentedRow = (Boolean) rowDetail[ROW_TYPE_INDEX];
  	boolean hasIndentedRowBelow = false;
  	
  	// The separator depends on the next row: total fat has indented saturated fat below, so its
  	// separator is light grey and inset by spacing_large, while trans fat sits above cholesterol
  	// and gets the dark full-width one. The last row has nothing below and stays dark.
  	int belowRowIndex = position + 1;
  	if (belowRowIndex < ROWS.length) {
  		hasIndentedRowBelow = (Boolean) ROWS[belowRowIndex][ROW_TYPE_INDEX];
  	}
  	
  	CustomFontView titleLabel = (CustomFontView) row.findViewById(R.id.title_label);
  	// With a serving size string in the arguments, row 0 shows the serving size label as a title
  	// and the passed text as its name, unindented.
  	if (position == 0) {
  		if (extras.containsKey(Extras.SERVING_SIZE_STRING.name())) {
  			String servingSizeString = extras.getString(Extras.SERVING_SIZE_STRING.name());
    		titleLabel.setVisibility(View.VISIBLE);
    		titleLabel.setText(nameLabelText);
    		nameLabelText = servingSizeString;
    		isIndentedRow = false;
  		}
  	} else {
  		titleLabel.setVisibility(View.GONE);
  	}
  	
  	CustomFontView nameLabel = (CustomFontView) row.findViewById(R.id.name_label);
  	CustomFontView amountLabel = (CustomFontView) row.findViewById(R.id.amount_label);
  	View separator = (View) row.findViewById(R.id.separator);

  	nameLabel.setText(nameLabelText);
  	amountLabel.setText(displayTextForAmountLabel(rowDetail));
  	
  	int spacingLarge = (int) resources.getDimension(R.dimen.spacing_large);

  	int nameLabelLeftPadding = 0;
  	if (isIndentedRow) nameLabelLeftPadding = spacingLarge;
  	nameLabel.setPadding(nameLabelLeftPadding, 0, 0, 0);
  	
  	int separatorColor = resources.getColor(R.color.grey_dark);
  	int separatorLeftMargin = 0;
  	if (hasIndentedRowBelow) {
  		separatorColor = resources.getColor(R.color.grey_lightest);
  		separatorLeftMargin = spacingLarge;
  	}
  	separator.setBackgroundColor(separatorColor);
  	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) separator.getLayoutParams();
  	params.setMargins(separatorLeftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
  	separator.setLayoutParams(params);
  }
  
  /**
   * Returns the amount and unit for one row, or the unknown-amount text when the field is missing
   * or can't be read as an int.
   */
  private String displayTextForAmountLabel(Object[] rowDetail) {
  	
  	String amountString = resources.getString(R.string.nutrition_amount_unknown);
  	
   	String jsonKey = (String) rowDetail[JSON_KEY_INDEX];
  	Integer amount = null;
  	Integer unitStringId = null;
  	
  	try {
    	if (jsonKey.equals(KEY_SERVING_SIZE)) {
    		if (servingSize.has(KEY_SERVING_SIZE_MILLIGRAM)) {
      		// Stored in milligrams, displayed in grams with one decimal.
      		amount = servingSize.getInt(KEY_SERVING_SIZE_MILLIGRAM);
      		unitStringId = UNIT_GRAM;
    		} else if (servingSize.has(KEY_SERVING_SIZE_MILLILITER)) {
      		amount = servingSize.getInt(KEY_SERVING_SIZE_MILLILITER);
      		unitStringId = UNIT_MILLILITER;
    		}
    	} else if (jsonKey.equals(KEY_SERVING_SIZE_CALORIES)) {
    		// getInt throws when calories are missing, which leaves the unknown text.
    		amount = servingSize.getInt(KEY_SERVING_SIZE_CALORIES);
    		unitStringId = (Integer) rowDetail[COMMON_UNIT_INDEX];
    	} else if (nutrientsInMg.has(jsonKey)) {
    		amount = nutrientsInMg.getInt(jsonKey);
    		unitStringId = (Integer) rowDetail[COMMON_UNIT_INDEX];
    	}
  	} catch (JSONException e) {
  		// The amount stays unknown.
  	}
  	
  	// Gram rows show milligrams divided by 1000 to one decimal, so 12500 mg scaled by 2.0 shows
  	// 25.0 with the gram unit; other units are truncated to whole numbers, so 480 mg sodium at 1.5
  	// shows 720. Formatting uses the default locale.
  	if (amount != null) {
  		String unitString = resources.getString(unitStringId);
  		double formattedAmount = ((double) amount) * this.amountScaleFactor;
  		if (unitStringId == UNIT_GRAM) amountString = String.format("%.1f %s", (formattedAmount / 1000.0), unitString);
  		else amountString = String.format("%d %s", (int) formattedAmount, unitString);
  	}
 
  	return amountString;
  }
  
}
