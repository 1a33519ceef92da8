/*
 * Builds a day's food breakdown screen once the master foods database is available. It loads the
 * food day for the requested date and asks the curriculum configuration which breakdown strategies
 * apply. It then adds one page per strategy to a ViewFlipper, each with a budget bar and four
 * BreakdownScreenCell rows. A SegmentedControl gets its items in the same order as the pages and
 * switches between them by index; with one page or none it is hidden.
 */
package com.solveren.android.foodlogging.breakdown;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.FoodLoggingUtils;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.android.foodlogging.utils.ActivityDataUtils;
import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.databases.PreloadedDatabaseWaitDialogController;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.FoodType;
import com.lorbebex.noom.ui.SegmentedControl;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BreakdownFragment extends BaseFragment implements SegmentedControl.OnClickListener {
    /**
     * Created in onViewCreated and also used as the Android context for inflating pages and
     * reading the food entries table.
     */
    private FragmentContext context;
    /**
     * Null until the database callback fires; createBreakdownView passes it to every cell, so
     * pages must not be built before it is set.
     */
    private PreloadedDatabase<MasterFoodsDatabaseDefinition> masterFoodsDatabase;
    /**
     * Holds one child page per strategy in strategy order, so a segment index is also a child
     * index.
     */
    private ViewFlipper screensContainer;

    //region BaseFragment
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.breakdown_screen_container, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = new FragmentContext(this);

        screensContainer = (ViewFlipper) view.findViewById(R.id.breakdown_screen_container);

        // Page setup waits for this callback; the database is stored before setupBreakdownScreens
        // runs because each cell reads it.
        FoodLoggingUtils.requestMasterFoodsDatabaseWithWaitingDialog(context,
                new PreloadedDatabaseWaitDialogController.OnDatabaseAvailableListener<MasterFoodsDatabaseDefinition>() {
                    @Override
                    public void onDatabaseAvailable(PreloadedDatabase<MasterFoodsDatabaseDefinition> database) {
                        // The callback can arrive after the fragment is torn down; setup calls
                        // getView() and adds child views, so it is skipped once the context
                        // reports destroyed.
                        if (!context.isDestroyed()) {
                            masterFoodsDatabase = database;
                            setupBreakdownScreens();
                        }
                    }
                });
    }
    //endregion

    private void setupBreakdownScreens() {
        ArrayList<Integer> items = new ArrayList<>();

        // The date comes from ActivityDataUtils.getDate, given the start of the current day and
        // the fragment's starting arguments.
        Calendar date = ActivityDataUtils.getDate(DateUtils.getBeginningOfDay(Calendar.getInstance()), context.getStartingArguments(), null);
        FoodEntriesTable foodEntriesTable = new FoodEntriesTable(context);

        FoodDay foodDay = foodEntriesTable.getFoodDay(date);

        List<BreakdownScreenStrategy> availableBreakdownScreenStrategies = CurriculumConfigurationManager
                .get(context)
                .getAvailableBreakdownScreenStrategies(foodDay);

        // Three or more pages request the shorter titles; for example three strategies give
        // abbreviated labels, two give full ones.
        boolean useAbbreviatedTitles = availableBreakdownScreenStrategies.size() > 2;

        for (BreakdownScreenStrategy breakdownScreenStrategy : availableBreakdownScreenStrategies) {
           screensContainer.addView(createBreakdownView(breakdownScreenStrategy));
           items.add(breakdownScreenStrategy.getTitleLabelStringId(useAbbreviatedTitles));
        }

        SegmentedControl segmentedControl = (SegmentedControl) getView().findViewById(R.id.breakdown_screen_control);
        // A single page needs no switcher, so the control appears only for two or more items and
        // starts on item 0, the flipper's first child.
        if (items.size() > 1) {
            segmentedControl.initWithItems(items);
            segmentedControl.selectItem(0);
            segmentedControl.setOnClickListener(this);
        }
        else {
            segmentedControl.setVisibility(View.GONE);
        }
    }

    private View createBreakdownView(BreakdownScreenStrategy breakdownScreenStrategy) {
        // Inflated with no parent; the caller adds it to the ViewFlipper.
        View breakdownView = View.inflate(context, R.layout.breakdown_screen, null);

        FrameLayout budgetBarContainer = (FrameLayout) breakdownView.findViewById(R.id.breakdown_budget_bar_container);
        budgetBarContainer.addView(breakdownScreenStrategy.getBudgetBar().getView());

        // All four cells get the same database and strategy; the nutrient-free cell hides itself
        // when it has nothing to list.
        BreakdownScreenCell nutrientFreeItemsCell = (BreakdownScreenCell) breakdownView.findViewById(R.id.nutrient_free_items_cell);
        nutrientFreeItemsCell.setupUiForNutrientFreeItems(masterFoodsDatabase, breakdownScreenStrategy);

        BreakdownScreenCell greenCell = (BreakdownScreenCell) breakdownView.findViewById(R.id.green_breakdown_cell);
        greenCell.setupUiForBreakdown(masterFoodsDatabase, FoodType.GREEN, breakdownScreenStrategy);

        BreakdownScreenCell yellowCell = (BreakdownScreenCell) breakdownView.findViewById(R.id.yellow_breakdown_cell);
        yellowCell.setupUiForBreakdown(masterFoodsDatabase, FoodType.YELLOW, breakdownScreenStrategy);

        BreakdownScreenCell redCell = (BreakdownScreenCell) breakdownView.findViewById(R.id.red_breakdown_cell);
        redCell.setupUiForBreakdown(masterFoodsDatabase, FoodType.RED, breakdownScreenStrategy);

        return breakdownView;
    }


    //region SegmentedControl.OnClickListener
    @Override
    public void onItemSelected(int itemIndex) {
        // Pages and segment items were added in the same loop, so index i names the same strategy
        // in both.
        screensContainer.setDisplayedChild(itemIndex);
    }
    //endregion
}
