/*
 * Collects tracks as four-string entries; build() turns them into AudioItems in order and creates
 * the Playlist from the configured fields. Setters return this, so calls can be chained before
 * build. state moves from PENDING to RUNNING and ends at FINISHED, CANCELLED or FAILED. cancelled
 * is a separate flag that build checks between tracks, so a cancel takes effect only before the
 * next track, never inside a feed download.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the four parallel track arrays (files, titles, descriptions, types).
 * Screens build with resource ids on the main thread; managers build from string arrays on their
 * worker thread, where a "feed" entry is expanded: its RSS feed is fetched and each item's
 * enclosure (or link), resolved against the feed url, becomes a "file" track in its place.
 * cancel() may be called from another thread while build() runs.
 */
public final class PlaylistExpander {
    private String id;
    private String name;
    private String owner;
    /**
     * These defaults apply when the setters are not called: AUTOMATIC source, SEQUENTIAL order,
     * repeat OFF.
     */
    private PlaylistSource source = PlaylistSource.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /** One entry per track: file, title, description, type. */
    private final List<String[]> tracks = new ArrayList<String[]>();
    /**
     * Volatile because isRunning and isPending may read it from a thread other than the one
     * running build.
     */
    private volatile TaskState state = TaskState.PENDING;
    private volatile boolean cancelled;

    /** The screens' shape: the id and tracks follow through the setters. */
    public PlaylistExpander(Context context) {
    }

    /** The managers' shape: the id and name of the playlist being expanded. */
    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public PlaylistExpander setId(String id) {
        this.id = id;
        return this;
    }

    /** Adds the tracks of four string-array resources. */
    public PlaylistExpander setTracks(Context context, int files, int titles, int descriptions, int types) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(files), resources.getStringArray(titles),
                resources.getStringArray(descriptions), resources.getStringArray(types));
    }

    /** Adds one track per file; the other arrays are as long as the files array. */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Entries are appended, so calling setTracks or addTracks twice concatenates them. A
        // titles, descriptions or types array shorter than files throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < files.length; i++) {
            tracks.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
        }
        return this;
    }

    public PlaylistExpander setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** The class name of the screen the playlist belongs to. */
    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /**
     * Returns the playlist, or null when cancelled or when a feed could not be read or parsed
     * (then isCancelled() or the FAILED state tells which).
     */
    public Playlist build() {
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (String[] track : tracks) {
                if (cancelled) {
                    break;
                }
                TrackType type = TrackType.of(track[3]);
                if (type == TrackType.FEED) {
                    // The feed entry's own title and description are dropped, because its items
                    // supply their own.
                    items.addAll(expandFeed(track[0]));
                } else {
                    items.add(new AudioItem(track[0], track[1], track[2], type));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
            return null;
        }
        // A cancel seen after the loop, even one that arrives after the last track, turns a
        // complete list into null.
        if (cancelled) {
            state = TaskState.CANCELLED;
            return null;
        }
        state = TaskState.FINISHED;
        return new Playlist(id, name, source, owner, items, playOrder, repeatMode);
    }

    /** The items of the feed at feedUrl as remote-file tracks. */
    private List<AudioItem> expandFeed(String feedUrl) throws IOException, XmlPullParserException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        // A malformed feed url throws MalformedURLException, which is an IOException, so build
        // reports it as FAILED.
        InputStream in = new URL(feedUrl).openStream();
        try {
            for (ParsedItem parsed : new FeedParser().parse(in)) {
                // An item with children uses its first child as the file, and otherwise its link.
                // Either value is passed with feedUrl to NetworkUtils.resolveUrl.
                String file = parsed.children.isEmpty() ? parsed.link : (String) parsed.children.get(0);
                items.add(new AudioItem(NetworkUtils.resolveUrl(file, feedUrl), parsed.title,
                        parsed.description, TrackType.FILE));
            }
        } finally {
            // Closed in finally, so a parse error does not leave the stream open.
            in.close();
        }
        return items;
    }

    public void cancel() {
        // Only sets the flag; build notices it at its next check and returns null with state
        // CANCELLED.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }
}
