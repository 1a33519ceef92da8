/*
 * Sends the user's group actions (posts, comments, hearts, deletes, private messages and an open
 * ping) to the groups web API, and pulls the group feed into the local feed table. Every request
 * uses the access code and API client obtained once in the constructor. Most report progress
 * through GroupsDataUpdateBroadcastReceiver: a start event when the request is issued, then
 * success or error from one of the shared Retrofit callback fields. Downloaded posts are filtered
 * to those with a known layout before they are written to GroupsFeedTable.
 */
package com.solveren.android.groups;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.exerciselogging.exercise.Exercise;
import com.solveren.android.exerciselogging.sharing.ExerciseSharingDetails;
import com.solveren.android.exerciselogging.sharing.SharingMessageHelper;
import com.solveren.android.exerciselogging.sharing.SharingUtils;
import com.solveren.android.groups.decorator.GroupPostDecorator;
import com.solveren.android.groups.feed.GroupFeedAdapter;
import com.solveren.android.groups.feed.post.PostViewFactory;
import com.solveren.android.groups.model.GroupsFeedTable;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.groups.model.post.ExerciseGroupPostData;
import com.solveren.shared.groups.model.post.GroupPost;
import com.solveren.shared.groups.model.post.GroupPostData;
import com.solveren.shared.groups.model.post.MealGroupPostData;
import com.solveren.shared.messaging.model.UserMessage;
import com.lorbebex.calorific.TimeSlot;
import com.lorbebex.calorific.foodlogging.DisplayableFoodEntry;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.DebugUtils;

