/*
 * Stores a Playlist as one JSON object: id, name, source, owner, playOrder, repeatMode, timestamp,
 * and a tracks array of uri, title, description and type. It parses the same shape back. load and
 * write each move state from RUNNING to FINISHED or FAILED, and load also stops early once state
 * becomes CANCELLED. Shuffle order, current index and player state are not stored, so a loaded
 * playlist starts fresh through the Playlist constructor.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's private files, with the time it was saved. The playlist
 * managers load and write it on their worker thread and may set state to CANCELLED from another
 * thread: a cancelled or unparsable read leaves no playlist and throws nothing.
 */
public final class PlaylistFile {
    /** When the file was written, in ms since the epoch. */
    public volatile long timestamp;
    public volatile TaskState state = TaskState.PENDING;
    /**
     * Set by the writing constructor or by a finished load. Otherwise it stays null.
     */
    private Playlist playlist;

    /** For loading. */
    public PlaylistFile() {
    }

    /** For writing. */
    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. A missing file throws FileNotFoundException, a failed read IOException;
     * content that is not a playlist ends in the FAILED state.
     */
    public void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = context.openFileInput(filename);
        try {
            byte[] buffer = new byte[4096];
            int count;
            // Checked between chunks of up to 4096 bytes, so a cancel stops the read after the
            // current chunk.
            while ((count = in.read(buffer)) != -1 && state != TaskState.CANCELLED) {
                bytes.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // The state is marked before rethrowing, so a caller on another thread sees FAILED
            // even if it never sees the exception.
            state = TaskState.FAILED;
            throw e;
        } finally {
            in.close();
        }
        // A cancel during the read returns with no playlist and no exception. The bytes already
        // read are dropped.
        if (state == TaskState.CANCELLED) {
            return;
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            JSONArray tracks = json.getJSONArray("tracks");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                items.add(new AudioItem(track.getString("uri"), track.getString("title"),
                        track.getString("description"), TrackType.valueOf(track.getString("type"))));
            }
            // name and owner are optional and read as null when absent. Every other key is
            // required, and a missing one throws JSONException.
            Playlist read = new Playlist(json.getString("id"), json.optString("name", null),
                    PlaylistSource.valueOf(json.getString("source")), json.optString("owner", null), items,
                    PlayOrder.valueOf(json.getString("playOrder")), RepeatMode.valueOf(json.getString("repeatMode")));
            timestamp = json.getLong("timestamp");
            // A cancel that arrives while parsing keeps the playlist out even though parsing
            // succeeded.
            if (state != TaskState.CANCELLED) {
                playlist = read;
                state = TaskState.FINISHED;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
        }
    }

    /** Writes the playlist with the current time, replacing the file. */
    public void write(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        timestamp = System.currentTimeMillis();
        String text;
        try {
            JSONArray tracks = new JSONArray();
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                // The type comes from getSource().name(), and load parses it with
                // TrackType.valueOf, so both sides must use the same constant names.
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getSource().name()));
            }
            text = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                    .put("source", playlist.getSource().name()).put("owner", playlist.getOwner())
                    .put("playOrder", playlist.getPlayOrder().name())
                    .put("repeatMode", playlist.getRepeatMode().name())
                    .put("timestamp", timestamp).put("tracks", tracks).toString();
        } catch (JSONException e) {
            state = TaskState.FAILED;
            // JSON errors are rethrown as IOException, so callers handle only one exception type.
            throw new IOException(e);
        }
        // MODE_PRIVATE truncates an existing file, so the old content is replaced rather than
        // appended to.
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
            state = TaskState.FINISHED;
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } finally {
            out.close();
        }
    }

    /** The playlist read by load, or null when none was read. */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
