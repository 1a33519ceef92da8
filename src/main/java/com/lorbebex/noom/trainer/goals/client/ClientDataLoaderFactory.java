/*
 * Maps each Loader kind to a newly built data loader for that kind of user data, all sharing the
 * stored application context. Each call creates a new instance, so loaders hold no state across
 * calls.
 */
package com.lorbebex.noom.trainer.goals.client;

import android.content.Context;

import com.lorbebex.noom.trainer.goals.generation.data.DataLoader;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoaderFactory;

public class ClientDataLoaderFactory implements DataLoaderFactory {

    private Context appContext;

    public ClientDataLoaderFactory(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public DataLoader getLoader(Loader loader) {
        DataLoader dataLoader;

        switch (loader) {
            case BASIC_DATA:
                dataLoader = new BasicDataLoader(appContext);
                break;
            case CURRICULUM_DATA:
                dataLoader = new CurriculumDataLoader(appContext);
                break;
            case CONTENT_INTERACTION_DATA:
                dataLoader = new ContentInteractionDataLoader(appContext);
                break;
            case CONTENT_RESULTS:
                dataLoader = new ContentResultsDataLoader(appContext);
                break;
            case SETTINGS_DATA:
                dataLoader = new SettingsDataLoader(appContext);
                break;
            case TASK_DATA:
                dataLoader = new TaskDataLoader(appContext);
                break;
            case SUBSCRIPTION_DATA:
                dataLoader = new SubscriptionDataLoader(appContext);
                break;
            case FOOD_DATA:
                dataLoader = new FoodDataLoader(appContext);
                break;

            default:
                // Any kind not listed above returns null, so callers must check the result before
                // using it.
                dataLoader = null;
        }

        return dataLoader;
    }
}
