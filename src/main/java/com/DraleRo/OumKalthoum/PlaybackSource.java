/*
 * Interface extending MediaSource that declares no members of its own.
 */
package com.DraleRo.OumKalthoum;

public interface PlaybackSource extends MediaSource {
}
