/*
 * Part of the stand-in for the app's servers (see LocalServer): messages between users. A message to the
 * user's coach and a private message to a group member go into one store of messages
 * (Store.messages), which the inbox reads; comments on a message and their list; marking a
 * conversation read. Each message and comment has its uuid, sender, server time and read flag.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class MessagingRoutes {
    private static final String USER = "/servlets/users/([^/]+)";

    private final Store store;
    /** Each comment on a message, oldest first: the app's UserMessageComment JSON. */
    private final List<JSONObject> comments = new ArrayList<JSONObject>();

    MessagingRoutes(LocalServer server) {
        store = server.store;
        server.secure("POST", USER + "/coach/([^/]+)/messages", this::sendCoachMessage);
        server.secure("POST", LocalServer.GROUPS + "/users/([^/]+)/sendPrivateMessage", this::sendPrivateMessage);
        server.secure("GET", USER + "/messages", this::messages);
        server.secure("GET", USER + "/messages/comments", this::comments);
        server.secure("POST", USER + "/messages/([^/]+)/comments", this::comment);
        server.secure("PUT", USER + "/messages/read", this::markRead);
    }

    /** A message from the user to the user's coach. */
    private Response sendCoachMessage(Request request) throws Exception {
        String user = request.path(1);
        if (!user.equals(request.accessCode)) {
            return Response.text(403, "not the user " + user);
        }
        if (!request.path(2).equals(store.coachOf.get(user))) {
            return Response.text(404, "no such coach for " + user);
        }
        return Response.json(withComments(send(request.param("uuid"), user, request.path(2), request)));
    }

    /** A private message from one member of a group to another; the answer is not read. */
    private Response sendPrivateMessage(Request request) throws Exception {
        String to = request.path(1);
        if (!request.accessCode.equals(request.param("fromAccessCode"))) {
            return Response.text(403, "not the sender");
        }
        if (!store.hasAccountWithAccessCode(to)) {
            return Response.text(404, "no user " + to);
        }
        send(request.param("uuid"), request.accessCode, to, request);
        return Response.ok();
    }

    /** Stores a new message (a message sent again under its uuid is kept once) and gives the stored one. */
    private JSONObject send(String uuid, String from, String to, Request request) throws Exception {
        JSONObject message = message(uuid);
        if (message == null) {
            message = new JSONObject().put("messageType", "MESSAGE").put("uuid", uuid).put("fromAccessCode", from)
                    .put("toAccessCode", to).putOpt("message", request.param("message"))
                    .putOpt("imageURL", request.param("imageURL")).put("isRead", false).put("serverTimestamp", System.currentTimeMillis());
            store.messages.add(message);
        }
        return message;
    }

    /** The user's messages, sent and received, with their comments, after the message afterUuid names. */
    private Response messages(Request request) throws Exception {
        String user = request.path(1);
        if (!user.equals(request.accessCode)) {
            return Response.text(403, "not the user " + user);
        }
        List<JSONObject> after = after(store.messages, request.param("afterUuid"));
        JSONArray answer = new JSONArray();
        for (JSONObject message : after) {
            if (isBetween(message, user) && answer.length() < count(request)) {
                answer.put(withComments(message));
            }
        }
        return Response.json(answer);
    }

    /** The comments on the user's messages after the comment afterUuid names. */
    private Response comments(Request request) throws Exception {
        String user = request.path(1);
        if (!user.equals(request.accessCode)) {
            return Response.text(403, "not the user " + user);
        }
        JSONArray answer = new JSONArray();
        for (JSONObject comment : after(comments, request.param("afterUuid"))) {
            if (isBetween(message(comment.getString("userMessageUuid")), user) && answer.length() < count(request)) {
                answer.put(comment);
            }
        }
        return Response.json(answer);
    }

    /** A comment on a message, by one of the two users it is between; the path names the message's sender. */
    private Response comment(Request request) throws Exception {
        JSONObject message = message(request.path(2));
        String from = request.param("fromAccessCode");
        if (message == null || !message.getString("fromAccessCode").equals(request.path(1))) {
            return Response.text(404, "no message " + request.path(2) + " from " + request.path(1));
        }
        if (!request.accessCode.equals(from) || !isBetween(message, from)) {
            return Response.text(403, "not a user of message " + request.path(2));
        }
        JSONObject comment = comment(request.param("commentUuid"));
        if (comment == null) {
            comment = new JSONObject().put("uuid", request.param("commentUuid")).put("userMessageUuid", request.path(2))
                    .put("fromAccessCode", from).put("message", request.param("message")).put("isRead", false)
                    .put("serverTimestamp", System.currentTimeMillis());
            comments.add(comment);
        }
        return Response.json(comment);
    }

    /** Marks what the other user sent the user (messages and comments) read. */
    private Response markRead(Request request) throws Exception {
        String user = request.path(1);
        String with = request.param("with");
        if (!user.equals(request.accessCode)) {
            return Response.text(403, "not the user " + user);
        }
        for (JSONObject message : store.messages) {
            if (message.getString("fromAccessCode").equals(with) && message.getString("toAccessCode").equals(user)) {
                message.put("isRead", true);
            }
        }
        for (JSONObject comment : comments) {
            if (comment.getString("fromAccessCode").equals(with)
                    && isBetween(message(comment.getString("userMessageUuid")), user)) {
                comment.put("isRead", true);
            }
        }
        return Response.json(true);
    }

    private JSONObject withComments(JSONObject message) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject comment : comments) {
            if (comment.getString("userMessageUuid").equals(message.getString("uuid"))) {
                list.put(comment);
            }
        }
        return new JSONObject(message.toString()).put("comments", list);
    }

    /** What follows the entry with that uuid; all of them where no uuid is given or it names none. */
    private static List<JSONObject> after(List<JSONObject> list, String uuid) throws Exception {
        for (int i = 0; uuid != null && i < list.size(); i++) {
            if (list.get(i).getString("uuid").equals(uuid)) {
                return list.subList(i + 1, list.size());
            }
        }
        return list;
    }

    private static int count(Request request) {
        String count = request.param("count");
        return count == null ? Integer.MAX_VALUE : Integer.parseInt(count);
    }

    private static boolean isBetween(JSONObject message, String user) throws Exception {
        return message.getString("fromAccessCode").equals(user) || message.getString("toAccessCode").equals(user);
    }

    private JSONObject message(String uuid) throws Exception {
        for (JSONObject message : store.messages) {
            if (message.getString("uuid").equals(uuid)) {
                return message;
            }
        }
        return null;
    }

    private JSONObject comment(String uuid) throws Exception {
        for (JSONObject comment : comments) {
            if (comment.getString("uuid").equals(uuid)) {
                return comment;
            }
        }
        return null;
    }
}
