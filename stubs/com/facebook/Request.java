// Stand-in for the old Facebook SDK's Graph API Request (not served). No Graph server is reached: a /me
// request on a session that is not open completes with no user and an error response.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
        if (callback != null) {
            callback.onCompleted(null, new Response("session is not open; no Graph API here"));
        }
    }
}
