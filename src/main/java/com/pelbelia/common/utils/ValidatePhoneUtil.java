/*
 * Accepts exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more digits. A
 * null or empty input fails before the regex runs.
 */
package com.pelbelia.common.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of user input.
 */
public class ValidatePhoneUtil {

    //中国大陆11位手机号
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean validateMobileNumber(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
    }
}
