package com.fm.openinstall.model;

/**
 * Stand-in for the OpenInstall SDK's install parameters (see OpenInstall): the custom data the
 * install link carried.
 */
public class AppData {

    private final String data;

    public AppData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
