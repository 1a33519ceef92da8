// Stand-in for the old Facebook SDK's GraphUser (not served): a user object of the Graph API, read by id
// and by property name.
package com.facebook.model;

public interface GraphUser {
    String getId();

    Object getProperty(String propertyName);
}
