package com.pelbelia.common.event;

/**
 * A custom push message; extras is its raw JSON text.
 */
public class LuckeyRoomEvent {

    private final String mExtras;

    public LuckeyRoomEvent(String extras) {
        mExtras = extras;
    }

    public String getExtras() {
        return mExtras;
    }
}
