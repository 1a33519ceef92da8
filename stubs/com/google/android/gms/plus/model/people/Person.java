// Stand-in for Google Play services' Google+ Person (Play services stand-in): a profile, read by id.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();
}
