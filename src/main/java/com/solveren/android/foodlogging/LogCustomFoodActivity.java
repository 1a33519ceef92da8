/*
 * Lets the user log a custom food by name and calories, or edit one that was already logged.
 * onCreate reads the intent extras, picks add or edit mode from EDIT_FOOD_ENTRY_ID, and builds the
 * controller. onResume waits for the master foods database, records its filename, then fills the
 * fields from the stored entry or from the search query. Pressing save or done runs
 * maybeLogFoodItemAndFinish. That method checks the name, builds the extra-data map and
 * CustomFoodDetails, and then either updates the entry or logs a new one. Finally it asks for more
 * details or thanks the user and returns to AddItemsToMealActivity.
 */
package com.solveren.android.foodlogging;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction;
import com.solveren.android.foodlogging.models.PreciseUnit;
import com.solveren.android.foodlogging.models.StandardUnit;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.FullscreenDialog;
import com.lorbebex.calorific.CustomFoodDetails;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.ActivityExtras;
import com.lorbebex.resources.R;

import java.util.HashMap;
import java.util.UUID;

public class LogCustomFoodActivity extends BaseFragmentActivity
{
	private static final String FOOD_ENTRY_EXTRA_KIND = "kind";

	/**
	 * Keys read from the intent through ActivityExtras in onCreate.
	 */
	public enum Extras
	{
		NUM_SEARCH_RESULTS,
		SOURCE,
		EDIT_FOOD_ENTRY_ID,
		USER_QUERY,
	}
	
	/**
	 * Set only by populateFieldsFromFoodEntry. While no entry has been loaded it is null, which is
	 * not WATER, so the calories field is read on save.
	 */
	private FoodType currentFoodType;
	/**
	 * -1 means the extra was absent; only values of 0 or more are written to the extra data.
	 */
	private int numSearchResults;
	/**
	 * Name stored on the edited entry. A save under a different name gives the source a new custom
	 * food UUID.
	 */
	private String originalName;
	private FoodLoggingSource source;
	private EditText nameContainer;
	private FoodLoggingController foodLoggingController;
	/**
	 * Null means add mode. Non-null selects the edit title, the save menu, the detail fields and
	 * the update path. It is also assigned the new entry's ID after a first log.
	 */
	private Long editFoodEntryId;
	/**
	 * Captured when the database becomes available. It is stored under "db" only for newly logged
	 * entries.
	 */
	private String databaseFilename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityExtras extras = ActivityExtras.getExtras(getIntent(), Extras.values());
		source = extras.getSerializable(Extras.SOURCE, null);
		editFoodEntryId = extras.getLong(Extras.EDIT_FOOD_ENTRY_ID, null);
		
		int titleResId = R.string.log_custom_food_add_title;
		if (editFoodEntryId != null)
		{
			titleResId = R.string.log_custom_food_add_details_title;
		}
		
