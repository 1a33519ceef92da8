/*
 * Supplies a DataLoader for each Loader kind; NoomUserLoader runs every kind in declaration order.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

public interface DataLoaderFactory {

	public enum Loader {
		BASIC_DATA, CONTENT_INTERACTION_DATA, CONTENT_RESULTS, CURRICULUM_DATA, FOOD_DATA, SETTINGS_DATA, SUBSCRIPTION_DATA, TASK_DATA;
	}

	public DataLoader getLoader(Loader loaderType);
}
