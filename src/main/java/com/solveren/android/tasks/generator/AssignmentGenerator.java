/*
 * Builds the list of assignments for one date by loading the user's state as of that date and
 * letting each generator append to one shared list. The weigh-in generator comes from the app
 * configuration, while the blood glucose and blood pressure generators are static helpers. Each
 * may add nothing. The list is created here, so its order follows the call order: weigh-in, then
 * glucose, then pressure.
 */
package com.solveren.android.tasks.generator;

import android.content.Context;

import com.solveren.common.android.AppConfiguration;
import com.solveren.shared.datastore.Assignment;
import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.lorbebex.noom.trainer.goals.client.ClientDataLoaderFactory;
import com.lorbebex.noom.trainer.goals.generation.NoomUser;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoaderFactory;
import com.lorbebex.noom.trainer.goals.generation.data.NoomUserLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.annotation.Nonnull;

public class AssignmentGenerator {

    /**
     * A new client data loader factory is built from the context on every call, and the user is
     * loaded as of the given date.
     */
    private @Nonnull NoomUser loadNoomUserForDate(@Nonnull Context context,  @Nonnull Calendar date) {
        DataLoaderFactory dataLoaderFactory = new ClientDataLoaderFactory(context);
        return NoomUserLoader.loadUser(date, dataLoaderFactory);
    }

    public @Nonnull List<Assignment> generateForDay(@Nonnull Context context, @Nonnull Calendar date) {
        CurriculumConfigurationManager curriculumConfigurationManager = CurriculumConfigurationManager.get(context);
        NoomUser noomUser = loadNoomUserForDate(context, date);
        List<Assignment> assignments = new ArrayList<>();

        // Which weigh-in rule applies is chosen by the app configuration; every implementation
        // receives the same user and appends to the same list.
        AppConfiguration.get().getWeighInAssignmentGenerator(context).maybeAddAssignment(noomUser, assignments);
        BloodGlucoseAssignmentGenerator.maybeAddAssignments(curriculumConfigurationManager, noomUser, assignments);
        BloodPressureAssignmentGenerator.maybeAddAssignment(curriculumConfigurationManager, noomUser, assignments);

        return assignments;
    }
}
