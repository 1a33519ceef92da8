/*
 * Contract for a step that fills in attributes on the NoomUser it is given.
 */
package com.lorbebex.noom.trainer.goals.generation.data;

import com.lorbebex.noom.trainer.goals.generation.NoomUser;

public interface DataLoader {

	public void populateAttributes(NoomUser user);
}
