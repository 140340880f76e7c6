package com.pelbelia.common.event;

/**
 * A live room of the home list changed. type 1 = the room at position has no data any more,
 * 2 = reload the list.
 */
public class LiveEvent {

    private final int mType;
    private final int mPosition;

    public LiveEvent(int type, int position) {
        mType = type;
        mPosition = position;
    }

    public int getType() {
        return mType;
    }

    public int getPosition() {
        return mPosition;
    }
}
