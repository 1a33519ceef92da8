/*
 * Fetches group data from the server through a chain of asynchronous POST calls and caches the
 * results in NoomGroupsLocalSettings. The membership request runs first. If it returns a
 * membership, that group's member list is fetched next. Otherwise the clustering status is
 * checked, but only when the signup flow is marked completed. Each request goes through
 * ListenerNotifyingCallbackAdapter, so the optional listener is notified when the chain ends,
 * after either success or failure. The URL fields are overwritten on every call and hold only the
 * most recent URL.
 */
package com.lorbebex.noom.communication;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.common.CallbackAdapter;
import com.solveren.android.groups.APIUtilities;
import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.android.groups.NoomGroupsUtilities;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.groups.model.ClusteringStatus;
import com.solveren.shared.groups.model.GroupMemberList;
import com.solveren.shared.groups.model.GroupMembership;
import com.lorbebex.common.android.utils.AccessCodeSettings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class NoomGroupsDataRefresher {

    /**
     * Interface for receiving a notification when the groups data refresher task completes.
     */
    public interface GroupsDataRefreshListener {
        void onGroupsDataRefreshComplete();
    }

    private final Context context;
    private final NoomGroupsLocalSettings settings;
    private String getGroupMembershipUrl;
    private String getGroupMemberListUrl;
    private String clusteringStatusUrl;
    private AccessCodeSettings accessCodeSettings;

    public NoomGroupsDataRefresher(final Context context) {
        this.context = context;

        this.settings = new NoomGroupsLocalSettings(context);
        this.accessCodeSettings = new AccessCodeSettings(context);
    }

    /**
     * Runs the same chain with no listener, so nothing is told when it finishes.
     */
    public void refreshGroupsData() {
        refreshGroupsData(null);
    }

    public void refreshGroupsData(GroupsDataRefreshListener refreshListener) {

        getGroupMembershipUrl = APIUtilities.getServerUrl(context) + "/users/" + accessCodeSettings.getAccessCode() + "/groupMembership";

        // This override does not call super.onSuccess, so it does not notify the listener itself;
        // the follow-up request it starts carries the same listener and notifies it instead. A
        // failure of this request notifies through the inherited onFailure.
        CoachBaseApi.secure().asyncPost(getGroupMembershipUrl, new ListenerNotifyingCallbackAdapter(refreshListener) {
            @Override
            protected void onSuccess(String responseBody) {
                // The parsed membership, or null, is stored before the next step is chosen, so a
                // user with no group has any cached membership cleared.
                GroupMembership groupMembership = updateGroupMembership(responseBody);

                // If the user is a member of a group, let's refresh the members list immediately
                if (groupMembership != null) {
                    refreshMemberList(groupMembership.getGroupId(), this.refreshListener);
                } else {
                    checkClusteringStatus(this.refreshListener);
                }
            }
        });

    }

    /**
     * Refreshes only the member list of the group id already stored. A group id of 0 or below
     * means no group, so no request is sent.
     */
    public void refreshMemberList() {
        int groupId = NoomGroupsUtilities.getGroupId(context);
        if (groupId > 0) {
            refreshMemberList(groupId, null);
        }
    }

    private void refreshMemberList(int groupId, GroupsDataRefreshListener refreshListener) {
        getGroupMemberListUrl = APIUtilities.getServerUrl(context) + "/groups/" + groupId + "/v2/memberList";

        CoachBaseApi.secure().asyncPost(getGroupMemberListUrl, new ListenerNotifyingCallbackAdapter(refreshListener) {
            @Override
            protected void onSuccess(String responseBody) {
                // A null body leaves the cached member list untouched; any other body is parsed
                // and stored in place of the previous list.
                if (responseBody != null) {
                    GroupMemberList groupMemberList = JsonUtils.fromJsonNoRethrow(responseBody, GroupMemberList.class);
                    settings.setGroupMemberList(groupMemberList);
                }

                // Calling super after the list is saved is what notifies the listener for this
                // step.
                super.onSuccess(responseBody);
            }
        });
    }

    private void checkClusteringStatus(GroupsDataRefreshListener refreshListener) {
        clusteringStatusUrl = APIUtilities.getServerUrl(context) + "/users/" + accessCodeSettings.getAccessCode() + "/clusteringStatus";
        // A separate settings instance is created here and captured by the callback, rather than
        // using the settings field.
        final NoomGroupsLocalSettings localSettings = new NoomGroupsLocalSettings(context);

        // With signup not completed, no request is made and the listener is notified at once, so
        // callers still get their completion call.
        if (!localSettings.getSignupFlowCompletedStatus()) {
            if (refreshListener != null) {
                refreshListener.onGroupsDataRefreshComplete();
            }
        } else {
            CoachBaseApi.secure().asyncPost(clusteringStatusUrl, new ListenerNotifyingCallbackAdapter(refreshListener) {
                @Override
                protected void onSuccess(String response) {
                    // The finally block makes the listener notification run even when the response
                    // is not valid JSON.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        ClusteringStatus status = ClusteringStatus.safeValueOf(jsonObject.optString("clusteringStatus"));
                        // Only a CANCELLED status resets the stored signup-completed flag to
                        // false, which makes later refreshes skip the clustering request until the
                        // flag is set again.
                        if (status != null && status == ClusteringStatus.CANCELLED) {
                            localSettings.setSignupFlowCompletedStatus(false);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is logged to Crashlytics instead of being thrown out of
                        // the callback.
                        Crashlytics.logException(e);
                    } finally {
                        super.onSuccess(response);
                    }
                }
            });
        }
    }

    /**
     * Takes the first entry of the parsed list as the user's membership. For example, a
     * two-element array keeps only element 0. A null or empty list yields null, and that null is
     * stored too.
     */
    private GroupMembership updateGroupMembership(String responseString) {
        List<GroupMembership> groupMembershipList = JsonUtils.listFromJsonNoRethrow(responseString, GroupMembership.class);

        GroupMembership groupMembership = null;

        if (groupMembershipList != null && groupMembershipList.size() > 0) {
            groupMembership = groupMembershipList.get(0);
        }

       settings.setGroupMembership(groupMembership);
       return groupMembership;
    }

    /**
     * Callback base whose default success and failure handlers both notify the listener. A
     * subclass that overrides onSuccess must call super, or pass the listener on to another
     * request, to keep that completion call.
     */
    private class ListenerNotifyingCallbackAdapter extends CallbackAdapter {
        /**
         * Protected so the anonymous subclasses can pass the listener to the next request in the
         * chain.
         */
        protected GroupsDataRefreshListener refreshListener;

        public ListenerNotifyingCallbackAdapter(GroupsDataRefreshListener refreshListener) {
            this.refreshListener = refreshListener;
        }

        @Override
        protected void onSuccess(String responseBody) {
            notifyListener();
        }

        @Override
        protected void onFailure(RetrofitError.Kind errorKind, Throwable throwable) {
            notifyListener();
        }

        private void notifyListener() {
            if (refreshListener != null) {
                refreshListener.onGroupsDataRefreshComplete();
            }
        }
    }
}
