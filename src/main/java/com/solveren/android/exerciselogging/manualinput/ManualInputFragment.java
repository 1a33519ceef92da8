/*
 * Hosts the manual input screen. It inflates the layout and, once the view exists, hands it with
 * the starting arguments to a ManualInputController. The save menu item stores the exercise,
 * remembers the inputs and then opens the coach screen, first showing a group share dialog when
 * the user is in a group.
 */
package com.solveren.android.exerciselogging.manualinput;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.android.groups.ShareExerciseWithGroupDialogController;
import com.solveren.wlc.ui.HomeActivityLauncher;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.resources.R;

public class ManualInputFragment extends BaseFragment implements MenuItem.OnMenuItemClickListener {

	private ManualInputController manualInputController;
    private FragmentContext context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manualinput_screen, container, false);
		return view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built only after the view exists, since the controller looks up its pickers in it.
        context = new FragmentContext(this);
        Bundle startingArguments = context.getStartingArguments();
        manualInputController = new ManualInputController(context, view, startingArguments);
    }

    @Override
	public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
		if (item.getItemId() == R.id.manual_input_save) {
            // Saving comes before saveSettings, and both read the current picker values.
            Exercise exercise = manualInputController.saveExercise();
            manualInputController.saveSettings();
            if (NoomGroupsUtilities.inNoomGroup(context)) {
                // In a group, the coach screen opens only after the share dialog is dismissed.
                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent coachIntent = HomeActivityLauncher.getIntentToLaunchCoach(context, true);
                        startActivity(coachIntent);
                    }
                };
                new ShareExerciseWithGroupDialogController(context, exercise, listener).show();
            } else {
                Intent coachIntent = HomeActivityLauncher.getIntentToLaunchCoach(context, true);
                startActivity(coachIntent);
            }
		} else {
            // Returns false for any other item, leaving it to other handlers.
            result = false;
        }
        return result;
	}

}
