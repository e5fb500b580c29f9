/*
 * Holds one Util, created once when this class is initialized and shared through INSTANCE.
 */
package com.DraleRo.OumKalthoum;

final class DefaultInstanceHolder {
    public static final Util INSTANCE;

    static {
        Util util = new Util((byte) 0);
        INSTANCE = util;
    }
}
