package com.solveren.shared.groups.model.post;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.solveren.shared.datastore.JsonSerializableWithUnknownPropertySupport;

/**
 * Represents information associated with a group post (such as a message, automatically posted exercise or food).
 * Subclasses carry the extra data of the specific post types.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", defaultImpl = GroupPostData.class, visible = true)
@JsonSubTypes({
        // The "type" property picks the subclass and stays visible so it is also read as a value.
        // Each name must equal a Type constant. Types without an entry here, such as MESSAGE,
        // MEMBER_JOINED and MEMBER_LEFT, and unknown names, deserialize as plain GroupPostData.
        @JsonSubTypes.Type(value = ArticleGroupPostData.class, name = "ARTICLE"),
        @JsonSubTypes.Type(value = ExerciseGroupPostData.class, name = "AUTO_POST_EXERCISE"),
        @JsonSubTypes.Type(value = MealGroupPostData.class, name = "AUTO_POST_FOOD"),
        @JsonSubTypes.Type(value = GreenFoodsPostData.class, name = "GREEN_FOODS"),
        @JsonSubTypes.Type(value = MealTransparencyPostData.class, name = "MEAL_TRANSPARENCY") })
public class GroupPostData extends JsonSerializableWithUnknownPropertySupport
{

    // Serialized by constant name, so renaming a constant changes the "type" value and must be
    // matched in JsonSubTypes.
    public enum Type
    {
        /**
         * A message set by a user of the group.
         */
        MESSAGE,

        /**
         * An auto post that is made when a user in a group logs an exercise
         */
        AUTO_POST_EXERCISE,

        /**
         * An auto post that is made when a user in a group logs food
         */
        AUTO_POST_FOOD,

        /**
         * An auto post that is made when a user joins a group
         */
        MEMBER_JOINED,

        /**
         * An auto post that is made when a user leaves a group
         */
        MEMBER_LEFT,

        /**
         * An auto post that describes a new article
         */
        ARTICLE,

        /**
         * An auto post that shows how many green food items the user has selected
         */
        GREEN_FOODS,

        /**
         * A post data based on the meal data logged by the group members
         */
        MEAL_TRANSPARENCY;

        /**
         * Returns null for a null or unrecognized name instead of throwing.
         */
        public static Type safeValueOf(String s)
        {
            Type ret = null;
            if (s != null)
            {
                try
                {
                    ret = valueOf(s);
                }
                catch (IllegalArgumentException e)
                {
                    ret = null; //bad value, don't worry about it
                }
            }

            return ret;
        }
    }

    // Defaults to empty, but constructors may set null, as createMemberLeftPost does, so readers
    // must handle both.
    private String message = "";

    private Type type;

    private String imageURL;

    // Leaves type null and message empty.
    public GroupPostData() { }

    // Lets each subclass fix its own type even when built empty.
    protected GroupPostData(Type type) {
        this.type = type;
    }

    public GroupPostData(String message, String imageURL, Type type) {
        this.message = message;
        this.imageURL = imageURL;
        this.type = type;
    }

    public static GroupPostData createMemberJoinedPost(String message) {
        return new GroupPostData(message, null, Type.MEMBER_JOINED);
    }

    public static GroupPostData createMemberLeftPost() {
        return new GroupPostData(null, null, Type.MEMBER_LEFT);
    }

    public String getImageURL()
    {
        return imageURL;
    }

    public String getMessage()
    {
        return message;
    }

    public Type getType()
    {
        return type;
    }

    public static GroupPostData createMessagePostData(String message, String imageURL) {
        return new GroupPostData(message, imageURL, Type.MESSAGE);
    }
}
