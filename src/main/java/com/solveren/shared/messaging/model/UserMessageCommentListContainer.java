/*
 * A UserMessageComment list with its element type fixed in the class, so JSON readers need no
 * generic type hint.
 */
package com.solveren.shared.messaging.model;

import java.util.ArrayList;
import java.util.List;

public class UserMessageCommentListContainer extends ArrayList<UserMessageComment> {
    public UserMessageCommentListContainer(){
        super();
    }

    public UserMessageCommentListContainer(List<UserMessageComment> comments){
        super(comments);
    }
}
