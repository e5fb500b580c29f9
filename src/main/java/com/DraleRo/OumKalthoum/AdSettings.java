/*
 * Keeps no fields; its one static hook, release, has an empty body.
 */
package com.DraleRo.OumKalthoum;

/**
 * The ad networks' shared settings, released by AdManager.shutdown. The networks in this build
 * keep none.
 */
final class AdSettings {
    static void release() {
    }
}
