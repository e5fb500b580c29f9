/*
 * Answers the playback mode query with a fixed value and ignores the context it is given.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;

final class PodcastPreferences {
    /** How tracks are played. Nothing in the app offers another mode than streaming. */
    static PlaybackMode getPlaybackMode(Context context) {
        return PlaybackMode.STREAM;
    }
}
