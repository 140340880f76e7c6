package com.pelbelia.jpush.event;

/**
 * A system message was pushed (the "hasSystemMsg" flag is set before this is posted).
 */
public class SystemMsgEvent {
}
