/*
 * Event carrying the uid of the user who just logged in.
 */
package com.pelbelia.common.event;

/**
 * A user logged in.
 */
public class LoginSuccessEvent {

    private final String mUid;

    public LoginSuccessEvent(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}
