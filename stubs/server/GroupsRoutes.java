/*
 * Part of the stand-in for the app's servers (see LocalServer): the groups server, except the private
 * message, which MessagingRoutes serves because it keeps the messages. It keeps the users' group profiles,
 * their clustering status, the groups with each member's status, and each group's posts with their typed
 * data, comments and hearts. A user who asks to be clustered is placed at once in the first group with
 * room, or in a new one.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class GroupsRoutes {

    /** Members a group takes before the next user is placed in a new one. */
    private static final int GROUP_SIZE = 12;
    /** Posts of one page of the feed. */
    private static final int FEED_PAGE = 20;

    private final Store store;
    /** The groups, by id: each one's members, by access code, with their status (MEMBER or LEADER). */
    private final Map<Integer, Map<String, String>> groups = new LinkedHashMap<Integer, Map<String, String>>();
    /** Each user's group profile (the app's GroupProfileData JSON), by access code. */
    private final Map<String, JSONObject> groupProfiles = new HashMap<String, JSONObject>();
    /** Each user's clustering status (WAITING, CLUSTERED or CANCELLED), by access code. */
    private final Map<String, String> clusteringStatus = new HashMap<String, String>();
    /** The posts (the app's GroupPost JSON), by id. */
    private final Map<Integer, JSONObject> posts = new LinkedHashMap<Integer, JSONObject>();
    /** The comments (the app's GroupPostComment JSON, each also in its post's list), by id. */
    private final Map<Integer, JSONObject> comments = new HashMap<Integer, JSONObject>();
    /** When each user last opened the group feed (epoch milliseconds), by access code. */
    private final Map<String, Long> lastOpened = new HashMap<String, Long>();
    private int lastGroupId;
    private int lastPostId;
    private int lastCommentId;

    GroupsRoutes(LocalServer server) {
        store = server.store;
        String users = LocalServer.GROUPS + "/users/([^/]+)";
        String group = LocalServer.GROUPS + "/groups/(\\d+)";
        String post = LocalServer.GROUPS + "/posts/(\\d+)";
        String comment = LocalServer.GROUPS + "/comments/(\\d+)";
        server.secure("POST", users + "/groupMembership", this::membership);
        server.secure("POST", group + "/v2/memberList", this::memberList);
        server.secure("POST", users + "/clusteringStatus", this::clusteringStatus);
        server.secure("POST", users + "/saveProfile", this::saveProfile);
        server.secure("POST", users + "/cluster", this::cluster);
        server.secure("POST", users + "/leave", this::leave);
        server.secure("POST", group + "/members/([^/]+)/kick", this::kick);
        server.secure("GET", group + "/getFeed", this::feed);
        server.secure("POST", group + "/post", this::post);
        server.secure("POST", post + "/delete", this::deletePost);
        server.secure("POST", post + "/comment", this::comment);
        server.secure("POST", post + "/(heart|unheart)", request -> heart(posts.get(Integer.valueOf(request.path(1))),
                request.param("accessCode"), request.path(2).equals("heart")));
        server.secure("POST", comment + "/(heart|unheart)", request -> heart(comments.get(Integer.valueOf(request.path(1))),
                request.param("accessCode"), request.path(2).equals("heart")));
        server.secure("POST", users + "/opened", this::opened);
    }

    /** The user's memberships, a list of one or none. */
    private Response membership(Request request) throws Exception {
        String accessCode = request.path(1);
        JSONArray memberships = new JSONArray();
        Integer groupId = groupOf(accessCode);
        if (groupId != null) {
            memberships.put(new JSONObject().put("groupId", groupId).put("accessCode", accessCode)
                    .put("membershipDataJson", new JSONObject().put("status", groups.get(groupId).get(accessCode))));
        }
        return Response.json(memberships);
    }

    /** The group's members, each with the profile the user sent (else one made of the group profile). */
    private Response memberList(Request request) throws Exception {
        int groupId = Integer.parseInt(request.path(1));
        Map<String, String> members = groups.get(groupId);
        if (members == null) {
            return Response.text(404, "no group " + groupId);
        }
        JSONArray entries = new JSONArray();
        for (Map.Entry<String, String> member : members.entrySet()) {
            entries.put(new JSONObject().put("accessCode", member.getKey()).put("profile", profileOf(member.getKey()))
                    .put("membershipData", new JSONObject().put("status", member.getValue())));
        }
        return Response.json(new JSONObject().put("groupId", groupId).put("members", entries));
    }

    private Object profileOf(String accessCode) throws Exception {
        JSONObject profile = store.profiles.get(accessCode);
        JSONObject groupProfile = groupProfiles.get(accessCode);
        if (profile == null && groupProfile != null) {
            profile = new JSONObject().put("accessCode", accessCode).putOpt("name", groupProfile.opt("name"))
                    .putOpt("age", groupProfile.opt("verifiedAge")).putOpt("gender", groupProfile.opt("verifiedGender"))
                    .putOpt("description", groupProfile.opt("description"))
                    .putOpt("profilePictureURL", groupProfile.opt("profilePictureURL"));
        }
        return profile == null ? JSONObject.NULL : profile;
    }

    /** CLUSTERED once placed, WAITING with a group profile sent, CANCELLED after leaving or with no sign-up. */
    private Response clusteringStatus(Request request) throws Exception {
        String status = clusteringStatus.get(request.path(1));
        return Response.json(new JSONObject().put("clusteringStatus", status == null ? "CANCELLED" : status));
    }

    /** Keeps the user's group profile. */
    private Response saveProfile(Request request) throws Exception {
        String accessCode = request.path(1);
        groupProfiles.put(accessCode, new JSONObject(request.param("profileJson")));
        if (groupOf(accessCode) == null) {
            clusteringStatus.put(accessCode, "WAITING");
        }
        return Response.ok();
    }

    /**
     * Places a user who has sent a group profile in the first group with room, or a new one; a user
     * who wants to lead leads a group that has no leader. The group hears of the new member in its feed.
     */
    private Response cluster(Request request) throws Exception {
        String accessCode = request.path(1);
        JSONObject groupProfile = groupProfiles.get(accessCode);
        if (groupProfile == null) {
            return Response.text(400, "no group profile of " + accessCode);
        }
        if (groupOf(accessCode) == null) {
            Map<String, String> members = null;
            int groupId = 0;
            for (Map.Entry<Integer, Map<String, String>> group : groups.entrySet()) {
                if (group.getValue().size() < GROUP_SIZE) {
                    groupId = group.getKey();
                    members = group.getValue();
                    break;
                }
            }
            if (members == null) {
                groupId = ++lastGroupId;
                members = new LinkedHashMap<String, String>();
                groups.put(groupId, members);
            }
            boolean leads = groupProfile.optBoolean("wantsToBeAGroupLeader") && !members.containsValue("LEADER");
            members.put(accessCode, leads ? "LEADER" : "MEMBER");
            addPost(groupId, accessCode, new JSONObject().put("type", "MEMBER_JOINED").put("message", ""));
        }
        clusteringStatus.put(accessCode, "CLUSTERED");
        return Response.ok();
    }

    /** The user leaves the group the form names. */
    private Response leave(Request request) throws Exception {
        return removeMember(Integer.parseInt(request.param("groupId")), request.path(1));
    }

    /** A leader of the group (the bearer) removes a member. */
    private Response kick(Request request) throws Exception {
        int groupId = Integer.parseInt(request.path(1));
        Map<String, String> members = groups.get(groupId);
        if (members == null || !"LEADER".equals(members.get(request.accessCode))) {
            return Response.text(403, "only a leader of group " + groupId + " removes members");
        }
        return removeMember(groupId, request.path(2));
    }

    private Response removeMember(int groupId, String accessCode) throws Exception {
        Map<String, String> members = groups.get(groupId);
        if (members == null || members.remove(accessCode) == null) {
            return Response.text(404, accessCode + " is not in group " + groupId);
        }
        clusteringStatus.put(accessCode, "CANCELLED");
        addPost(groupId, accessCode, new JSONObject().put("type", "MEMBER_LEFT"));
        return Response.ok();
    }

    /**
     * The group's posts, most recently changed first, one page; with before (UTC, yyyy-MM-dd HH:mm:ss),
     * the page of those changed before that second.
     */
    private Response feed(Request request) throws Exception {
        int groupId = Integer.parseInt(request.path(1));
        if (!isMember(groupId, request.param("accessCode"))) {
            return Response.text(403, "not a member of group " + groupId);
        }
        String before = request.param("before");
        long beforeMillis = Long.MAX_VALUE;
        if (before != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            beforeMillis = format.parse(before).getTime();
        }
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (JSONObject post : posts.values()) {
            if (post.getInt("groupId") == groupId && post.getLong("timestamp") / 1000 * 1000 < beforeMillis) {
                page.add(post);
            }
        }
        Collections.sort(page, (a, b) -> Long.compare(b.optLong("timestamp"), a.optLong("timestamp")));
        return Response.json(new JSONArray(page.subList(0, Math.min(FEED_PAGE, page.size()))));
    }

    /** A member's post, its data (of any type) kept as sent. */
    private Response post(Request request) throws Exception {
        int groupId = Integer.parseInt(request.path(1));
        String accessCode = request.param("accessCode");
        if (!isMember(groupId, accessCode)) {
            return Response.text(403, "not a member of group " + groupId);
        }
        addPost(groupId, accessCode, new JSONObject(request.param("postJson")));
        return Response.ok();
    }

    private void addPost(int groupId, String accessCode, JSONObject postData) throws Exception {
        long now = System.currentTimeMillis();
        int id = ++lastPostId;
        posts.put(id, new JSONObject().put("id", id).put("groupId", groupId).put("timeCreatedTimestamp", now)
                .put("timestamp", now).put("postedBy", accessCode).put("postData", postData)
                .put("heartedBy", new JSONArray()).put("readBy", new JSONArray()).put("comments", new JSONArray()));
    }

    /** The author deletes a post, with its comments. */
    private Response deletePost(Request request) throws Exception {
        JSONObject post = posts.get(Integer.valueOf(request.path(1)));
        if (post == null) {
            return Response.text(404, "no post " + request.path(1));
        }
        if (!post.getString("postedBy").equals(request.param("accessCode"))) {
            return Response.text(403, "only its author deletes a post");
        }
        JSONArray postComments = post.getJSONArray("comments");
        for (int i = 0; i < postComments.length(); i++) {
            comments.remove(postComments.getJSONObject(i).getInt("id"));
        }
        posts.remove(post.getInt("id"));
        return Response.ok();
    }

    /** A member's comment on a post of the group. */
    private Response comment(Request request) throws Exception {
        JSONObject post = posts.get(Integer.valueOf(request.path(1)));
        String accessCode = request.param("accessCode");
        if (post == null) {
            return Response.text(404, "no post " + request.path(1));
        }
        if (!isMember(post.getInt("groupId"), accessCode)) {
            return Response.text(403, "not a member of the post's group");
        }
        int id = ++lastCommentId;
        long now = System.currentTimeMillis();
        JSONObject comment = new JSONObject().put("id", id).put("postId", post.getInt("id"))
                .put("message", request.param("message")).put("commentedBy", accessCode).put("serverTimestamp", now)
                .put("heartedBy", new JSONArray()).put("readBy", new JSONArray());
        comments.put(id, comment);
        post.getJSONArray("comments").put(comment);
        post.put("timestamp", now);
        return Response.ok();
    }

    /** A member hearts or unhearts a post or a comment; the post counts as changed. */
    private Response heart(JSONObject item, String accessCode, boolean heart) throws Exception {
        if (item == null) {
            return Response.text(404, "no such post or comment");
        }
        JSONObject post = item.has("postId") ? posts.get(item.getInt("postId")) : item;
        if (!isMember(post.getInt("groupId"), accessCode)) {
            return Response.text(403, "not a member of the group");
        }
        JSONArray heartedBy = item.getJSONArray("heartedBy");
        int index = -1;
        for (int i = 0; i < heartedBy.length(); i++) {
            if (heartedBy.getString(i).equals(accessCode)) {
                index = i;
            }
        }
        if (heart && index < 0) {
            heartedBy.put(accessCode);
        } else if (!heart && index >= 0) {
            heartedBy.remove(index);
        }
        post.put("timestamp", System.currentTimeMillis());
        return Response.ok();
    }

    /** Notes when the user opened the group feed. */
    private Response opened(Request request) {
        lastOpened.put(request.path(1), System.currentTimeMillis());
        return Response.ok();
    }

    private Integer groupOf(String accessCode) {
        for (Map.Entry<Integer, Map<String, String>> group : groups.entrySet()) {
            if (group.getValue().containsKey(accessCode)) {
                return group.getKey();
            }
        }
        return null;
    }

    private boolean isMember(int groupId, String accessCode) {
        Map<String, String> members = groups.get(groupId);
        return members != null && members.containsKey(accessCode);
    }
}
