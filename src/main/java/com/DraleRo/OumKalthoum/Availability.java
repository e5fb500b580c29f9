package com.DraleRo.OumKalthoum;

/**
 * Reports whether an object is active.
 */
public interface Availability {
    /**
     * @return true when active
     */
    boolean isActive();
}
