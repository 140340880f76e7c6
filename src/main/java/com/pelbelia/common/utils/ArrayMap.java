package com.pelbelia.common.utils;

import java.util.HashMap;

/**
 * A plain Map (callers rely on no order).
 */
public class ArrayMap<K, V> extends HashMap<K, V> {
}
