/*
 * Runs each request on the IntentService worker thread, one at a time. It reads the item, folder
 * and sound type from the intent, opens a source stream, fills in the MediaStore columns, writes
 * the audio either to a file or through the inserted entry depending on the Android version, and
 * sets the new entry as the default. The result broadcast goes out on every path, so a caller
 * always gets one reply per request.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the phone's ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type): the asset AUDIO_FOLDER + "/" + uri, the track's cached copy, or else the
 * track read from its uri, is copied to the public folder of that sound type on external storage,
 * entered in MediaStore and set as the default. Reports RINGTONE_SET, or ERROR when storage is
 * missing or the track cannot be copied.
 */
public class SetRingtoneService extends IntentService {

    /**
     * The name labels the worker thread, and the no-argument constructor lets the system create
     * the service.
     */
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER");
        // If the type extra is missing, it falls back to TYPE_RINGTONE.
        int type = intent.getIntExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR and changes only after an entry is inserted and set as default, so
        // missing storage, an IOException or a null insert all report ERROR.
        String action = "com.DraleRo.OumKalthoum.SetRingtoneService.ERROR";
        if (CacheSettings.isStorageAvailable()) {
            try {
                // The cache path is built from the uri for every item, assets included, but the
                // file is opened only when it exists.
                File cached = new File(new AudioCacheMap().createFilePath(item.getUri()));
                InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
                        : cached.exists() ? new FileInputStream(cached) : openRemote(item.getUri());
                // Takes everything after the last slash, so a uri ending in /songs/a.mp3 gives
                // a.mp3. With no slash, lastIndexOf returns -1 and the whole uri is kept.
                String name = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
                String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                        : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
                // Guessed from the name's extension, and an unknown extension gives null.
                values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
                // One flag per known type, so a type outside the three leaves all three flags
                // false.
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
                // Before Android 10 the app writes the file and names it in MediaStore; from 10 on
                // MediaStore places the entry and the app writes through it.
                boolean written = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
                if (written) {
                    File dir = Environment.getExternalStoragePublicDirectory(directory);
                    dir.mkdirs();
                    File file = new File(dir, name);
                    copy(in, new FileOutputStream(file));
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                } else {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                }
                Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    if (!written) {
                        // On Q and later, in is still unread at this point, because the
                        // older-version branch is the only other place that reads it.
                        copy(in, getContentResolver().openOutputStream(uri));
                    }
                    // The default sound is a system setting, and writing it needs the
                    // WRITE_SETTINGS permission.
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    action = "com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET";
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    /** Reads a track that is neither an asset nor cached from its URI, as FileDownloader does. */
    private static InputStream openRemote(String uri) throws IOException {
        // Reading the response code sends the request. Any status other than 200 throws, and
        // onHandleIntent then reports ERROR.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
        }
        return connection.getInputStream();
    }

    /**
     * Copies in 8 KB chunks until read returns -1. out is closed in finally even if a read or
     * write throws, while in is left for the caller to close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
