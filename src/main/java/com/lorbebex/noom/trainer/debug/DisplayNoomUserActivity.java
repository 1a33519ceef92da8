/*
 * Shows a text dump of the current user's attributes and the task content that applies to them.
 * onCreate asks the task-content database manager for the database, and an anonymous adapter
 * passes the result to onDatabaseAvailable. That method loads the user as of the start of today,
 * filters the published content for that user, and writes the combined description into the text
 * view. The text is set only in that callback.
 */
package com.lorbebex.noom.trainer.debug;

import android.os.Bundle;
import android.widget.TextView;

import com.solveren.common.utils.DateUtils;
import com.solveren.wlc.databases.DatabaseLoadingAdapter;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.noom.trainer.database.TaskContentDatabaseDefinition;
import com.lorbebex.noom.trainer.database.TaskContentTable;
import com.lorbebex.noom.trainer.goals.client.ClientDataLoaderFactory;
import com.lorbebex.noom.trainer.goals.content.PrioritizedTaskContent;
import com.lorbebex.noom.trainer.goals.content.TaskContentAdapter;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.TaskContentFilter;
import com.lorbebex.noom.trainer.goals.generation.data.NoomUserLoader;
import com.lorbebex.noom.trainer.shared.DisplayNoomUserUtils;

import java.util.Calendar;

public class DisplayNoomUserActivity extends BaseFragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.lorbebex.resources.R.layout.display_noom_user_screen);
        // The adapter only forwards the callback to the activity's public method, which does the
        // actual work.
        TaskContentDatabaseDefinition.getInstance().getManager(this).requestDatabase(new DatabaseLoadingAdapter<TaskContentDatabaseDefinition>()
        {
            @Override
            public void onDatabaseAvailable(PreloadedDatabase<TaskContentDatabaseDefinition> database)
            {
                DisplayNoomUserActivity.this.onDatabaseAvailable(database);
            }
        });
    }

    public void onDatabaseAvailable(PreloadedDatabase<TaskContentDatabaseDefinition> database)
    {
        final TextView outputTextView = (TextView)findViewById(com.lorbebex.resources.R.id.debug_user_attributes_textview);
        // The user is loaded as of the beginning of the current day in the default time zone, with
        // data loaders bound to this activity.
        final NoomUser noomUser = NoomUserLoader.loadUser(DateUtils.getBeginningOfDay(Calendar.getInstance()), new ClientDataLoaderFactory(this));
        final TaskContentAdapter taskContentAdapter = new TaskContentTable(database);
        // Only published content is filtered, and the result is ranked for the loaded user and
        // then passed on for display.
        final PrioritizedTaskContent prioritizedContent = TaskContentFilter.filterTaskContent(taskContentAdapter.getPublishedContent(), noomUser);

        String noomUserAttributes = DisplayNoomUserUtils.getAllNoomUserInfo(noomUser, prioritizedContent);
        outputTextView.setText(noomUserAttributes);
    }
}
