/*
 * Each execute makes one HTTP GET. doInBackground stores url and error in fields, and
 * onPostExecute reads them afterwards to choose which callback to make. onCancelled drops the
 * listener so that no callback follows a cancel. The class also implements TrackInfoTask.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches a live stream's status page (/7.html on the stream's server) and parses it into a
 * TrackMetadata. Only params[0], the stream url, is read; the listener gets the metadata, or the
 * url with -1 (bad url), -2 (network failure) or -3 (no readable status page).
 */
public final class MetadataTask2 extends AsyncTask<String, Void, TrackMetadata> implements TrackInfoTask {
    /**
     * Nulled by onCancelled and checked by onPostExecute before any callback.
     */
    private PlaybackListener2 listener;
    private String url;
    /**
     * Stays 0 when metadata is returned; it is set only on the paths that return null.
     */
    private int error;

    public MetadataTask2(PlaybackListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackMetadata doInBackground(String... params) {
        this.url = params[0];
        try {
            // The relative path "/7.html" replaces the stream url's path but keeps its scheme,
            // host and port.
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(this.url), "/7.html").openConnection();
            // A SHOUTcast server sends the stream itself, not the page, unless the client looks
            // like a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                // Any status other than 200 falls through to -3 without reading the body.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder page = new StringBuilder();
                    // Lines are joined with no separator; tags are stripped and commas split
                    // later, so line breaks do not matter to the parser.
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        page.append(line);
                    }
                    reader.close();
                    // A page that is read but does not parse also ends with -3.
                    TrackMetadata metadata = parse(page.toString());
                    if (metadata != null) {
                        return metadata;
                    }
                }
                this.error = -3;
            } finally {
                // Runs on every path, including the early return of metadata and an IOException
                // thrown while reading.
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            // MalformedURLException extends IOException, so this catch has to stay ahead of the
            // IOException one; otherwise bad urls would be reported as -2.
            this.error = -1;
        } catch (IOException e) {
            this.error = -2;
        }
        return null;
    }

    /**
     * The page's text is "current,status,peak,max,unique,bitrate,song title"; the title may hold
     * commas. Anything else gives null.
     */
    private static TrackMetadata parse(String page) {
        // Tags are stripped before splitting, so a page wrapped in HTML still parses. For example,
        // "12,1,30,100,9,128,A, B" gives the numbers 12 to 128 and the title "A, B".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Fewer than seven fields, which includes an empty page, gives null.
        if (fields.length < 7) {
            return null;
        }
        try {
            // The six numbers are trimmed but the title is not; any number that is not an integer
            // makes the whole page give null.
            return new TrackMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected final void onCancelled() {
        // A result finishing after cancel never reaches the listener.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        // A finished, uncancelled run calls exactly one of onMetadata or onError.
        if (!isCancelled() && this.listener != null) {
            if (metadata != null) {
                this.listener.onMetadata(metadata);
            } else {
                this.listener.onError(this.url, this.error);
            }
        }
    }
}
