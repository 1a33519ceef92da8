package com.lorbebex.noom.trainer.goals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseTask is a Task which can be parameterized by Noom points.
 */
public class BaseTask extends Task {
    /**
     * Fixed at construction; maxNoomPoints can later change through fromJsonObject.
     */
    private final TaskType type;
    private int maxNoomPoints;

    /**
     * Constructor for this task.
     * @param type
     *  The TaskType for this task.
     * @param maxNoomPoints
     *  The maximum Noom points that this task is worth.
     */
    public BaseTask(TaskType type, int maxNoomPoints) {
        this.type = type;
        this.maxNoomPoints = maxNoomPoints;
    }

    /**
     * Constructor for the task, usually used when no maxNoomPoints are available.
     * @param type
     *  The TaskType for this task.
     */
    public BaseTask(TaskType type) {
        // Leaves maxNoomPoints at 0 until fromJsonObject reads a stored value.
        this.type = type;
    }

    /**
     * @override Task#getMaxNoomPoints()
     */
    @Override
    public int getMaxNoomPoints() {
        return maxNoomPoints;
    }

    /**
     * @override Task#getType()
     */
    @Override
    public TaskType getType() {
        return type;
    }

    /**
     * @override Task#toJsonObject()
     * Add the maxNoomPoints as a key for serializing this task's configuration
     */
    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject result = super.toJsonObject();
        // Always written, including 0, so fromJsonObject restores the same value.
        result.put("maxNoomPoints", maxNoomPoints);

        return result;
    }

    /**
     * @override Task#fromJsonObject(jsonObject)
     * Add the maxNoomPoints as a key for deserializing this task's configuration
     */
    @Override
    public void fromJsonObject(JSONObject jsonObject) throws JSONException {
        super.fromJsonObject(jsonObject);
        // A missing key keeps the current value: the constructor's points, or 0 for the
        // single-argument constructor.
        if (jsonObject.has("maxNoomPoints")) {
            maxNoomPoints = jsonObject.getInt("maxNoomPoints");
        }
    }
}
