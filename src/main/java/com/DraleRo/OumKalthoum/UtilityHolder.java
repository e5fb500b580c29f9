package com.DraleRo.OumKalthoum;

/**
 * Cannot be constructed outside this package. The byte argument only selects the constructor.
 */
public final class UtilityHolder {
    private UtilityHolder() {
    }

    // Package-visible route to the private constructor
    UtilityHolder(byte unused) {
        this();
    }
}
