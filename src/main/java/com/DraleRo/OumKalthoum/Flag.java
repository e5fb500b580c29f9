/*
 * Two-method contract for a boolean marker that set() turns on and isSet() reports.
 */
package com.DraleRo.OumKalthoum;

/**
 * A flag that can be set and asked (OneShotFlag).
 */
interface Flag {
    void set();

    boolean isSet();
}
