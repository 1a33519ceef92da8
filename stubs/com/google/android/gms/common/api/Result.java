// Stand-in for Google Play services' Result (Play services stand-in): the outcome of an API call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
