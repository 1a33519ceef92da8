/*
 * Records on a NoomUser how recently each content item was interacted with, measured from the
 * user's task generation date. getLatestContentInteraction maps content ids to task times for
 * tasks interacted with in the previous 60 days. The id comes from a web task, or from a task's
 * prompt URI when one can be extracted. populateAttributes turns each time into whole days and
 * places ids in overlapping 7, 14, 21, 30 and 60-day sets. It then stores those sets and a map of
 * days since interaction as attributes.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.lorbebex.noom.trainer.database.TasksTable;
import com.lorbebex.noom.trainer.goals.WebTask;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.WebTaskDecorator;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoader;
import com.solveren.common.utils.TimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentInteractionDataLoader implements DataLoader {

    private Context appContext;

    public ContentInteractionDataLoader(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void populateAttributes(NoomUser user) {
        Map<String, Calendar> contentLatestInteractionMap = getLatestContentInteraction(user.getTaskGenerationDate());
        long currentClientDateInMillis = user.getTaskGenerationDate().getTimeInMillis();

        Map<String, Integer> daysSinceContentInteractionMap = new HashMap<>();
        Set<String> contentIdsInLast7Days = new HashSet<>();
        Set<String> contentIdsInLast14Days = new HashSet<>();
        Set<String> contentIdsInLast21Days = new HashSet<>();
        Set<String> contentIdsInLast30Days = new HashSet<>();
        Set<String> contentIdsInLast60Days = new HashSet<>();

        for (Map.Entry<String, Calendar> interaction : contentLatestInteractionMap.entrySet()) {
            // Integer division drops part-days, e.g. 36 hours gives 1 day and 23 hours gives 0. A
            // time after the generation date gives zero or less, which lands in every set.
            int daysSinceInteraction = (int) ((currentClientDateInMillis - interaction.getValue().getTimeInMillis()) / TimeUtils.ONE_DAY_IN_MILLISECS);

            // Keeps the smallest day count seen for an id.
            if (!daysSinceContentInteractionMap.containsKey(interaction.getKey()) || daysSinceContentInteractionMap.get(interaction.getKey()) > daysSinceInteraction) {
                daysSinceContentInteractionMap.put(interaction.getKey(), daysSinceInteraction);
            }

            // The buckets overlap: each id goes into every set whose window covers it, and 60 days
            // or more goes into none. For example, 10 days goes into the 14, 21, 30 and 60-day sets.
            if (daysSinceInteraction < 7) {
                contentIdsInLast7Days.add(interaction.getKey());
            }

            if (daysSinceInteraction < 14) {
                contentIdsInLast14Days.add(interaction.getKey());
            }

            if (daysSinceInteraction < 21) {
                contentIdsInLast21Days.add(interaction.getKey());
            }

            if (daysSinceInteraction < 30) {
                contentIdsInLast30Days.add(interaction.getKey());
            }

            if (daysSinceInteraction < 60) {
                contentIdsInLast60Days.add(interaction.getKey());
            }
        }

        user.setAttribute(NoomUserAttribute.CONTENT_IDS_DAYS_SINCE_INTERACTION_MAP, daysSinceContentInteractionMap);
        user.setAttribute(NoomUserAttribute.CONTENT_IDS_IN_LAST_WEEK, contentIdsInLast7Days);
        user.setAttribute(NoomUserAttribute.CONTENT_IDS_IN_LAST_TWO_WEEKS, contentIdsInLast14Days);
        user.setAttribute(NoomUserAttribute.CONTENT_IDS_IN_LAST_THREE_WEEKS, contentIdsInLast21Days);
        user.setAttribute(NoomUserAttribute.CONTENT_IDS_IN_LAST_THIRTY_DAYS, contentIdsInLast30Days);
        user.setAttribute(NoomUserAttribute.CONTENT_IDS_IN_LAST_SIXTY_DAYS, contentIdsInLast60Days);
    }

    /**
     * When several tasks share a content id, each put overwrites the last. The time kept is
     * therefore that of the last matching task in the order the table returns them.
     */
    private Map<String, Calendar> getLatestContentInteraction(Calendar now) {
        TasksTable tasksTable = TasksTable.getInstance(appContext);
        Map<String, Calendar> contentLatestInteractionMap = new HashMap<>();
        List<TaskDecorator> recentTasks = tasksTable.getTasksInteractedWithInPreviousDays(now, 60);

        for (TaskDecorator decorator : recentTasks) {
            if (decorator instanceof WebTaskDecorator) {
                WebTaskDecorator webTask = (WebTaskDecorator) decorator;
                contentLatestInteractionMap.put(webTask.getContentId(), webTask.getTime());

            } else if (decorator.hasPromptUri()) {
                // A task whose prompt URI yields no content id is skipped.
                String contentId = WebTask.extractContentId(decorator.getPromptUri());

                if (contentId != null) {
                    contentLatestInteractionMap.put(contentId, decorator.getTime());
                }
            }
        }

        return contentLatestInteractionMap;
    }
}
