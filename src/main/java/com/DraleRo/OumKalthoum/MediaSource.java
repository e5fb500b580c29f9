package com.DraleRo.OumKalthoum;

/**
 * A source of media (PlaybackSource); it has no members.
 */
interface MediaSource {
}
