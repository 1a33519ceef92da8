/*
 * Turns task content into tasks for a day. TaskContentFilter sorts published content into
 * priorities for a NoomUser. selectPrioritizedTaskContent then picks a fixed number at random per
 * priority, forces some messages in by content id prefix and keeps any content id from being
 * picked twice. Picks become web tasks, or coach custom tasks when they come from the coach's
 * schedule. The public entry points decide when to run: web content only for a structured
 * curriculum, and coach content only when a coach exists, minus content ids already scheduled that
 * day.
 */
package com.lorbebex.noom.trainer.goals.generation.generator;

import android.content.Context;

import com.solveren.common.utils.DateUtils;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.coaching.data.CoachingDataAccess;
import com.solveren.wlc.coaching.data.storage.CoachingSettings;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.lorbebex.noom.trainer.database.TaskContentDatabaseDefinition;
import com.lorbebex.noom.trainer.database.TaskContentTable;
import com.lorbebex.noom.trainer.goals.DailyTasks;
import com.lorbebex.noom.trainer.goals.Task;
import com.lorbebex.noom.trainer.goals.client.ClientDataLoaderFactory;
import com.lorbebex.noom.trainer.goals.content.CurriculumFilteringTaskContentAdapter;
import com.lorbebex.noom.trainer.goals.content.ListTaskContentAdapter;
import com.lorbebex.noom.trainer.goals.content.PrioritizedTaskContent;
import com.lorbebex.noom.trainer.goals.content.TaskContent;
import com.lorbebex.noom.trainer.goals.content.TaskContentAdapter;
import com.lorbebex.noom.trainer.goals.decorator.CoachCustomTaskDecorator;
import com.lorbebex.noom.trainer.goals.decorator.TaskDecorator;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.NoomUserAttribute;
import com.lorbebex.noom.trainer.goals.generation.TaskContentFilter;
import com.lorbebex.noom.trainer.goals.generation.data.NoomUserLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentTaskGenerator {

  // number of randomly selected message tasks
  private static final int MESSAGE_PRIORITY_TASKS = 1;

  // number of randomly selected high priority tasks
  private static final int HIGH_PRIORITY_TASKS = 1;

  // number of randomly selected normal priority tasks
  private static final int NORMAL_PRIORITY_TASKS = 2;

  /**
   * Chance that a matching food survey message is forced in; when the draw fails its id is ignored
   * for the day instead.
   */
  private static final double FOOD_HAPPINESS_SURVEY_PERCENT = 0.2;

  /**
   * these are fractions, rather than max count, because we only want some users doing this
   * a value of 1.0 would be all users
   */
  private static final double GROUPS_HAPPINESS_SURVEY_PERCENT = 0.1;

  /**
   * Targeted always-show content is appended after the selected content; selection excludes those
   * ids so it is not added twice.
   */
  public static void maybeAddTasks(final NoomUser noomUser, final List<Task> tasks, final TaskContentAdapter taskContentAdapter) {
    final PrioritizedTaskContent prioritizedContent = TaskContentFilter.filterTaskContent(taskContentAdapter.getPublishedContent(), noomUser);

    final PrioritizedTaskContent selectedPrioritizedContent = selectPrioritizedTaskContent(prioritizedContent);


    // add successfully filtered tasks
    addTaskContentAsTasks(
        tasks,
        selectedPrioritizedContent.getSelectedContentByPriority(PrioritizedTaskContent.Priority.MESSAGE),
        selectedPrioritizedContent.getSelectedContentByPriority(PrioritizedTaskContent.Priority.HIGH),
        selectedPrioritizedContent.getSelectedContentByPriority(PrioritizedTaskContent.Priority.NORMAL));

    // add content that is always shown when targeted
    addTaskContentAsTasks(tasks, prioritizedContent.getAlwaysShowIfTargetedContent());
  }

  /**
   * Adds nothing without a coach or when the schedule is null; the schedule list is wrapped in an
   * adapter so it goes through the same filtering.
   */
  public static void maybeAddCoachCustomContentTasks(final NoomUser noomUser, final List<Task> tasks, Context context) {
    if (CoachingDataAccess.hasCoach(context)) {
      CoachingDataAccess coachingDataAccess = new CoachingDataAccess(context);
      List<TaskContent> customContentSchedule = coachingDataAccess.getCustomContentSchedule();
      if (customContentSchedule != null) {
        final TaskContentAdapter customContentAdapter = new ListTaskContentAdapter(customContentSchedule);
        final CoachingSettings coachingSettings = new CoachingSettings(context);
        addCoachCustomContentTasks(coachingSettings.getCoachProfile(), noomUser, tasks, customContentAdapter);
      }
    }
  }

  public static void maybeAddWebContentTasks(final Context context, final DailyTasks todayTasks, final List<Task> newTasks,
      final PreloadedDatabase<TaskContentDatabaseDefinition> contentDb) {
    // The day is cut to its start before the today check and before the user is loaded for that
    // date.
    Calendar tasksDate = DateUtils.getBeginningOfDay(todayTasks.getDay());

    Curriculum curriculum = new CurriculumSettings(context).getCurriculum();
    // The inner check also needs a structured curriculum, so an unstructured curriculum gets no
    // web tasks here even for today.
    if (DateUtils.isToday(tasksDate) || curriculum.isStructured()) {
      List<TaskDecorator> webTasks = todayTasks.getTasksByType(Task.TaskType.WEB);
      // no web tasks should exist for this date already
      if (webTasks.size() == 0 && curriculum.isStructured()) {
        NoomUser noomUser = NoomUserLoader.loadUser(tasksDate, new ClientDataLoaderFactory(context));
        final TaskContentTable taskContentTable = new TaskContentTable(contentDb);
        final TaskContentAdapter taskContentAdapter = new CurriculumFilteringTaskContentAdapter(taskContentTable, curriculum);
        maybeAddTasks(noomUser, newTasks, taskContentAdapter);
      }
    }
  }

  public static void maybeAddNewCoachCustomContentTasks(Context context, DailyTasks todayTasks, List<Task> newTasks) {
    if (CoachingDataAccess.hasCoach(context)) {
      Calendar clientDate = DateUtils.getBeginningOfDay(todayTasks.getDay());

      NoomUser noomUser = NoomUserLoader.loadUser(clientDate, new ClientDataLoaderFactory(context));
      int dayOfTraining = todayTasks.getDayOfTraining();
      // Set on the loaded user before filtering, so the filter sees this day's training day.
      noomUser.setAttribute(NoomUserAttribute.DAY_OF_TRAINING, dayOfTraining);

      List<Task> customContentTasksForDay = new ArrayList<Task>();
      maybeAddCoachCustomContentTasks(noomUser, customContentTasksForDay, context);

      // The cast requires every COACH_CUSTOM task of the day to be wrapped in a
      // CoachCustomTaskDecorator.
      List<TaskDecorator> coachCustomTaskDecorators = todayTasks.getTasksByType(Task.TaskType.COACH_CUSTOM);
      Set<String> ignoredContentIds = new HashSet<String>(coachCustomTaskDecorators.size());
      for (TaskDecorator coachCustomTaskDecorator : coachCustomTaskDecorators) {
        String contentId = ((CoachCustomTaskDecorator) coachCustomTaskDecorator).getTask().getContentId();
        ignoredContentIds.add(contentId);
      }

      // Only content ids not yet scheduled for the day are kept, so a rerun adds just newly
      // matching coach content.
      for (Task taskContent : customContentTasksForDay) {
        if (!ignoredContentIds.contains(taskContent.getContentId())) {
          newTasks.add(taskContent);
        }
      }
    }
  }

  /**
   * Unlike maybeAddTasks, targeted always-show content is converted in the same call, and every
   * list becomes coach custom tasks with the coach profile.
   */
  private static void addCoachCustomContentTasks(NoomProfile coachProfile, final NoomUser noomUser, final List<Task> tasks, final TaskContentAdapter taskContentAdapter) {
    final PrioritizedTaskContent prioritizedContent = TaskContentFilter.filterTaskContent(taskContentAdapter.getPublishedContent(), noomUser);

    final PrioritizedTaskContent selectedPrioritizedContent = selectPrioritizedTaskContent(prioritizedContent);

    // add successfully filtered tasks
    addTaskContentAsCustomContentTasks(
        coachProfile,
        tasks,
        selectedPrioritizedContent.getSelectedContentByPriority(PrioritizedTaskContent.Priority.MESSAGE),
        selectedPrioritizedContent.getSelectedContentByPriority(PrioritizedTaskContent.Priority.HIGH),
        selectedPrioritizedContent.getSelectedContentByPriority(PrioritizedTaskContent.Priority.NORMAL),
        prioritizedContent.getAlwaysShowIfTargetedContent());
  }

  /**
   * Builds the day's selection: first forced and rejected messages, then one random message, one
   * high and two normal items. Each pick adds its id to the ignored set before the next priority
   * is drawn.
   */
  private static PrioritizedTaskContent selectPrioritizedTaskContent(final PrioritizedTaskContent prioritizedContent) {
    final PrioritizedTaskContent selectedPrioritizedContent = new PrioritizedTaskContent();
    final Set<String> ignoredContentIds = new HashSet<String>();

    final Set<TaskContent> contentToAlwaysShow = new HashSet<TaskContent>();
    contentToAlwaysShow.addAll(prioritizedContent.getAlwaysShowIfTargetedContent());


    // some messages are always shown or randomly shown, depending on their content id
    final List<TaskContent> messages = prioritizedContent.getContentByPriority(PrioritizedTaskContent.Priority.MESSAGE);
    for (TaskContent candidate : messages) {
      // Matching is by id prefix, so every filtered message whose id starts with one of these
      // prefixes is handled here.
      if (candidate.contentId.startsWith("resolutionsChallenge")) {
        contentToAlwaysShow.add(candidate);

      }
      else if ((candidate.contentId.startsWith("foodLoggingHappinessDay7Survey"))) {
        // Math.random returns a value in [0, 1), so with 0.2 about one such message in five is
        // forced in.
        if (Math.random() < FOOD_HAPPINESS_SURVEY_PERCENT) {
          contentToAlwaysShow.add(candidate);
        }
        else {
          // Putting the rejected id in the ignored set keeps the random message pick from choosing
          // it.
          ignoredContentIds.add(candidate.contentId);
        }
      }
      else if ((candidate.contentId.startsWith("groupsMarketFit"))) {
        if (Math.random() < GROUPS_HAPPINESS_SURVEY_PERCENT) {
          contentToAlwaysShow.add(candidate);
        }
        else {
          ignoredContentIds.add(candidate.contentId);
        }
      }
      else if (candidate.contentId.startsWith("noomModel1")) {
        contentToAlwaysShow.add(candidate);
      }
      else if (candidate.contentId.startsWith("endOfFreeContent")) {
        contentToAlwaysShow.add(candidate);
      }
      else if (candidate.contentId.startsWith("nutritionSummerRecipe1")) {
        contentToAlwaysShow.add(candidate);
      }
      else if (candidate.contentId.startsWith("nutritionArticle")) {
        contentToAlwaysShow.add(candidate);
      }
      else if (candidate.contentId.startsWith("curves")) {
        contentToAlwaysShow.add(candidate);
      }
      else if (candidate.contentId.startsWith("wwtw")) {
        contentToAlwaysShow.add(candidate);
      }
    }

    // content that is already shown is not selected again
    addContentIdsToSet(contentToAlwaysShow, ignoredContentIds);

    // Draws one message from those neither forced in nor rejected; the result is empty when none
    // are left.
    List<TaskContent> coachMessages = getRandomContentFromList(ignoredContentIds, messages, MESSAGE_PRIORITY_TASKS);
    // messages chosen above to always show are added to the selected messages
    for (TaskContent content : contentToAlwaysShow) {
      // Targeted always-show content is skipped here because maybeAddTasks adds it on its own;
      // forced messages join the random one.
      if (!prioritizedContent.getAlwaysShowIfTargetedContent().contains(content)) {
        coachMessages.add(content);
      }
    }

    // Recording the chosen ids keeps the same content id from being picked again as high or normal
    // priority.
    addContentIdsToSet(coachMessages, ignoredContentIds);
    selectedPrioritizedContent.setSelectedContent(PrioritizedTaskContent.Priority.MESSAGE, coachMessages);


    // Example: with "a" ignored and high content [a, b, c], shuffling then skipping "a" returns
    // the first of b or c.
    List<TaskContent> highPriority = getRandomContentFromList(
        ignoredContentIds,
        prioritizedContent.getContentByPriority(PrioritizedTaskContent.Priority.HIGH),
        HIGH_PRIORITY_TASKS);

    addContentIdsToSet(highPriority, ignoredContentIds);
    selectedPrioritizedContent.setSelectedContent(PrioritizedTaskContent.Priority.HIGH, highPriority);


    // Up to two normal items; fewer if not enough ids remain outside the ignored set.
    List<TaskContent> normalPriority = getRandomContentFromList(
        ignoredContentIds,
        prioritizedContent.getContentByPriority(PrioritizedTaskContent.Priority.NORMAL),
        NORMAL_PRIORITY_TASKS);

    addContentIdsToSet(normalPriority, ignoredContentIds);
    selectedPrioritizedContent.setSelectedContent(PrioritizedTaskContent.Priority.NORMAL, normalPriority);

    return selectedPrioritizedContent;
  }

  /**
   * Shuffles a copy, leaving the caller's list in order, and returns up to numberToAdd items whose
   * ids are not ignored. The ignored set is only read here; callers add the picks themselves.
   */
  private static List<TaskContent> getRandomContentFromList(Set<String> ignoreContentIds, List<TaskContent> contentList, int numberToAdd) {
    List<TaskContent> selectedItems = new ArrayList<TaskContent>();
    if (!contentList.isEmpty()) {
      List<TaskContent> shuffledContentList = new ArrayList<TaskContent>(contentList);
      Collections.shuffle(shuffledContentList);
      for (TaskContent item : shuffledContentList) {
        if (!ignoreContentIds.contains(item.contentId)) {
          selectedItems.add(item);
          if (selectedItems.size() >= numberToAdd) {
            break;
          }
        }
      }
    }
    return selectedItems;
  }

  private static void addContentIdsToSet(Collection<TaskContent> contentList, Set<String> set) {
    for (TaskContent item : contentList) {
      set.add(item.contentId);
    }
  }

  /**
   * Helper methods to extract tasks from content lists.
   */

  private static void addTaskContentAsTasks(final List<Task> tasks, Collection<TaskContent>... contentLists) {
    // Lists are converted in argument order, so tasks come out as messages, then high, then normal
    // priority.
    for (final Collection<TaskContent> contentList : contentLists) {
      for (final TaskContent content : contentList) {
        tasks.add(content.asWebTask());
      }
    }
  }

  private static void addTaskContentAsCustomContentTasks(NoomProfile noomProfile, final List<Task> tasks, Collection<TaskContent>... contentLists) {
    // Every task gets the same coach profile, giving the coach as the source of the content.
    for (final Collection<TaskContent> contentList : contentLists) {
      for (final TaskContent content : contentList) {
        tasks.add(content.asCoachCustomTask(noomProfile));
      }
    }
  }

}
