/*
 * Chooses which feedback modules to show for one logged meal, given by the date and time slot
 * passed to the constructor. Each call builds one shared input from the training day, the food
 * days of the meal's date and of the day before, and the curriculum. Each exclusive group then
 * yields at most one module: all its classes are created and initialized, and among those that
 * apply the highest priority wins, with ties broken at random. The group winners are sorted by
 * priority, highest first, and cut to the requested count.
 */
package com.solveren.android.foodlogging.feedback;

import android.content.Context;
import android.view.LayoutInflater;

import com.solveren.android.foodlogging.FoodEntriesTable;
import com.solveren.android.foodlogging.models.FoodDay;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.noom.trainer.NoomTrainerSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MealFeedbackController {
  
  /**
   * At most one module per group reaches the result, while separate groups can all contribute. The
   * final sort is stable, so winners with equal priority keep the order of this list.
   */
  private static final List<ExclusiveModuleGroup> MODULE_GROUPS = Arrays.asList(
      new ExclusiveModuleGroup().add(SodiumSummaryFeedbackModule.class),
      new ExclusiveModuleGroup().add(CarbohydrateSummaryFeedbackModule.class),
      new ExclusiveModuleGroup().add(CalorieSummaryFeedbackModule.class),
      new ExclusiveModuleGroup().add(DayCompleteFeedbackModule.class)
                                .add(MealStreakFeedbackModule.class)
                                .add(WelcomeBackFeedbackModule.class),
      new ExclusiveModuleGroup().add(QualityFeedbackForFruits.class)
                                .add(QualityFeedbackForSalads.class)
                                .add(QualityFeedbackForSoups.class)
                                .add(QualityFeedbackForVegetables.class)
  );


  /**
   * Sorts by descending priority by subtracting left from right. For modules with priorities 300
   * and 800, compare(300, 800) returns 500, so the 800 module sorts first. Under this comparator,
   * Collections.min returns the highest-priority module.
   */
  private static Comparator<FeedbackModule> HIGHEST_PRIORITY_FIRST_COMPARATOR = new Comparator<FeedbackModule>()
  {
    public int compare(FeedbackModule left, FeedbackModule right) {
      return right.getPriority() - left.getPriority();
    }
  };
  
  private final LayoutInflater inflater;
  private final Context context;
  private final Calendar dateConsumed;
  private final TimeSlot timeSlot;
  
  public MealFeedbackController(final Context context, final LayoutInflater inflater, final Calendar dateConsumed, final TimeSlot timeSlot) {
    super();
    this.context = context;
    this.inflater = inflater;
    this.dateConsumed = dateConsumed;
    this.timeSlot = timeSlot;
  }

  public List<FeedbackModule> computeMealFeedback(int maximumNumberOfModules) {
    FeedbackModule.FeedbackModuleInput input = getInput();
    List<FeedbackModule> applicableModules = getApplicableModules(input);
    Collections.sort(applicableModules, HIGHEST_PRIORITY_FIRST_COMPARATOR);
    // The result is a subList view over a freshly built list. A maximum larger than the number of
    // applicable modules returns them all, and a negative maximum makes subList throw.
    return applicableModules.subList(0, Math.min(applicableModules.size(), maximumNumberOfModules));
  }
  
  private FeedbackModule.FeedbackModuleInput getInput() {
    
    //  Day in training
    int currenDayOfTraining = new NoomTrainerSettings(context).getDayOfTraining();
    
    //  Meal foodDay & dateConsumed 
    FoodEntriesTable foodEntriesTable = FoodEntriesTable.createInstance(context);
    FoodDay currentFoodDay = foodEntriesTable.getFoodDay(dateConsumed);

    //  Last day foodDay
    Calendar previousDay = (Calendar) dateConsumed.clone();
    // The clone leaves the dateConsumed field untouched, since Calendar.add changes the object in
    // place. Adding -1 to DATE rolls across month and year ends, so the first of a month gives the
    // last day of the month before.
    previousDay.add(Calendar.DATE, -1);
    FoodDay previousFoodDay = foodEntriesTable.getFoodDay(previousDay);
    
    //  Curriculum Settings
    CurriculumSettings curriculumSettings = new CurriculumSettings(context);
    
    return new FeedbackModule.FeedbackModuleInput(currenDayOfTraining, dateConsumed, timeSlot, currentFoodDay, previousFoodDay, curriculumSettings.getCurriculum());
  }
  
  private List<FeedbackModule> getApplicableModules(FeedbackModule.FeedbackModuleInput input) {
    List<FeedbackModule> applicableModules = new ArrayList<>();

    for (ExclusiveModuleGroup group : MODULE_GROUPS) {
      FeedbackModule module = getBestApplicableModuleFromGroup(input, group);
      if (module != null) {
      	applicableModules.add(module);
      }
    }

    return applicableModules;
  }

  private FeedbackModule getBestApplicableModuleFromGroup(FeedbackModule.FeedbackModuleInput input, ExclusiveModuleGroup group) {
    FeedbackModule module;

    List<FeedbackModule> applicableModules = new LinkedList<>();
    // Every class is instantiated and initialized before its applicability is checked. Iteration
    // follows HashSet order, not the order in which the classes were added.
    for (Class<? extends FeedbackModule> moduleClass : group.modules) {
      FeedbackModule currentModule = createAndInitializeModule(moduleClass, input);
      if (currentModule.doesFeedbackApply()) {
        applicableModules.add(currentModule);
      }
    }

    if (applicableModules.isEmpty()) {
      module = null;
    }

    else if (applicableModules.size() == 1) {
      module = applicableModules.get(0);
    }

    else {
      FeedbackModule max = Collections.min(applicableModules, HIGHEST_PRIORITY_FIRST_COMPARATOR);

      // remove modules with lower priorities
      for (Iterator<FeedbackModule> it = applicableModules.iterator(); it.hasNext(); ) {
        FeedbackModule currentModule = it.next();
        if (currentModule.getPriority() < max.getPriority()) {
          it.remove();
        }
      }

      // Of the modules with highest priority choose one at random
      Collections.shuffle(applicableModules);
      // Only modules sharing the top priority survive, and the shuffle picks one of them at
      // random. For example, with priorities 400, 400 and 300, the 300 module is removed and
      // either 400 module can win.
      module = applicableModules.get(0);
    }

    return module;
  }

  private FeedbackModule createAndInitializeModule(Class<? extends FeedbackModule> moduleClass,
                                                   FeedbackModule.FeedbackModuleInput input) {
    FeedbackModule module;

    try {
      // Needs an accessible no-argument constructor. Any reflective failure is rethrown unchecked
      // and aborts the whole computation.
      module = moduleClass.newInstance();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }

    module.initialize(context, inflater, input);
    return module;
  }

  private static class ExclusiveModuleGroup {
    private Set<Class<? extends FeedbackModule>> modules = new HashSet<>();

    public ExclusiveModuleGroup() {
    }

    /**
     * Returns this so that groups can be built by chaining. Adding the same class twice has no
     * effect because modules is a set.
     */
    public ExclusiveModuleGroup add(Class<? extends FeedbackModule> module) {
      modules.add(module);
      return this;
    }
  }

}
