/*
 * Shows one row of a breakdown page: a header with icon, title, subtitle and description, above
 * either a stacked progress bar for one food type or a list of nutrient-free foods. Each setup
 * method first stages the header fields, then setupHeader writes them into the inflated views and
 * keeps the references that onClick uses to toggle the header. For a food type, the food day's
 * entries are converted, filtered to that type, and shared by the subtitle, the progress bar and
 * the calories-left label.
 */
package com.solveren.android.foodlogging.breakdown;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.android.foodlogging.FoodTypeUtils;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.models.DisplayableFoodEntryFactory;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.lorbebex.calorific.FoodEntry;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BreakdownScreenCell extends RelativeLayout implements View.OnClickListener{
    /**
     * Indexed by FoodType.ordinal(), so entries must follow the enum's order and only ordinals 0
     * to 2 are valid.
     */
    private static final int[] HEADER_TITLES = {R.string.breakdown_heading_green, R.string.breakdown_heading_yellow, R.string.breakdown_heading_red};
    /**
     * Indexed by ordinal minus one, so it covers ordinals 1 and 2 only.
     */
    public static final int[] WARNING_ICON_BACKGROUNDS = {R.drawable.breakdown_warning_yellow, R.drawable.breakdown_warning_red};
    /**
     * Indexed by FoodType.ordinal() in the same way as HEADER_TITLES.
     */
    public static final int[] HEADER_ICONS = {R.drawable.breakdown_icon_green, R.drawable.breakdown_icon_yellow, R.drawable.breakdown_icon_red};


    /**
     * Looked up in setupHeader, which also registers this cell as the header's click listener, so
     * onClick always finds this and the other view references set.
     */
    private View header;

    private FoodType foodType;
    private int headerIcon;
    /**
     * A color resource id, not a resolved color; it is passed to setTextColorId and
     * setBackgroundResource.
     */
    private int headerColor;

    /**
     * The text fields are staged by the setup methods and then written into their views by
     * setupHeader.
     */
    private String headerTitleText;
    private CustomFontView headerTitleTextView;

    private String headerSubtitleText;
    private CustomFontView headerSubtitleTextView;

    private String headerDescriptionText;
    private TextView headerDescription;

    /**
     * Read by setProgressBar and setCaloriesLeftLabel, so it must be set before they run;
     * setupUiForNutrientFreeItems leaves it unchanged.
     */
    private BreakdownScreenStrategy breakdownScreenStrategy;

    public BreakdownScreenCell(Context context) {
        super(context);
        init();
    }

    public BreakdownScreenCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BreakdownScreenCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflates the cell layout into this view, so the findViewById calls below search its
        // children.
        LinearLayout.inflate(getContext(), R.layout.breakdown_screen_cell, this);
    }

    public void setupUiForBreakdown(PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase, FoodType foodType, BreakdownScreenStrategy breakdownScreenStrategy) {
        // Converts the whole food day's entries through the factory, then keeps only the given
        // type; the result feeds the subtitle, the progress bar and the calories-left label.
        List<FoodEntry> foodEntriesForBreakdown = DisplayableFoodEntryFactory.getFoodEntriesForBreakdown(getContext(), masterFoodsDatabase, breakdownScreenStrategy.getFoodDay().getFoodEntries());
        foodEntriesForBreakdown = FoodDay.getFoodEntriesByType(foodEntriesForBreakdown, foodType);

        this.foodType = foodType;
        // Stored before setProgressBar and setCaloriesLeftLabel, which read this field rather than
        // a parameter.
        this.breakdownScreenStrategy = breakdownScreenStrategy;
        headerIcon = HEADER_ICONS[foodType.ordinal()];
        headerColor = FoodTypeUtils.colorForFoodType(foodType);
        headerTitleText = getContext().getString(HEADER_TITLES[foodType.ordinal()]);
        headerSubtitleText = breakdownScreenStrategy.getBudgetLabelString(this.foodType, foodEntriesForBreakdown);
        headerDescriptionText = CurriculumConfigurationManager.get(getContext()).getDescriptionForColor(foodType);
        setupHeader();
        setProgressBar(foodEntriesForBreakdown, masterFoodsDatabase, foodType);
        setCaloriesLeftLabel(foodType, foodEntriesForBreakdown);
    }

    public void setupUiForNutrientFreeItems(PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase, BreakdownScreenStrategy breakdownScreenStrategy) {
        List<FoodEntry> foodEntriesForBreakdown = DisplayableFoodEntryFactory.getFoodEntriesForBreakdown(getContext(), masterFoodsDatabase, breakdownScreenStrategy.getFoodDay().getFoodEntries());
        // Every entry except water whose nutrient count under this strategy is zero, sorted by
        // type.
        List<FoodEntry> nutrientFreeItems = getNutrientFreeItems(foodEntriesForBreakdown, breakdownScreenStrategy);

        // With nothing to list, the whole cell is hidden and its header is never set up.
        if (nutrientFreeItems.size() == 0) {
            setVisibility(View.GONE);
        }
        else {
            headerIcon = R.drawable.breakdown_icon_nutrient_free;
            // A color resource id like the others, so onClick can also use it as the header
            // background.
            headerColor = R.color.pbr;
            headerTitleText = breakdownScreenStrategy.getTitleForNutrientFreeFood();
            // Empty, so the header shows no text while in its subtitle state.
            headerSubtitleText = "";
            headerDescriptionText = breakdownScreenStrategy.getDescriptionForNutrientFreeFood();
            setupHeader();

            // This cell lists items instead of drawing a bar.
            findViewById(R.id.screen_cell_progress_bar).setVisibility(View.GONE);
            populateNutrientFreeItemsListView(masterFoodsDatabase, nutrientFreeItems);
        }
    }

    private void setupHeader() {
        header = findViewById(R.id.breakdown_cell_header);
        // Registering here, before the references below are stored, is fine because a click can
        // only be handled after this method returns.
        header.setOnClickListener(this);
        setHeaderIcon();
        headerTitleTextView = setHeaderTitle();
        headerSubtitleTextView = setHeaderSubtitleLabel();
        headerDescription = setHeaderDescription();
    }

    private CustomFontView setHeaderTitle() {
        CustomFontView headerTextView = (CustomFontView) findViewById(R.id.breakdown_cell_title);
        headerTextView.setTextColorId(headerColor);
        headerTextView.setText(headerTitleText);

        return headerTextView;
    }

    public CustomFontView setHeaderSubtitleLabel() {
        CustomFontView budgetTextView = (CustomFontView) findViewById(R.id.breakdown_cell_subtitle);
        budgetTextView.setText(headerSubtitleText);

        return budgetTextView;
    }

    public TextView setHeaderDescription() {
        TextView description = (TextView) findViewById(R.id.breakdown_cell_description);
        description.setText(headerDescriptionText);

        return description;
    }

    private void setHeaderIcon() {
        ImageView iconView = (ImageView) findViewById(R.id.breakdown_cell_food_type_icon);
        iconView.setImageResource(headerIcon);
    }

    /**
     * Toggles the header. With the subtitle showing, it switches to the description on a
     * headerColor background with a white title; otherwise it switches back to the subtitle on
     * white with the title in headerColor. Which state comes first depends on the layout's initial
     * visibilities.
     */
    @Override
    public void onClick(View view) {
        int headerBackgroundColor = R.color.white;
        int headlineColor = headerColor;

        if (headerSubtitleTextView.getVisibility() == View.VISIBLE) {
            headerBackgroundColor = headerColor;
            headlineColor = R.color.white;
            headerSubtitleTextView.setVisibility(View.GONE);
            headerDescription.setVisibility(View.VISIBLE);
        }
        else {
            headerSubtitleTextView.setVisibility(View.VISIBLE);
            headerDescription.setVisibility(View.GONE);
        }
        header.setBackgroundResource(headerBackgroundColor);
        headerTitleTextView.setTextColorId(headlineColor);
    }

    public void setProgressBar(List<FoodEntry> foodEntriesForBreakdown, PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase, FoodType foodType) {
        BreakdownScreenCellProgressBar progressBarView = (BreakdownScreenCellProgressBar) findViewById(R.id.screen_cell_progress_bar);
        progressBarView.addProgressBarPieces(foodEntriesForBreakdown, masterFoodsDatabase, foodType, breakdownScreenStrategy);
    }

    public void setCaloriesLeftLabel(FoodType foodType, List<FoodEntry> foodEntriesForBreakdown) {
        // Nothing changes unless the strategy wants a budget for this type; the label then keeps
        // its layout visibility.
        if (breakdownScreenStrategy.shouldShowBudget(foodType)) {
            int totalCalories = FoodDay.getCaloriesForEntries(foodEntriesForBreakdown);
            int colorBudget = breakdownScreenStrategy.getFoodDay().getCalorieGoalByFoodType(foodType);
            // Example: a budget of 500 with 620 logged gives -120, so the over branch shows 120
            // with a warning icon; 500 with 500 gives 0 and uses the left branch.
            int caloriesLeft = colorBudget - totalCalories;

            CustomFontView calLeftTextView = (CustomFontView) findViewById(R.id.breakdown_calories_left);
            calLeftTextView.setVisibility(View.VISIBLE);
            calLeftTextView.setTextColorId(FoodTypeUtils.colorForFoodType(foodType));

            String formatString;

            if (caloriesLeft >= 0) {
                formatString = getResources().getString(R.string.breakdown_cal_left);
                calLeftTextView.setText(String.format(formatString, caloriesLeft));
            } else {
                formatString = getResources().getString(R.string.breakdown_cal_over);
                calLeftTextView.setText(String.format(formatString, -caloriesLeft));
                // The warning icon is picked with ordinal minus one, the same indexing as
                // WARNING_ICON_BACKGROUNDS.
                calLeftTextView.setCompoundDrawablesWithIntrinsicBounds(WARNING_ICON_BACKGROUNDS[foodType.ordinal() - 1], 0, 0, 0);
                calLeftTextView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.spacing_xsmall));
            }
        }
    }

    private List<FoodEntry> getNutrientFreeItems(List<FoodEntry> foodEntriesForBreakdown, BreakdownScreenStrategy breakdownScreenStrategy) {
        List<FoodEntry> items = new ArrayList<>();

        for (FoodEntry foodEntry : foodEntriesForBreakdown) {
            // Water is excluded even when its nutrient count is zero.
            if (foodEntry.getFoodType() != FoodType.WATER && breakdownScreenStrategy.getNutrientCountForFoodEntry(foodEntry) == 0) {
                items.add(foodEntry);
            }
        }

        // Collections.sort is stable, so entries of one type keep their input order while types
        // follow the enum's declaration order.
        Collections.sort(items, new Comparator<FoodEntry>() {

            @Override
            public int compare(FoodEntry lhs, FoodEntry rhs) {
                return lhs.getFoodType().compareTo(rhs.getFoodType());
            }
        });

        return items;
    }

    private void populateNutrientFreeItemsListView(PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase, List<FoodEntry> nutrientFreeItems) {
        LinearLayout nutrientFreeItemsList = (LinearLayout) findViewById(R.id.nutrient_free_items_list);
        nutrientFreeItemsList.setVisibility(View.VISIBLE);

        // Decorated entries are paired with nutrientFreeItems by index, so the factory must return
        // one entry per input in the same order.
        List<DisplayableFoodEntry> decoratedFoodEntries = DisplayableFoodEntryFactory.decorateFoodEntries(getContext(), masterFoodsDatabase, nutrientFreeItems);

        for (int i = 0; i < decoratedFoodEntries.size(); i++) {
            DisplayableFoodEntry displayableFoodEntry = decoratedFoodEntries.get(i);
            FoodEntry foodEntry = nutrientFreeItems.get(i);
            // Inflated without a parent, then appended to the list below.
            CustomFontView row = (CustomFontView) inflate(getContext(), R.layout.breakdown_screen_cell_nutrient_free_item, null);

            row.setText(displayableFoodEntry.getTitle());

            // Each row starts with an oval, spacing_small pixels on each side, in the entry's own
            // type color rather than this cell's color.
            GradientDrawable colorIndicator = new GradientDrawable();
            colorIndicator.setShape(GradientDrawable.OVAL);
            int spacingSmall = getResources().getDimensionPixelSize(R.dimen.spacing_small);
            colorIndicator.setSize(spacingSmall, spacingSmall);
            // The color helper yields a resource id, which getColor resolves to the actual color.
            colorIndicator.setColor(getResources().getColor(FoodTypeUtils.colorForFoodType(foodEntry.getFoodType())));

            row.setCompoundDrawablesWithIntrinsicBounds(colorIndicator, null, null, null);
            nutrientFreeItemsList.addView(row);
        }
    }
}
