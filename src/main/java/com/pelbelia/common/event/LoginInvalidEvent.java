package com.pelbelia.common.event;

/**
 * The user logged out, or the login expired.
 */
public class LoginInvalidEvent {
}
