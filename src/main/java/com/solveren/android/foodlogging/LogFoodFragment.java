/*
 * Shows a portion picker for one food and logs a new food entry, or updates an existing one, with
 * the unit and amount the user picks. Setup runs in stages. onViewCreated reads the SOURCE and
 * EDIT_FOOD_ENTRY_ID arguments and binds the views. onResume requests the recently-logged cache,
 * whose callback requests the master foods database, whose callback builds the loggable food,
 * easy-unit rows, precise picker, logging controller, preselection and more-options menu. A tap on
 * an easy-unit row or the precise add button builds a FoodUnitWithAmount, saves it and finishes.
 * onActivityFinish returns to the meal screen only after a new entry was logged.
 */
package com.solveren.android.foodlogging;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.android.foodlogging.fooddatabase.FoodLoggingSource;
import com.solveren.android.foodlogging.fooddatabase.FoodTable;
import com.solveren.android.foodlogging.fooddatabase.FoodTableFactory;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.ResourceAbstraction;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction;
import com.solveren.android.foodlogging.models.DisplayableFood;
import com.solveren.android.foodlogging.models.DisplayableFoodUnit;
import com.solveren.android.foodlogging.models.FoodUnitWithAmount;
import com.solveren.android.foodlogging.models.PreciseUnit;
import com.solveren.android.foodlogging.models.StandardUnit;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.foodlogging.Food;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.InformationMessageModalCardFragment;
import com.solveren.wlc.ui.common.ModalCardFragment;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.android.utils.ActivityExtras;
import com.lorbebex.common.android.utils.ActivityLauncher;
import com.lorbebex.noom.ui.CalloutList;
import com.lorbebex.noom.ui.SimpleCalloutListItemBuilder;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Listens to its own unit rows and add button, to precise-picker calorie changes, and to the host
 * activity finishing; all three are wired up in the setup stages below.
 */
