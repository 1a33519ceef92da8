package com.solveren.shared.groups.model.post;

import com.solveren.shared.datastore.JsonSerializableWithUnknownPropertySupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Represents a group post from the server. The post consists of fields for general groups data
 * as well as special data for specific post types (non MESSAGE posts.)
 *
 * To post to a group, simply create a GroupPostData with message and imageURL
 * 
 */
public class GroupPost extends JsonSerializableWithUnknownPropertySupport
{
    public List<String> heartedBy = new ArrayList<String>();
    public List<GroupFeedRead> readBy = new ArrayList<GroupFeedRead>();
    public List<GroupPostComment> comments = new ArrayList<GroupPostComment>();
    public int id;
    public int groupId;
    public Calendar timeCreatedTimestamp;
    public Calendar timestamp;
    public String postedBy;
    public GroupPostData postData;

    public String getImageURL() {
        return (postData == null ? null : postData.getImageURL());
    }

    public String getMessage() {
        return (postData == null ? null : postData.getMessage());
    }

    /**
     * Requires postData, unlike the two getters above, which return null without it.
     */
    public GroupPostData.Type getType() {
        return postData.getType();
    }

    public GroupPostComment getLastCommentByAccessCode(String accessCode) {
        GroupPostComment ret = null;
        // Scans from the end, so the last matching comment in list order is returned, or null if
        // there is none. accessCode must not be null.
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (accessCode.equals(comments.get(i).getCommentedBy())) {
                ret = comments.get(i);
                break;
            }
        }

        return ret;
    }

    /**
     * Does not check for duplicates, so the same code can be added twice.
     */
    public void addHeartedBy(String accessCode) {
        heartedBy.add(accessCode);
    }

    /**
     * Removes only the first occurrence; a code that is not present leaves the list unchanged.
     */
    public void removeHeartedBy(String accessCode) {
        heartedBy.remove(accessCode);
    }
}
