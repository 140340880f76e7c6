package com.pelbelia.common.mob;

/**
 * Answer of a login or share through the Mob helpers. onFinish runs last, whatever the outcome.
 */
public interface MobCallback {

    /**
     * @param data LoginData for a login; the platform's reply for a share
     */
    void onSuccess(Object data);

    void onError();

    void onCancel();

    void onFinish();
}
