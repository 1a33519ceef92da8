/*
 * Holds a public static flag for the task generation source, initialised to UNSET.
 */
package com.lorbebex.noom.trainer.goals.generation;

import com.solveren.common.utils.Flag;
import com.lorbebex.noom.trainer.goals.Task;

public class TaskGenerationFlags {
	public static Flag<Task.GenerationSource> TASK_GENERATION_SOURCE = Flag.setValue(Task.GenerationSource.UNSET);
}
