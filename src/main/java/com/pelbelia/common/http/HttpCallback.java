package com.pelbelia.common.http;

/**
 * Reply of a request whose info is a list: each element of info is one JSON object as text.
 * Called on the main thread; code 0 means success, msg is the server's text.
 */
public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    /**
     * Network failure or a reply that is not the server's envelope. No toast here: callers show
     * their own after super.onError().
     */
    public void onError() {
    }

    /**
     * Runs after onSuccess or onError.
     */
    public void onFinish() {
    }
}
