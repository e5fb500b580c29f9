/*
 * Memberless class; the package constructor ignores its byte and calls the private one.
 */
package com.DraleRo.OumKalthoum;

public final class Util {

    private Util () {

    }

    Util(byte ignored) {
        this();
    }
}
