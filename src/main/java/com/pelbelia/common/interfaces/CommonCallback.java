package com.pelbelia.common.interfaces;

/**
 * Hands over one result; bean may be null when loading it failed.
 */
public abstract class CommonCallback<T> {

    public abstract void callback(T bean);
}
