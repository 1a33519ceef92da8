/*
 * Builds a NoomUser for a client date. It runs the factory's loader for every Loader kind in enum
 * order, then the season and composite loaders. Those two run last because they derive values from
 * attributes the others have set.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.lorbebex.noom.trainer.goals.generation.NoomUser;

import java.util.Calendar;

public class NoomUserLoader {

	public static NoomUser loadUser(Calendar localClientDate, DataLoaderFactory factory) {
		return loadUserWithLoaders(localClientDate, factory, DataLoaderFactory.Loader.values());
	}

	private static NoomUser loadUserWithLoaders(Calendar localClientDate, DataLoaderFactory factory,
			DataLoaderFactory.Loader... loaders) {

		NoomUser noomUser = new NoomUser(localClientDate);
		// The factory has to return a loader for each kind, since the result is used directly with
		// no null check.
		for (DataLoaderFactory.Loader loader : loaders) {
			factory.getLoader(loader).populateAttributes(noomUser);
		}

		runCompositeLoaders(noomUser);
		return noomUser;
	}

	private static void runCompositeLoaders(NoomUser user) {

		new SeasonCompositeDataLoader().populateAttributes(user);
		new CompositeDataLoader().populateAttributes(user);
	}

}