public class LogFoodFragment
        extends BaseFragment
        implements View.OnClickListener,
        PreciseUnitPicker.OnCaloriesChangedListener,
        FragmentUtils.OnActivityFinishListener
{
    /**
     * Keys for the starting arguments. SOURCE is dereferenced without a null check once the
     * database arrives, so it must be supplied. A non-null EDIT_FOOD_ENTRY_ID switches the screen
     * into edit mode.
     */
    public enum Extras
    {
        SOURCE,
        EDIT_FOOD_ENTRY_ID
    }

    private FragmentContext context;
    private ViewGroup rootView;

    private FoodLoggingSource source;
    /**
     * Null unless editing; it decides between update and new log, highlighting, and which easy
     * unit the nutrition label describes.
     */
    private Long editFoodEntryId;

    private FoodUnitRenderer renderer;

    private LinearLayout easyUnitSelector;
    private PreciseUnitPicker preciseUnitSelector;
    private CustomFontView colorNameView;
    private TextView nameView;
    private TextView calorieCountView;
    private View addItemViaPreciseButton;

    /**
     * Keyed by the rendered unit name, not the raw name, so a stored unit name only finds its row
     * when it matches the rendered text exactly; a duplicate rendered name replaces the earlier
     * row in the map.
     */
    private Map<String, EasyUnitItem> easyUnitItemForUnitName;

    private RecentlyLoggedFoodCache recentlyLoggedFoodCache;

    /**
     * Stays null until the master foods database is available; every method that reads it runs
     * only after that stage has completed.
     */
    private LoggableFood loggableFood;
    private List<DisplayableFoodUnit> easyUnits;

    private FoodLoggingController foodLoggingController;

    private UnitTypeSelectorController unitTypeSelectorController;

    private Food food;

    /**
     * Set only when a new entry is logged, never on an update, so finishing after an edit does not
     * navigate back to the meal screen.
     */
    private boolean wasItemLogged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        return inflater.inflate(R.layout.portion_picker_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Wraps this fragment; later used for arguments, resources, finishing and the destroyed
        // checks in the async callbacks.
        this.context = new FragmentContext(this);
        this.rootView = (ViewGroup) view;

        // Both extras default to null when absent.
        ActivityExtras extras = ActivityExtras.getExtras(context.getStartingArguments(), Extras.values());
        source = extras.getSerializable(Extras.SOURCE, null);
        editFoodEntryId = extras.getLong(Extras.EDIT_FOOD_ENTRY_ID, null);

        colorNameView = (CustomFontView) view.findViewById(R.id.log_food_item_color_name);
        nameView = (TextView) view.findViewById(R.id.log_food_item_name);
        easyUnitSelector = (LinearLayout) view.findViewById(R.id.log_food_easy_units_ui);
        preciseUnitSelector = (PreciseUnitPicker) view.findViewById(R.id.log_food_precise_units_picker);
        addItemViaPreciseButton = view.findViewById(R.id.log_food_precise_units_add);
        calorieCountView = (TextView) view.findViewById(R.id.log_food_calories);

        // Turns unit names into display strings; those strings are the keys of
        // easyUnitItemForUnitName.
        renderer = new FoodUnitRenderer(ResourceAbstraction.onAndroid(context.getResources()));

        easyUnitItemForUnitName = new HashMap<>();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // First async stage. It is requested on every resume, so the later stages can run again;
        // initializeEasyUnits clears the existing rows before rebuilding them.
        RecentlyLoggedFoodCache.FoodCacheAvailableListener listener =
                new RecentlyLoggedFoodCache.FoodCacheAvailableListener()
                {
                    @Override
                    public void onAvailable(RecentlyLoggedFoodCache instance)
                    {
                        // Skips setup when the result arrives after the fragment is destroyed,
                        // since the views and context would no longer be usable.
                        if (!context.isDestroyed())
                        {
                            initRecentlyLoggedFoodCache(instance);
                        }
                    }
                };

        RecentlyLoggedFoodCache.requestInstance(context, listener);
    }

    private void initRecentlyLoggedFoodCache(RecentlyLoggedFoodCache recentlyLoggedFoodCache)
    {
        this.recentlyLoggedFoodCache = recentlyLoggedFoodCache;
        // Second async stage: the cache is stored first because preselection reads it, then the
        // database is requested behind a waiting dialog.
        FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(context,
                new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>()
                {
                    @Override
                    public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase)
                    {
                        if (!context.isDestroyed())
                        {
                            initWithMasterFoodsDatabase(masterFoodsDatabase);
                        }
                    }
                });
    }

    private void initWithMasterFoodsDatabase(PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase)
    {
        // Everything after this line depends on loggableFood, so it must come first.
        loggableFood = LoggableFoodFactory.getLoggableFood(context, masterFoodsDatabase, source);

        nameView.setText(loggableFood.getName());

        // Only master foods have a UUID; for other sources food stays unset, which later hides the
        // nutrition-facts option.
        if (source.getMasterFoodUuid() != null)
        {
            FoodTable foodTable = FoodTableFactory.createFoodTable(SqliteAbstraction.onAndroid(
                    masterFoodsDatabase.getDatabase()), context.getApplicationContext());

            food = foodTable.findByUuid(source.getMasterFoodUuid());
        }

        setupColorBarAndName();

        easyUnits = loggableFood.getEasyUnits();

        // Easy units win when any exist; the controller receives opposite flags, so exactly one
        // unit type is shown first.
        boolean isShowingEasyUnits = !easyUnits.isEmpty();

        unitTypeSelectorController =
                new UnitTypeSelectorController(context,
                        rootView,
                        calorieCountView,
                        isShowingEasyUnits,
                        !isShowingEasyUnits);

        // Both unit views and the logging controller must exist before preselection, which reads
        // the edited entry and the time slot and then drives either view.
        initializeEasyUnits();
        initializePreciseUnits();

        foodLoggingController = FoodLoggingUtils.createFoodLoggingController(context, context.getStartingArguments());

        maybePreselectUnitAndAmount();

        // Each flag removes one menu option. For example, a food with no master UUID, no loaded
        // food and a null color sets all three, and the menu button is hidden.
        final boolean hideFlagging = source.getMasterFoodUuid() == null;
        final boolean hideNutritionData = food == null || food.getNutritionalData() == null;
        // Color info is offered only for a non-null color contained in FoodType.REAL_FOOD, the
        // same test showFoodColorInfoModalCard applies.
        final boolean hideFoodColorInfo = loggableFood.getFoodColor() == null ||
                !Arrays.asList(FoodType.REAL_FOOD).contains(
                        loggableFood.getFoodColor());

        final View moreOptionsMenuView = rootView.findViewById(R.id.log_food_item_more_menu);

        if (hideNutritionData && hideFlagging && hideFoodColorInfo)
        {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            moreOptionsMenuView.setVisibility(View.INVISIBLE);
        }
        else
        {
            moreOptionsMenuView.setVisibility(View.VISIBLE);
            moreOptionsMenuView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The flags are captured as finals so the menu built on each tap matches the
                    // state at setup.
                    showMoreOptionsMenu(moreOptionsMenuView, hideNutritionData, hideFlagging, hideFoodColorInfo);
                }
            });
        }
    }

    /**
     * The label is hidden when either resource id is 0, which happens for a non-null color other
     * than GREEN, YELLOW or RED. A null color shows the recipe text and icon, but a tap on it does
     * nothing because the info card requires a non-null real-food color.
     */
    private void setupColorBarAndName()
    {
        FoodType color = loggableFood.getFoodColor();
        int stringId = getFoodColorText(color);
        int iconId = getFoodColorImage(color);

        if (stringId == 0 || iconId == 0)
        {
            colorNameView.setVisibility(View.INVISIBLE);
        }
        else
        {
            colorNameView.setTextColorId(DisplayableFood.getColorResId(color));
            colorNameView.setText(stringId);
            // Places the icon on the left side only.
            colorNameView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            colorNameView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showFoodColorInfoModalCard();
                }
            });
        }
    }

    /**
     * A null color maps to the recipe icon; any color without a case returns 0, meaning no icon.
     */
    @DrawableRes
    private int getFoodColorImage(FoodType color)
    {
        int resId;

        if (color == null)
        {
            resId = R.drawable.portion_picker_food_type_recipes;
        }
        else
        {
            switch (color)
            {
                case GREEN:
                {
                    resId = R.drawable.circle_apple_medium;
                    break;
                }
                case YELLOW:
                {
                    resId = R.drawable.circle_sun_medium;
                    break;
                }
                case RED:
                {
                    resId = R.drawable.circle_cherry_medium;
                    break;
                }
                default:
                {
                    resId = 0;
                    break;
                }
            }
        }

        return resId;
    }

    /**
     * Must stay in step with getFoodColorImage, because the caller hides the label when either
     * lookup returns 0.
     */
    @StringRes
    private int getFoodColorText(FoodType color)
    {
        int resId;

        if (color == null)
        {
            resId = R.string.log_food_recipe;
        }
        else
        {
            switch (color)
            {
                case GREEN:
                {
                    resId = R.string.log_food_green_food;
                    break;
                }
                case YELLOW:
                {
                    resId = R.string.log_food_yellow_food;
                    break;
                }
                case RED:
                {
                    resId = R.string.log_food_red_food;
                    break;
                }
                default:
                {
                    resId = 0;
                    break;
                }
            }
        }

        return resId;
    }

    /**
     * Does nothing when there are no easy units, leaving the selector and map untouched.
     */
    private void initializeEasyUnits()
    {
        if (!easyUnits.isEmpty())
        {
            easyUnitSelector.removeAllViews();

            for (int i = 0; i < easyUnits.size(); i++)
            {
                DisplayableFoodUnit displayableFoodUnit = easyUnits.get(i);

                String name = renderer.render(displayableFoodUnit.getName());
                EasyUnitItem item = new EasyUnitItem(context,
                        name,
                        displayableFoodUnit.getCalories(),
                        this);
                // Each row receives this fragment as its click listener, so a tap reaches onClick
                // as an EasyUnitItem.
                easyUnitItemForUnitName.put(name, item);

                // Inserting at index i keeps the rows in the order of easyUnits.
                easyUnitSelector.addView(item, i);

                // Passes true only for the final row.
                boolean isLast = i == easyUnits.size() - 1;
                item.showBottomSeparator(isLast);
            }
        }
    }

    private void initializePreciseUnits()
    {
        List<PreciseUnit> preciseUnits = loggableFood.getPreciseUnits();

        // The units must be set before reading current calories below.
        preciseUnitSelector.setUnits(preciseUnits);
        preciseUnitSelector.setOnCaloriesChangedListener(this);
        // Calls the handler directly so the calorie label shows the picker's starting value before
        // any change event.
        onCaloriesChanged(preciseUnitSelector.getCurrentCalories());

        addItemViaPreciseButton.setOnClickListener(this);
        // Asks the parent not to intercept the touch so a scrolling container does not steal it;
        // returning false lets the normal click still fire.
        addItemViaPreciseButton.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                }
        );
    }

    /**
     * If this fragment started with the intent to edit a food entry, then we'll check to see if we can
     * immediately select an easy unit to show as the user's current unit of choice.  Alternatively, we'll
     * check to see if there is a most frequently used unit in the user's recent portion picks to auto-
     * select.
     */
    private void maybePreselectUnitAndAmount()
    {
        // Nothing is preselected for a plain new log that did not come from recent results.
        if (editFoodEntryId != null || source.isRecentResult())
        {
            String selectedUnitName = null;
            Double selectedUnitAmount = null;
            Integer selectedUnitCalories = null;

            if (editFoodEntryId != null)
            {
                FoodEntry foodEntry = foodLoggingController.getFoodEntryFromId(editFoodEntryId);

                if (foodEntry != null)
                {
                    // The unit name is read from the entry's "unitName" extra data, with null when
                    // missing.
                    selectedUnitName = foodEntry.getExtraDataValue("unitName", null);
                    selectedUnitCalories = foodEntry.getCaloriesForFoodEntry();
                    // A custom food with no saved unit name leaves the amount null, so selection
                    // below goes by total calories; any other entry keeps its servings, though a
                    // null unit name still skips selection at the check below.
                    if (selectedUnitName == null && foodEntry.getCustomFoodUuid() != null)
                    {
                        // Custom foods without a saved unit name fall back to the calorie unit.
                        ResourceAbstraction.FoodResources resources = ResourceAbstraction.onAndroid(getResources());
                        PreciseUnit preciseUnit = PreciseUnit.fromStandardUnit(StandardUnit.CALORIE, resources, 1.0);
                        selectedUnitName = preciseUnit.getName();
                    }
                    else
                    {
                        selectedUnitAmount = foodEntry.getServings();
                    }
                }
            }
            else
            {
                // In the recent-result path the amount is never set, so the precise picker is
                // positioned by calories.
                selectedUnitName = getMostFrequentlyUsedUnitName();

                // Calories are looked up first for the current time slot and the chosen unit name.
                selectedUnitCalories = recentlyLoggedFoodCache.getMostFrequentlyUsedCalories(source.getMasterFoodUuid(),
                        foodLoggingController.getTimeSlot(),
                        selectedUnitName);
                // If no calories were found for this time slot, look across all time slots.
                if (selectedUnitCalories == null)
                {
                    selectedUnitCalories = recentlyLoggedFoodCache.getMostFrequentlyUsedCalories(
                            source.getMasterFoodUuid(),
                            selectedUnitName);
                }
            }

            if (selectedUnitName != null)
            {
                // Exact, case-sensitive lookup against the rendered easy-unit names.
                EasyUnitItem easyUnitItem = easyUnitItemForUnitName.get(selectedUnitName);

                // A matching easy unit is only highlighted when editing; for a recent result
                // nothing changes and the easy view stays as set up.
                if (easyUnitItem != null)
                {
                    // Only highlight the unit when editing an existing entry.
                    if (editFoodEntryId != null)
                    {
                        easyUnitItem.highlightItem();
                    }
                }
                else
                {
                    // No easy row matched, so the unit is treated as precise and its per-unit
                    // calories are looked up case-insensitively.
                    Double selectedUnitCaloriesPerUnit = findCaloriesPerUnitForUnitName(selectedUnitName);

                    // For example, editing an entry of 2.0 servings of a unit that has no easy row
                    // selects that unit with amount 2.0, while a custom-food entry of 250 calories
                    // selects the calorie unit at 250 calories.
                    if (selectedUnitAmount != null)
                    {
                        preciseUnitSelector.selectUnitNameAndAmount(selectedUnitName, selectedUnitCaloriesPerUnit, selectedUnitAmount);
                    }
                    else
                    {
                        preciseUnitSelector.selectUnitNameAndCalories(selectedUnitName, selectedUnitCalories, selectedUnitCaloriesPerUnit);
                    }
                    // Switches the screen to the precise picker so the preselected value is
                    // visible.
                    unitTypeSelectorController.switchToPreciseUnits();
                }
            }
        }
    }

    /**
     * We want to get the most-frequently used unit for the given meal time, but a unit that has been
     * logged only once isn't considered to have an accurate frequency yet.  If the most frequent unit for
     * the meal time was logged fewer than two times, we do the same check across all meal times for the
     * given food.  If that unit was also logged fewer than two times, no unit is returned.
     */
    private String getMostFrequentlyUsedUnitName()
    {
        // First tries the most frequent unit within the current time slot.
        String mostFrequentUnitName = recentlyLoggedFoodCache.getMostFrequentlyUsedUnitName(
                source.getMasterFoodUuid(),
                foodLoggingController.getTimeSlot()
        );

        int frequency = recentlyLoggedFoodCache.getUnitNameFrequency(
                source.getMasterFoodUuid(),
                mostFrequentUnitName,
                foodLoggingController.getTimeSlot());

        // For example, if the slot's top unit was logged once, frequency is 1, so the query
        // repeats across all time slots; if that unit was logged three times overall, it is
        // returned.
        if (StringUtils.isEmpty(mostFrequentUnitName) || frequency < 2)
        {
            mostFrequentUnitName = recentlyLoggedFoodCache.getMostFrequentlyUsedUnitName(source.getMasterFoodUuid());
            frequency = recentlyLoggedFoodCache.getUnitNameFrequency(source.getMasterFoodUuid(), mostFrequentUnitName);
        }

        // Applies to whichever query ran last, so a single overall use still yields null.
        if (frequency < 2)
        {
            mostFrequentUnitName = null;
        }

        return mostFrequentUnitName;
    }

    /**
     * Returns the calories per unit for a name, searching precise units first and then easy units,
     * ignoring case; null when neither list has it.
     */
    private Double findCaloriesPerUnitForUnitName(String unitName)
    {
        Double caloriesPerUnit = null;

        for (PreciseUnit preciseUnit : preciseUnitSelector.getUnits())
        {
            if (preciseUnit.getName().equalsIgnoreCase(unitName))
            {
                caloriesPerUnit = preciseUnit.getCalories();
                break;
            }
        }

        if (caloriesPerUnit == null)
        {
            for (DisplayableFoodUnit displayableFoodUnit : easyUnits)
            {
                if (displayableFoodUnit.getName().equalsIgnoreCase(unitName))
                {
                    caloriesPerUnit = displayableFoodUnit.getCalories();
                    break;
                }
            }
        }

        return caloriesPerUnit;
    }

    @Override
    public void onCaloriesChanged(double calories)
    {
        // Rounds to the nearest whole calorie, for example 152.5 shows as 153.
        String text = getString(R.string.food_logging_cal, Math.round(calories));
        calorieCountView.setText(text);
    }

    @Override
    public void onClick(View v)
    {
        // Stays null for any other view, in which case nothing is saved and the screen stays open.
        FoodUnitWithAmount foodUnitWithAmount = null;

        if (v instanceof EasyUnitItem)
        {
            EasyUnitItem item = (EasyUnitItem) v;
            DisplayableFoodUnit displayableFoodUnit = new DisplayableFoodUnit(item.getName(), item
                    .getCalories());
            // An easy unit is always logged as exactly one of that unit, with the row's calories.
            foodUnitWithAmount = new FoodUnitWithAmount(1.0).setEasyUnit(displayableFoodUnit);
        }
        else if (v == addItemViaPreciseButton)
        {
            PreciseUnit currentUnit = preciseUnitSelector.getCurrentUnit();
            double currentAmount = preciseUnitSelector.getCurrentAmount();

            foodUnitWithAmount = new FoodUnitWithAmount(currentAmount)
                    .setPreciseUnit(currentUnit);
        }

        if (foodUnitWithAmount != null)
        {
            FoodEntry foodEntry = null;
            // If the edit id finds no entry, the code falls through to logging a new entry
            // instead.
            if (editFoodEntryId != null)
            {
                foodEntry = foodLoggingController.getFoodEntryFromId(editFoodEntryId);
            }

            if (foodEntry != null)
            {
                loggableFood.updateWithUnit(foodEntry, foodLoggingController, foodUnitWithAmount);
            }
            else
            {
                loggableFood.logWithUnit(context, foodLoggingController, foodUnitWithAmount);
                wasItemLogged = true;
            }

            // The screen closes after either an update or a new log.
            context.finish();
        }
    }

    @Override
    public void onActivityFinish()
    {
        // Navigation back to the meal screen happens only after a new log, using the same starting
        // arguments.
        if (wasItemLogged)
        {
            AddItemsToMealActivity.returnToScreen(context, context.getStartingArguments());
        }
    }

    /**
     * Items are added in the order nutrition facts, flagging, color info. The menu button is wired
     * only when at least one flag is false, so the list is never empty here.
     */
    private void showMoreOptionsMenu(View triggeringView, boolean hideNutritionData, final boolean hideFlagging, boolean hideFoodColorInfo)
    {
        List<CalloutList.CalloutItem> items = new ArrayList<>();
        if (!hideNutritionData)
        {
            CalloutList.CalloutItem nutritionFactsLabelItem = new SimpleCalloutListItemBuilder(context).
                    withImage(R.drawable.nutrition_facts_icon).
                    withLabel(R.string.nutrition_facts_label_text).
                    withListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            launchNutritionFactsLabelFragment();
                        }
                    }).build();
            items.add(nutritionFactsLabelItem);
        }
        if (!hideFlagging)
        {
            CalloutList.CalloutItem flagForCorrectionItem = new SimpleCalloutListItemBuilder(context).
                    withImage(R.drawable.flag_food_item_icon).
                    withLabel(R.string.food_item_flagging_label).
                    withListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            launchFoodFlaggingSurveyFragment();
                        }
                    }).build();
            items.add(flagForCorrectionItem);
        }
        if (!hideFoodColorInfo)
        {
            CalloutList.CalloutItem foodColorInfoItem = new SimpleCalloutListItemBuilder(context).
                    withImage(R.drawable.food_item_color_info_icon).
                    withLabel(R.string.log_food_color_info_label).
                    withListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showFoodColorInfoModalCard();
                        }
                    }).build();
            items.add(foodColorInfoItem);
        }

        CalloutList.CalloutItem[] itemsArray = items.toArray(new CalloutList.CalloutItem[items.size()]);
        // The callout list is built against the tapped view; the instance is not kept.
        new CalloutList(context, triggeringView, itemsArray);
    }

    /**
     * Shows nothing unless the color is non-null and in FoodType.REAL_FOOD.
     */
    private void showFoodColorInfoModalCard()
    {
        FoodType color = loggableFood.getFoodColor();

        if (color != null && Arrays.asList(FoodType.REAL_FOOD).contains(color))
        {
            int headlineResId = -1;
            // The body text comes from the curriculum configuration for this color, while the
            // headline comes from the switch below.
            String description = CurriculumConfigurationManager.get(context).getDescriptionForColor(color);
            switch (color)
            {
                case GREEN:
                    headlineResId = R.string.log_food_green_food_dialog_title;
                    break;
                case RED:
                    headlineResId = R.string.log_food_red_food_dialog_title;
                    break;
                case YELLOW:
                    headlineResId = R.string.log_food_yellow_food_dialog_title;
                    break;
                default:
                    break;
            }

            // A depth of 1 matches the single card in front of this screen.
            new InformationMessageModalCardFragment.Launcher(context).
                    withHeadline(headlineResId).
                    withBody(description).
                    withButton(R.string.ok).
                    withCardStackDepth(1).
                    show();
        }
    }

    /**
     * Computes the calories, and when possible a serving-size string, for the currently shown unit
     * and opens the nutrition-facts card with them.
     */
    private void launchNutritionFactsLabelFragment()
    {
        FoodUnitWithAmount foodUnitWithAmount = null;
        Integer calories = null;

        // Precise view: uses the picker's current unit and amount.
        if (unitTypeSelectorController.isShowingPreciseUnits())
        {
            PreciseUnit preciseUnit = preciseUnitSelector.getCurrentUnit();
            StandardUnit standardType = preciseUnit.getOriginalStandardUnit();

            double amount = preciseUnitSelector.getCurrentAmount();
            foodUnitWithAmount = new FoodUnitWithAmount(amount).setPreciseUnit(preciseUnit);
            calories = foodUnitWithAmount.getCalories();

            // Basic units don't get a serving size string.
            boolean isBasicUnit = standardType != null && (standardType.equals(StandardUnit.CALORIE) || standardType.equals(StandardUnit.G) || standardType.equals(StandardUnit.ML));
            // The calories computed above are still sent; only the serving-size string is dropped,
            // via the null check before launch.
            if (isBasicUnit)
            {
                foodUnitWithAmount = null;
            }
        }
        else
        {
            // Easy view: uses the edited entry's unit when its name matches a row; otherwise the
            // second easy unit when there are several, else the first. For example, with three
            // easy units and no edit, index 1 is used.
            EasyUnitItem selectedUnitItem = null;
            if (editFoodEntryId != null)
            {
                FoodEntry editFoodEntry = foodLoggingController.getFoodEntryFromId(editFoodEntryId);
                String editFoodEntryUnitName = editFoodEntry == null ? null : editFoodEntry.getExtraDataValue("unitName", null);
                if (editFoodEntryUnitName != null)
                {
                    selectedUnitItem = easyUnitItemForUnitName.get(editFoodEntryUnitName);
                }
            }

            DisplayableFoodUnit displayableFoodUnit;
            if (selectedUnitItem != null)
            {
                displayableFoodUnit = new DisplayableFoodUnit(selectedUnitItem.getName(), selectedUnitItem.getCalories());
            }
            else
            {
                int atIndex = 0;
                if (easyUnits.size() > 1)
                {
                    atIndex = 1;
                }
                displayableFoodUnit = easyUnits.get(atIndex);
            }
            // As with logging, an easy unit counts as an amount of 1.0.
            foodUnitWithAmount = new FoodUnitWithAmount(1.0).setEasyUnit(displayableFoodUnit);
            calories = foodUnitWithAmount.getCalories();
        }

        UUID uuid = source.getMasterFoodUuid();
        // Passes the food UUID, the calories and the existing card count, so the new card stacks
        // one above this screen.
        Intent intent = ActivityLauncher.withEmptyIntent(context,
                NutritionFactsLabelFragment.Extras.values(),
                ModalCardFragment.Extras.values()).withExtra(NutritionFactsLabelFragment.Extras.FOOD_UUID, uuid).
                withExtra(NutritionFactsLabelFragment.Extras.CALORIES_AMOUNT, calories).
                withExtra(ModalCardFragment.Extras.NUMBER_OF_EXISTING_CARDS, 1).
                getCurrentIntent();
        if (foodUnitWithAmount != null)
        {
            // The serving-size string is added separately because it may be absent.
            intent.putExtra(NutritionFactsLabelFragment.Extras.SERVING_SIZE_STRING.name(), foodUnitWithAmount.getPortionString(context));
        }

        SimpleModalCardActivity.startActivity(context, NutritionFactsLabelFragment.class, intent.getExtras());
    }

    /**
     * Opens the flagging survey for this master food; only the UUID and the card count are passed.
     */
    private void launchFoodFlaggingSurveyFragment()
    {
        UUID uuid = source.getMasterFoodUuid();
        Intent intent = ActivityLauncher.withEmptyIntent(context,
                FoodFlaggingSurveyFragment.Extras.values(),
                ModalCardFragment.Extras.values()).withExtra(FoodFlaggingSurveyFragment.Extras.FOOD_UUID, uuid).
                withExtra(ModalCardFragment.Extras.NUMBER_OF_EXISTING_CARDS, 1).
                getCurrentIntent();

        SimpleModalCardActivity.startActivity(context, FoodFlaggingSurveyFragment.class, intent.getExtras());
    }
}
