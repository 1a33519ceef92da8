/*
 * Walks the user through two pedometer pages, a step-counting shake demo and then an intro page,
 * moving forward through a Next action in the menu. After the last page it completes the task
 * carried in the starting intent and closes.
 */
package com.solveren.wlc.ui.tasklist.taskviews.fourdayramp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solveren.wlc.ui.base.MultiPageActivity;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.resources.R;

import java.util.ArrayList;

public class LearnAboutPedometerActivity extends MultiPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionbarTitle(getString(R.string.play_with_pedometer));
        // The first page offers no back navigation.
        setFirstFragmentHasBackEnabled(false);

        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(new ShakePedometerFragment());
        pages.add(new PedometerIntroFragment());

        showPages(pages);
    }

    @Override
    protected void onLastClick() {
        // The task is completed from the starting intent before finish closes the activity.
        TaskDecorator.completeTaskFromIntent(getIntent(), this);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.next_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        if (id == R.id.action_next) {
            // Next advances only when the multi-page base allows it, and the event counts as
            // handled either way.
            showNextPageIfAllowed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
