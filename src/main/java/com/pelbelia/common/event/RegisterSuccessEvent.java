package com.pelbelia.common.event;

/**
 * Registration is done and the new user's info is loaded.
 */
public class RegisterSuccessEvent {
}
