package com.solveren.shared.groups.model.post;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Represents one of the comments attached to a group post.
 * 
 */
public class GroupPostComment
{
    private int id;
    private int postId;
    private String message;
    private String commentedBy;
    private Calendar serverTimestamp;
    public List<String> heartedBy = new ArrayList<String>();
    public List<GroupFeedRead> readBy = new ArrayList<GroupFeedRead>();

    /**
     * Leaves the other fields at their defaults, with empty heart and read lists.
     */
    public GroupPostComment() {}

    /**
     * Assemble a post comment object from the passed in elements.
     * @param id comment id
     * @param postId parent post id
     * @param message comment text
     * @param commentedBy access code of the user making the comment
     * @param serverTimestamp timestamp when the comment was written to the server
     * @param heartedBy access codes of those users who have liked the comment
     * @param readBy read records of those users who have viewed the comment
     */
    public GroupPostComment(int id, int postId, String message, String commentedBy, 
            Calendar serverTimestamp, List<String> heartedBy, List<GroupFeedRead> readBy)
    {
        this.id = id;
        this.postId = postId;
        this.message = message;
        this.commentedBy = commentedBy;
        this.serverTimestamp = serverTimestamp;
        // The lists are stored as passed, not copied, so the caller and this comment see each
        // other's changes. Passing null makes addHeartedBy and removeHeartedBy throw.
        this.heartedBy = heartedBy;
        this.readBy = readBy;
    }

    public int getId()
    {
        return id;
    }

    public int getPostId()
    {
        return postId;
    }
    
    public String getCommentedBy()
    {
        return commentedBy;
    }

    public String getMessage() {
        return message;
    }

    public Calendar getServerTimestamp()
    {
        return serverTimestamp;
    }

    /**
     * Same rules as GroupPost: add does no duplicate check, and remove drops only the first
     * occurrence.
     */
    public void addHeartedBy(String accessCode) {
        heartedBy.add(accessCode);
    }

    public void removeHeartedBy(String accessCode) {
        heartedBy.remove(accessCode);
    }
}
