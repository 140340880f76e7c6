package com.pelbelia.main.utils;

import com.pelbelia.common.utils.MD5Util;

/**
 * Signs of H5 URLs.
 */
public class Encript {

    public static String md5(String text) {
        return MD5Util.getMD52(text);
    }
}
