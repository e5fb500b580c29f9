/*
 * Runs on the IntentService worker thread. It reads the whole app-private file named by FILENAME,
 * turns its bytes back into a Parcel, and rebuilds an AudioCacheMap through CREATOR, reversing
 * what AudioCacheSaver writes. A broadcast is sent on every path, with FILENAME and AUDIO_CACHE
 * attached.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the cache map AudioCacheSaver wrote to FILENAME and reports LOADED with FILENAME and
 * AUDIO_CACHE; a file not saved yet gives an empty map. An unreadable file reports ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file_name = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FILENAME");
        Intent broadcast = new Intent("com.DraleRo.OumKalthoum.AudioCacheLoader.broadcast.LOADED");
        AudioCacheMap cache = new AudioCacheMap();
        File file = getFileStreamPath(file_name);
        if (file.exists()) {
            Parcel parcel = Parcel.obtain();
            try {
                // The buffer is sized from the file length, so readFully fills it with the whole
                // file.
                byte[] bytes = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(openFileInput(file_name));
                try {
                    in.readFully(bytes);
                } finally {
                    in.close();
                }
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the position at the end of the data; rewinding to 0 lets
                // CREATOR read from the start.
                parcel.setDataPosition(0);
                cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
            } catch (IOException | RuntimeException e) {
                // cache is only assigned after createFromParcel returns, so an ERROR broadcast
                // still carries the empty map.
                broadcast.setAction("com.DraleRo.OumKalthoum.AudioCacheLoader.broadcast.ERROR");
            } finally {
                // The Parcel is recycled on success and failure alike.
                parcel.recycle();
            }
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FILENAME", file_name);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.AUDIO_CACHE", cache);
        sendBroadcast(broadcast);
    }
}
