// Stand-in for the old Facebook SDK's SessionState (not served). Sign-in never happens here, so a
// session only moves between CREATED and CLOSED.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}
