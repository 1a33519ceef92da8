/*
 * Shows a graph of stored points for one measurement type and lets the user add a new one.
 * onViewCreated reads the type name from the starting arguments and falls back to WEIGHT. It loads
 * every point from that type's data store and hands them, with the type's graph config, to a
 * GraphController. The add action in the options menu opens MeasurementInputActivity carrying the
 * same type name, and onDestroy asks the controller to recycle its bitmaps.
 */
package com.solveren.wlc.ui.measurements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.measurements.MeasurementConfigFactory;
import com.lorbebex.noom.measurements.MeasurementType;
import com.lorbebex.noom.measurements.graph.GraphController;
import com.lorbebex.noom.measurements.graph.MeasurementPoint;
import com.lorbebex.resources.R;

import java.util.List;

public class MeasurementGraphFragment extends BaseFragment
{

	/**
	 * Key for the measurement type's enum name; the input fragment and the multi-mode fragment
	 * read and write the same key, so renaming it affects all three.
	 */
	public static final String EXTRA_MEASUREMENT_TYPE = "EXTRA_MEASUREMENT_TYPE";
	private GraphController graphController;
	private FragmentContext context;
	private MeasurementType measurementType;
    private List<MeasurementPoint> measurements;
    private MeasurementConfigFactory.MeasurementDataStore dataStore;
    private MeasurementConfigFactory.GraphDataConfig graphDataConfig;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.measurement_graph_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		context = new FragmentContext(this);

        String type = context.getStartingArguments().getString(EXTRA_MEASUREMENT_TYPE);
        if (type != null)
        {
            // valueOf throws IllegalArgumentException for a name that is not a MeasurementType
            // constant.
            measurementType = MeasurementType.valueOf(type);
        }
        else
        {
            measurementType = MeasurementType.WEIGHT;
        }

        dataStore = MeasurementConfigFactory.getInstance(context).getMeasurementDataStore(measurementType);
        measurements = dataStore.getAllMeasurementPoints();

        context.setTitle(R.string.weight_graph_title);
        graphDataConfig = MeasurementConfigFactory.getInstance(context).getGraphDataConfig(measurementType);
		// The controller is only built here, so it stays null if the view was never created.
		graphController = new GraphController(context, measurements, graphDataConfig, true);

		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Sets context at attach time as well, so it exists before onViewCreated replaces it.
		context = new FragmentContext(this);
	}

    @Override
    public void onDestroy()
    {
        // Covers a fragment that is destroyed without its view ever having been created.
        if (graphController != null)
        {
            graphController.recycleBitmaps();
        }
        super.onDestroy();
    }

    public static Intent getMeasurementGraphIntent(Context context, MeasurementType measurementType)
    {
        // The measurement type is not passed on yet; the weight graph is always launched.
        return HomeActivityLauncher.getIntentToLaunchWeightGraph(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_button, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        menu.removeItem(R.id.menu_go_pro);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal;
        // The add item is only inflated after setHasOptionsMenu in onViewCreated, which has
        // already set measurementType, so name() here does not see a null type.
        if (item.getItemId() == R.id.action_add)
        {
        	Intent intent = new Intent(context, MeasurementInputActivity.class);
			intent.putExtra(EXTRA_MEASUREMENT_TYPE, measurementType.name());
			context.startActivity(intent);
            retVal = true;
        }
        else
        {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

}
