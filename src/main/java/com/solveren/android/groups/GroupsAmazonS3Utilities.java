/*
 * Builds S3 object keys for profile, post, meal and private-message pictures, each a fixed folder
 * prefix plus a file name from generateNewFileName that joins the user's access code with the
 * current time to the second.
 */
package com.solveren.android.groups;

import android.content.Context;

import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.utils.AccessCodeSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GroupsAmazonS3Utilities {
    public static final String GROUPS_MEAL_PICTURES = "/groups/meal-pictures/";
    public static final String GROUPS_POST_PICTURES = "/groups/post-pictures/";
    public static final String GROUPS_PROFILE_PICTURES = "/groups/profile-pictures/";
    public static final String PRIVATE_MESSAGE_PICTURES = "/messages/images/";

    public static String generateS3ProfilePicturePath(Context context) {
        String pictureName = generateNewFileName(context);
        return "/groups/profile-pictures/" + pictureName;
    }

    public static String generateS3PostPicturePath(Context context, String groupId) {
        String pictureName = generateNewFileName(context);
        // A null groupId becomes the literal GROUP_ID_MISSING segment, so the key keeps its
        // prefix, group, name shape.
        if (groupId == null) {
            groupId = "GROUP_ID_MISSING";
        }
        return "/groups/post-pictures/" + groupId + "/" + pictureName;
    }

    public static String generateS3MealPicturePath(FragmentContext context, String groupId) {
        String pictureName = generateNewFileName(context);
        if (groupId == null) {
            groupId = "GROUP_ID_MISSING";
        }
        return "/groups/meal-pictures/" + groupId + "/" + pictureName;
    }

    /**
     * Files the picture in a folder named after the sending user's own access code, which also
     * starts the file name.
     */
    public static String generateS3PrivateMessagePicturePath(FragmentContext context) {
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
        String accessCode = accessCodeSettings.getAccessCode();
        String pictureName = generateNewFileName(context);
        return "/messages/images/" + accessCode + "/" + pictureName;
    }

    /**
     * With access code abc at 14:05:09 the name is abc-, then the date as yyyy-MM-dd, then
     * -14-05-09.jpg; seconds are the finest unit, so two names made for one user in the same
     * second are identical.
     */
    private static String generateNewFileName(Context context) {
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
        String accessCode = accessCodeSettings.getAccessCode();
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", StringUtils.SERVER_LOCALE);
        return accessCode + "-" + date_format.format(Calendar.getInstance().getTime()) + ".jpg";
    }
}