import java.util.LinkedList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupsDataController {

    private final Context appContext;
    private GroupsFeedTable feedTable;
    private final String accessCode;
    private final GroupsApi groupsApi;

    /**
     * The access code is read only once here, so this instance keeps sending the old code if the
     * stored one changes later.
     */
    public GroupsDataController(Context appContext) {
        this.appContext = appContext;
        this.accessCode = new AccessCodeSettings(appContext).getAccessCode();
        this.feedTable = new GroupsFeedTable(appContext);
        this.groupsApi = CoachBaseApi.groups(appContext);
    }

    /**
     * Downloads one feed page for the current group and passes from to the API unchanged. A
     * negative group id sends only a download error, with no request and no start event. Otherwise
     * the reply reaches feedDownloadCallback, which hands the posts to onFeedDownloadComplete.
     */
    private void getFeedFromServer(String from) {
        int groupId = NoomGroupsUtilities.getGroupId(appContext);
        if (groupId < 0) {
            GroupsDataUpdateBroadcastReceiver.notifyDownloadCompleteError(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
        } else {
            GroupsDataUpdateBroadcastReceiver.notifyDownloadStart(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
            groupsApi.getGroupFeed(groupId, accessCode, from, feedDownloadCallback);
        }
    }

    public void getLatestFeedFromServer() {
        getFeedFromServer(null);
    }

    /**
     * Sends the same request as getLatestFeedFromServer; the two differ only in name.
     */
    public void backgroundFeedUpdate() {
        getFeedFromServer(null);
    }

    /**
     * Unlike the two refresh methods above, which send null, this passes the caller's from value
     * through unchanged.
     */
    public void getOlderPostsFromServer(String from) {
        getFeedFromServer(from);
    }

    public void sendNewUserPostToServer(String message, String uri) {
        sendNewPostToServer(GroupPostData.createMessagePostData(message, uri));
    }

    /**
     * Common path for message, exercise and meal posts. It serializes the post data to JSON, sends
     * it with the current group id, and broadcasts the upload start after the request is queued.
     */
    private void sendNewPostToServer(GroupPostData postData) {
        int groupId = NoomGroupsUtilities.getGroupId(appContext);
        groupsApi.createNewPost(groupId, accessCode, JsonUtils.toJsonNoRethrow(postData), feedUploadCallback);
        GroupsDataUpdateBroadcastReceiver.notifyUploadStart(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
    }
    /**
     * Clears every cached post in the local table at once, without waiting for the server reply,
     * so the feed stays empty until a later download fills it again.
     */
    public void sendDeletePostToServer(int id) {
        groupsApi.deletePost(id, accessCode, feedUploadCallback);
        GroupsDataUpdateBroadcastReceiver.notifyUploadStart(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
        feedTable.deleteAllPosts();
    }

    /**
     * Uses the shared feed upload callback, so its completion is reported as a FEED event.
     */
    public void sendNewUserCommentToServer(int id, String message) {
        groupsApi.commentOnPost(id, accessCode, message, feedUploadCallback);
        GroupsDataUpdateBroadcastReceiver.notifyUploadStart(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
    }

    public void sendNewHeartToServer(int id, boolean isPost) {
        sendHeartToServer(id, isPost, true);
    }

    public void sendDeleteHeartToServer(int id, boolean isPost) {
        sendHeartToServer(id, isPost, false);
    }

    /**
     * Picks one of four endpoints: isPost chooses post or comment, and shouldHeart chooses heart
     * or unheart. For example, isPost=false with shouldHeart=false calls unheartComment. One FEED
     * upload start is broadcast whichever endpoint is called.
     */
    private void sendHeartToServer(int id, boolean isPost, boolean shouldHeart) {
        if (isPost) {
            sendPostHeartOrUnheartToServer(id, shouldHeart);
        } else {
            sendCommentHeartOrUnheartToServer(id, shouldHeart);
        }
        GroupsDataUpdateBroadcastReceiver.notifyUploadStart(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
    }

    private void sendPostHeartOrUnheartToServer(int id, boolean shouldHeart) {
        if (shouldHeart) {
            groupsApi.heartPost(id, accessCode, feedUploadCallback);
        } else {
            groupsApi.unheartPost(id, accessCode, feedUploadCallback);
        }
    }

    private void sendCommentHeartOrUnheartToServer(int id, boolean shouldHeart) {
        if (shouldHeart) {
            groupsApi.heartComment(id, accessCode, feedUploadCallback);
        } else {
            groupsApi.unheartComment(id, accessCode, feedUploadCallback);
        }
    }

    /**
     * This is the only upload reported as PRIVATE_MESSAGES; its result comes through
     * messagesUploadCallback. The message UUID is sent as its string form.
     */
    public void sendNewPrivateMessageToServer(UserMessage newPrivateMessage) {
        groupsApi.sendNewPrivateMessage(newPrivateMessage.getToAccessCode(), newPrivateMessage.getUuid().toString(),
                                        accessCode, newPrivateMessage.getMessage(), newPrivateMessage.getImageURL(),
                                        messagesUploadCallback);
        GroupsDataUpdateBroadcastReceiver.notifyUploadStart(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.PRIVATE_MESSAGES);
    }

    /**
     * Turns the exercise log into a summary string through the sharing helpers. It tags the post
     * with the name of the exercise type's single category, then sends it through the common post
     * path.
     */
    public void postExerciseToGroup(Exercise exerciseLog, String message) {
        ExerciseSharingDetails sharingDetails = SharingUtils.extractSharingDetailsFromExercise(appContext, exerciseLog);
        SharingMessageHelper messageHelper = new SharingMessageHelper(appContext);
        String exerciseInfoString = messageHelper.getExerciseInfo(sharingDetails);
        sendNewPostToServer(ExerciseGroupPostData.createExercisePostData(message,
                                                                            exerciseInfoString,
                                                                            exerciseLog.getExerciseType().getSingleCategory().toString()));
    }

    public void postMealToGroup(String message, String imageUrl, List<DisplayableFoodEntry> foods, TimeSlot timeSlot) {
        sendNewPostToServer(MealGroupPostData.createMealPostData(message, imageUrl, foods, timeSlot));
    }

    /**
     * Its result goes to emptyCallback and no broadcast is sent, so listeners never hear about
     * this request.
     */
    public void sendOpenPing() {
        groupsApi.sendOpenPing(accessCode, emptyCallback);
    }

    /**
     * A failed request only broadcasts a download error and leaves the local table as it was.
     */
    private Callback<List<GroupPost>> feedDownloadCallback = new Callback<List<GroupPost>>() {
        @Override
        public void success(List<GroupPost> groupPostList, Response response) {
            onFeedDownloadComplete(groupPostList);
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            GroupsDataUpdateBroadcastReceiver.notifyDownloadCompleteError(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
        }
    };

    /**
     * Shared by every feed upload (posts, deletes, comments and hearts), so a listener gets a FEED
     * success or error but cannot tell which upload finished.
     */
    private Callback<Response> feedUploadCallback = new Callback<Response>() {
        @Override
        public void success(Response s, Response response) {
            GroupsDataUpdateBroadcastReceiver.notifyUploadCompleteSuccess(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            GroupsDataUpdateBroadcastReceiver.notifyUploadCompleteError(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
        }
    };

    private Callback<Response> messagesUploadCallback = new Callback<Response>() {
        @Override
        public void success(Response s, Response response) {
            GroupsDataUpdateBroadcastReceiver.notifyUploadCompleteSuccess(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.PRIVATE_MESSAGES);
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            GroupsDataUpdateBroadcastReceiver.notifyUploadCompleteError(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.PRIVATE_MESSAGES);
        }
    };

    private Callback<Response> emptyCallback = new Callback<Response>() {
        @Override
        public void success(Response s, Response response) {
            // ignore
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // ignore
        }
    };

    /**
     * Keeps only the posts that PostViewFactory maps to a known layout; five posts with one
     * UNKNOWN writes four. While the static flag on GroupFeedAdapter is unset, the table is wiped
     * before the write; after that, posts are merged through insertOrUpdatePosts. Any exception,
     * including a null list, is logged and broadcast as a download error. The method then returns
     * early, so the success event follows only a completed write.
     */
    public void onFeedDownloadComplete(List<GroupPost> groupPostList) {
        try {
            final List<GroupPost> permissiblePosts = new LinkedList<>();
            for (GroupPost post : groupPostList) {
                GroupPostDecorator postDecorator = new GroupPostDecorator(appContext, post);
                if (PostViewFactory.LayoutType.getLayoutType(postDecorator) != PostViewFactory.LayoutType.UNKNOWN) {
                    permissiblePosts.add(post);
                }
            }

            // The flag is set before the delete and the insert run. If either of them throws, the
            // wipe is not tried again on the next download.
            if (!GroupFeedAdapter.getHaveDownloadedOnce()) {
                GroupFeedAdapter.setHaveDownloadedOnce(true);
                feedTable.deleteAllPosts();
            }
            feedTable.insertOrUpdatePosts(permissiblePosts);
        } catch (Exception e) {
            DebugUtils.debugLogException("GroupsFeedDataController - get feed", e);
            Crashlytics.logException(e);
            GroupsDataUpdateBroadcastReceiver.notifyDownloadCompleteError(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
            return;
        }

        GroupsDataUpdateBroadcastReceiver.notifyDownloadCompleteSuccess(appContext, GroupsDataUpdateBroadcastReceiver.GroupDataType.FEED);
    }
}
