/*
 * IntentService that runs download requests one after another on its worker thread, fetching each
 * URL over HttpURLConnection and streaming it into the target file in 8192-byte chunks.
 * Cancellation crosses threads through the synchronized cancelled set. onStartCommand, on the main
 * thread, adds the URI; the copy loop polls the set between chunks; and the queued CANCEL intent
 * removes the mark when its turn comes.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to the file TO_PATH, one request after another, and reports DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE), each with FROM_URI, TO_PATH and AUTOPLAY.
 * A reply whose type is in UNACCEPTABLE_MIME_TYPES (an error page) is an error. The CANCEL action
 * stops the running download of its FROM_URI; a file not fully written is deleted.
 */
public class FileDownloader extends IntentService {
    /**
     * Synchronized because it is written on the main thread and read on the worker thread; it
     * holds the FROM_URI values that have a cancel pending.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * A cancel is marked at once, while the download runs on the worker thread; its own turn in
     * the queue, after that download, clears the mark.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the mark is made here; the intent still goes to super, so it is queued and later
        // clears the mark.
        if (intent != null && "com.DraleRo.OumKalthoum.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            this.cancelled.add(intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String from_uri = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI");
        // Requests run one at a time, so a CANCEL reaching this point finds its download already
        // ended; it only clears the mark, so a later download of the same URI is not stopped at
        // once.
        if ("com.DraleRo.OumKalthoum.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            this.cancelled.remove(from_uri);
            return;
        }
        String to_path = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.TO_PATH");
        boolean auto_play = intent.getBooleanExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
        String accept = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ACCEPT_HEADER");
        // Optional: when this list is absent, every content type is accepted.
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.DraleRo.OumKalthoum.extra.UNACCEPTABLE_MIME_TYPES");

        // Sent before connecting, so listeners see the request start even if it fails at once.
        broadcast("com.DraleRo.OumKalthoum.FileDownloader.broadcast.DOWNLOADING", from_uri, to_path, auto_play, null);
        // Created up front so the error path can delete a partly written file.
        File file = new File(to_path);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(from_uri).openConnection();
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            try {
                // Any status but 200 becomes an IOException and so an ERROR broadcast carrying the
                // status, e.g. "java.io.IOException: HTTP 404 Not Found".
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                String type = connection.getContentType();
                // Parameters after ';' are dropped before the exact, case-sensitive match; for
                // example, "text/html; charset=utf-8" is checked as "text/html".
                if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim())) {
                    throw new IOException("Unacceptable content type " + type);
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // The loop ends at end of stream, or as soon as the URI is marked; the mark is
                    // checked after each read and before writing, so the chunk just read is
                    // dropped.
                    for (int n = in.read(buffer); n != -1 && !this.cancelled.contains(from_uri); n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Output is closed before input, both even on failure; the outer finally then
                    // disconnects.
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            // Checked again because a cancelled loop ends like a normal one; the mark itself stays
            // until the CANCEL intent runs.
            if (this.cancelled.contains(from_uri)) {
                file.delete();
                broadcast("com.DraleRo.OumKalthoum.FileDownloader.broadcast.CANCELLED", from_uri, to_path, auto_play, null);
            } else {
                broadcast("com.DraleRo.OumKalthoum.FileDownloader.broadcast.DOWNLOADED", from_uri, to_path, auto_play, null);
            }
        } catch (IOException e) {
            // On failure the file is deleted as well, so no partial download is left at TO_PATH.
            file.delete();
            // e.toString() gives the exception class and message, which become ERROR_MESSAGE.
            broadcast("com.DraleRo.OumKalthoum.FileDownloader.broadcast.ERROR", from_uri, to_path, auto_play, e.toString());
        }
    }

    /**
     * Every broadcast carries the request's URI, path and autoplay flag, so receivers can tell the
     * queued requests apart.
     */
    private void broadcast(String action, String from_uri, String to_path, boolean auto_play, String error) {
        Intent broadcast = new Intent(action);
        // The DEFAULT category is added so that receivers whose filters declare it still match.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", from_uri);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.TO_PATH", to_path);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", auto_play);
        // ERROR_MESSAGE is present only when an error text is passed, which here is the ERROR
        // broadcast.
        if (error != null) {
            broadcast.putExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE", error);
        }
        sendBroadcast(broadcast);
    }
}
