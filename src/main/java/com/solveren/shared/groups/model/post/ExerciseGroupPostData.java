package com.solveren.shared.groups.model.post;

/**
 * An AUTO_POST_EXERCISE post that carries an exercise message and a category string alongside the
 * usual message.
 */
public class ExerciseGroupPostData extends GroupPostData
{
    /**
     * Additional information associated with an auto post about exercise (such as the number of minutes of exercise
     * logged or the number of burned calories).
     */
    private String exerciseCategoryString;
    private String exerciseMessage;

    protected ExerciseGroupPostData()
    {
        super(GroupPostData.Type.AUTO_POST_EXERCISE);
    }

    public ExerciseGroupPostData(String message, String exerciseMessage, String imageURL, String exerciseCategoryString) {
        super(message, imageURL, Type.AUTO_POST_EXERCISE);
        this.exerciseMessage = exerciseMessage;
        this.exerciseCategoryString = exerciseCategoryString;
    }

    public static GroupPostData createExercisePostData(String message, String exerciseMessage,
                                                       String exerciseCategoryString) {
        // Posts made through this factory never carry an image; use the constructor to attach one.
        return new ExerciseGroupPostData(message, exerciseMessage, null, exerciseCategoryString);
    }

    public String getExerciseCategoryString()
    {
        return exerciseCategoryString;
    }

    public String getExerciseMessage() {
        return exerciseMessage;
    }
}
