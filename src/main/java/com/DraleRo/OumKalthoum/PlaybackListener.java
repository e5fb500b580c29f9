/*
 * Interface with no methods; AudioPlayer keeps a private reference of this type.
 */
package com.DraleRo.OumKalthoum;

public interface PlaybackListener {
}
