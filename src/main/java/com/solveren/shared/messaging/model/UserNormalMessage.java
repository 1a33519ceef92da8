/*
 * Plain message variant with no fields of its own, tagged MESSAGE in the messageType property. Its
 * constructor passes everything to UserMessage, where the timestamp becomes serverTimestamp.
 */
package com.solveren.shared.messaging.model;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Calendar;
import java.util.UUID;

@JsonTypeName("MESSAGE")
public class UserNormalMessage extends UserMessage {

    public UserNormalMessage(){
        super();
    }

    public UserNormalMessage(UUID uuid, String senderAccessCode, String receivingAccessCode, String message,
                             String imageURL, boolean isRead, Calendar timestamp){
        super(uuid, senderAccessCode, receivingAccessCode, message, imageURL, isRead, timestamp);
    }
}
