/*
 * A UserMessage list with its element type fixed in the class; each element's messageType picks
 * its subclass.
 */
package com.solveren.shared.messaging.model;

import java.util.ArrayList;
import java.util.List;

public class UserMessageListContainer extends ArrayList<UserMessage> {
    public UserMessageListContainer(){
        super();
    }

    public UserMessageListContainer(List<UserMessage> messages){
        super(messages);
    }
}