		new ActivityDecorator(this).setTitle(titleResId).setupContentLayout(R.layout.log_custom_food_screen);
		nameContainer = (EditText) findViewById(R.id.log_custom_food_name);
		// Hides the "name required" label as soon as the name is non-empty. Only the save path
		// shows the label again.
		nameContainer.addTextChangedListener(new TextWatcher() 
		{
			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				if (!StringUtils.isEmpty(s))
				{
					TextView requiredLabel = (TextView) findViewById(R.id.log_custom_food_info_name_required); 
					requiredLabel.setVisibility(View.GONE);
				}
            }

			@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{								
            }

			@Override
            public void afterTextChanged(Editable s)
			{				
            }
        });
		
		numSearchResults = extras.getInt(Extras.NUM_SEARCH_RESULTS, -1);
		if (editFoodEntryId != null)
		{
			showDetailMode();
		}
		foodLoggingController = FoodLoggingUtils.createFoodLoggingController(this, getIntent().getExtras());
	}
	
	/**
	 * Used both when opening an existing entry and when the user accepts the prompt for more
	 * details.
	 */
	private void showDetailMode()
	{
		showView(R.id.log_custom_food_edit_additional_title);
		showView(R.id.log_custom_food_brand_name);
		showView(R.id.log_custom_food_info_serving_size);
		showView(R.id.log_custom_food_info_carbohydrate);
		showView(R.id.log_custom_food_info_sugar);
		showView(R.id.log_custom_food_info_sodium);
		showView(R.id.log_custom_food_info_total_fat);
	}

	/**
	 * IDs with no matching view are skipped rather than failing.
	 */
	private void showView(int id)
	{
		View view = findViewById(id);
		if (view != null)
		{
			view.setVisibility(View.VISIBLE);
		}
    }

	@Override
	protected void onResume()
	{
		super.onResume();
	    // Runs on every resume, so once the database is ready the fields are written again from
	    // the stored entry or from the query.
	    FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(new FragmentContext(this), new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>()
		{
			@Override
			public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database)
			{
				databaseFilename = database.getCurrentFilename();
				// This branch is taken when not editing, or when the entry ID no longer resolves.
				// It prefills the name from the query and shows the "unknown" text for calories.
				if (!maybePopulateFieldsFromItemBeingEdited())
				{
					setTextValue(R.id.log_custom_food_name, source.getQuery());
					setAdditionalDescriptionLabel(source.getQuery(), getString(R.string.food_type_unknown));
				}				
			}
		});
		
	}
	
	/**
	 * The format string receives the name and the calorie text as its first and second arguments.
	 */
	private void setAdditionalDescriptionLabel(String name, String calories)
	{
		String titleTextFormat = getResources().getString(R.string.log_custom_food_edit_additional_title);
		TextView titleText = (TextView) findViewById(R.id.log_custom_food_edit_additional_title);
		titleText.setText(String.format(titleTextFormat, name, calories));
    }

	/**
	 * An empty name only reveals the required label and leaves the activity open. Otherwise the
	 * entry is saved, and editFoodEntryId ends up pointing at it. That way the details prompt can
	 * reopen the same entry.
	 */
	private void maybeLogFoodItemAndFinish()
	{
		CustomFoodDetails customFoodDetails = new CustomFoodDetails();
		FoodType foodType = currentFoodType;
		String name = nameContainer.getText().toString();
		HashMap<String, String> extraJsonDataMap = new HashMap<String, String>();
		
		if (!StringUtils.isEmpty(name))
		{
			int calories = 0;
			
			// Water entries are logged with 0 calories whatever the field holds.
			if (foodType != FoodType.WATER)
			{
				View caloriesConsumedView = findViewById(R.id.log_custom_food_calories);
				String inputCalories = ((EditText) caloriesConsumedView).getText().toString();
				if (!StringUtils.isEmpty(inputCalories))
				{
					calories = Integer.valueOf(inputCalories);
				}
			}
			
			if (numSearchResults >= 0)
			{
				extraJsonDataMap.put("numSearchResults", Integer.toString(numSearchResults));
			}
			
			// When updating items get copy all the source elements as the new source.
			if (editFoodEntryId != null)
			{
				// The source's values are copied before the puts below, so name, unitName and
				// customFoodDetails override any keys they share.
				source.copyToFoodEntryExtraDataMap(extraJsonDataMap);
			}
			extraJsonDataMap.put("name", name);
			// A renamed food gets a fresh identity. For example, an entry first saved as "Pie" and
			// saved again as "Apple pie" gets a new random UUID. originalName is null until an
			// entry with details has been loaded, so add mode never reaches this.
			if (originalName != null && !name.equals(originalName))
			{
			    source.setCustomFoodUuid(UUID.randomUUID());
			}

			ResourceAbstraction.FoodResources foodResources = ResourceAbstraction.onAndroid(getResources());
            // Stores the localized name of one calorie unit.
            extraJsonDataMap.put("unitName", PreciseUnit.fromStandardUnit(StandardUnit.CALORIE, foodResources, 1.0).getName());
		
			// Empty fields yield null, so they stay unset in the details. Calories are read here
			// even for WATER, unlike the value logged above.
			customFoodDetails.setCalories(getTextValue(Integer.class, R.id.log_custom_food_calories, null));
			customFoodDetails.setBrand(getTextValue(String.class, R.id.log_custom_food_brand_name, null));
			customFoodDetails.setServingSize(getTextValue(String.class, R.id.log_custom_food_info_serving_size, null));
			customFoodDetails.setCarbohydrates(getTextValue(Integer.class, R.id.log_custom_food_info_carbohydrate, null));
			customFoodDetails.setSugarInGrams(getTextValue(Integer.class, R.id.log_custom_food_info_sugar, null));
			customFoodDetails.setSodiumInMiligrams(getTextValue(Integer.class, R.id.log_custom_food_info_sodium, null));
			customFoodDetails.setFatInGrams(getTextValue(Integer.class, R.id.log_custom_food_info_total_fat, null));
			extraJsonDataMap.put("customFoodDetails", customFoodDetails.toJsonObject().toString());
			
			FoodEntry foodEntry = null;
			// If the lookup returns null, the code falls through and logs a new entry instead.
			if (editFoodEntryId != null)
			{
				foodEntry = foodLoggingController.getFoodEntryFromId(editFoodEntryId);
			}
			if (foodEntry != null)
			{
				foodEntry.setFoodType(foodType);
				foodEntry.setCalories(calories);
				foodEntry.updateExtraDataJson(extraJsonDataMap);
				foodEntry.setCustomFoodDetails(customFoodDetails);
				foodLoggingController.updateFoodEntry(foodEntry);
			}
			else
			{
				extraJsonDataMap.put("db", databaseFilename);
				// The returned ID is kept so that a later save, after the user adds details,
				// updates this entry instead of logging a second one.
				editFoodEntryId = foodLoggingController.logFoodFromMasterOrCustomFood(foodType, null, null, source.getCustomFoodUuid(), calories, null, extraJsonDataMap, null);
				
			}
			// Without any extra details, the user is asked whether to add them. Otherwise the
			// thank-you dialog leads back to the meal screen.
			if (!customFoodDetails.hasAdditionalDetails())
			{
				showPromptAskingCustomFoodDetailDialog();
			}
			else
			{
				showThankYouDialog(this, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						AddItemsToMealActivity.returnToScreen(LogCustomFoodActivity.this, getIntent().getExtras());
						finish();
					}
				});
			}
		}
		else
		{
			TextView requiredLabel = (TextView) findViewById(R.id.log_custom_food_info_name_required); 
			requiredLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null values leave the field's current text unchanged, and views that are not EditText are
	 * ignored.
	 */
	private <T> void setTextValue(int id, T object)
	{
		if (object != null)
		{
			View view = findViewById(id);
			if (view != null && view instanceof EditText)
			{
				((EditText)view).setText(object.toString());	
			}
		}		
	}

	/**
	 * Returns the text as a String, or parsed with the Integer constructor. Empty text, or any
	 * other requested class, returns defaultValue. The casts are unchecked, so T must match clazz.
	 */
	private <T> T getTextValue(Class<T> clazz, int id, T defaultValue)
	{
	    View view = findViewById(id);
	    String caloriesString = ((EditText) view).getText().toString();
	    if (!StringUtils.isEmpty(caloriesString))
	    {
	    	if (clazz.equals(String.class))
	    	{
	    		return (T) caloriesString;
	    	}
	    	else if (clazz.equals(Integer.class))
	    	{
	    		return (T)(new Integer(caloriesString));
	    	}
	    }
	    return defaultValue;
	}


	public void showPromptAskingCustomFoodDetailDialog()
	{
		SimpleDialog dialog = SimpleDialog.createSimpleDialog(this)
				// Fill out additional details dialog
				.withTitle(R.string.log_custom_food_provide_more_details_title)
				.withText(R.string.log_custom_food_provide_more_details_description)
				.withPositiveButton(R.string.simple_dialog_yes)
				.withNegativeButton(R.string.log_custom_food_provide_more_details_negative_button)
				.withOnClickListener(addCustomFoodDetailsClickListener);
		dialog.show();
	}
	
	/**
	 * On "yes" it reveals the detail fields and reloads them from the entry that was just logged,
	 * since editFoodEntryId is now set. Any other button returns to the meal screen and closes
	 * this activity.
	 */
	private DialogInterface.OnClickListener addCustomFoodDetailsClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			if (which == DialogInterface.BUTTON_POSITIVE) // Add details
			{
				showDetailMode();
				maybePopulateFieldsFromItemBeingEdited();
			}
			else
			// Skip details
			{
				AddItemsToMealActivity.returnToScreen(LogCustomFoodActivity.this, getIntent().getExtras());
				LogCustomFoodActivity.this.finish();
			}
		}
	};
	
	/**
	 * The dialog is dismissed before the optional listener runs. A null listener only dismisses
	 * it.
	 */
	public static void showThankYouDialog(Context context,  final View.OnClickListener dismissListener)
	{
		final FullscreenDialog dialog = FullscreenDialog.createFullscreenDialog(context);
		dialog.withImage(R.drawable.illustration_user_suggestion_thank_you)
			.withHeadline(R.string.log_custom_food_thank_you_title)
			.withText(R.string.log_custom_food_thank_you_description)
			.withButtonText(R.string.simple_dialog_ok)
			.withButtonOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
                {
					dialog.dismiss();
					if (dismissListener != null)
                    {
						dismissListener.onClick(v);
                    }
                }
			}).show();
	}
	
	/**
	 * Returns true only in edit mode when the stored entry is found. Callers use false to fall
	 * back to prefilling from the query.
	 */
	private boolean maybePopulateFieldsFromItemBeingEdited()
	{
		if (editFoodEntryId != null)
		{
			FoodEntriesTable foodEntryTable = FoodEntriesTable.createInstance(this);
			FoodEntry foodEntry = foodEntryTable.getFoodEntry(editFoodEntryId);
			if (foodEntry != null)
			{
				populateFieldsFromFoodEntry(foodEntry);
				return true;
			}
        }
		return false;
    }
	
	/**
	 * The food type is always taken from the entry, but the fields are filled only when it has
	 * custom details. When stored calories are null, the label shows the "unknown" text and the
	 * calories field keeps its current text.
	 */
	private void populateFieldsFromFoodEntry(FoodEntry foodEntry)
	{
		currentFoodType = foodEntry.getFoodType();
		CustomFoodDetails customFoodDetails = foodEntry.getCustomFoodDetails();
		if (customFoodDetails != null)
		{
			originalName = foodEntry.getExtraDataValue("name", null);
			String calories = getResources().getString(R.string.food_type_unknown);
			if (customFoodDetails.getCalories() != null)
			{
				calories = customFoodDetails.getCalories().toString();
			}
			setAdditionalDescriptionLabel(originalName, calories);
			setTextValue(R.id.log_custom_food_name, originalName);
			setTextValue(R.id.log_custom_food_calories, customFoodDetails.getCalories());
			setTextValue(R.id.log_custom_food_brand_name, customFoodDetails.getBrand());
			setTextValue(R.id.log_custom_food_info_serving_size, customFoodDetails.getServingSize());
			setTextValue(R.id.log_custom_food_info_carbohydrate, customFoodDetails.getCarbohydrates());
			setTextValue(R.id.log_custom_food_info_sodium, customFoodDetails.getSodiumInMiligrams());
			setTextValue(R.id.log_custom_food_info_sugar, customFoodDetails.getSugarInGrams());
			setTextValue(R.id.log_custom_food_info_total_fat, customFoodDetails.getFatInGrams());
		}
    }

	/**
	 * Edit mode shows a save button; add mode uses the custom-food menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		int menuResId = R.menu.log_custom_food;
		if (editFoodEntryId != null)
		{
			menuResId = R.menu.save_button;
		}
		getMenuInflater().inflate(menuResId, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		// Both the save and done actions lead to the same logging path.
		if (item.getItemId() == R.id.action_save ||
				item.getItemId() == R.id.action_done)
		{
			maybeLogFoodItemAndFinish();
			handled = true;
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	
}
