/*
 * Serialises the map with writeToParcel, marshalls the Parcel to bytes, and writes them to the
 * app-private file, which AudioCacheLoader reads back in reverse. The broadcast carries only
 * FILENAME, not the map.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME, in its parcelled form, and
 * reports SAVED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file_name = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.DraleRo.OumKalthoum.extra.AUDIO_CACHE");
        Intent broadcast = new Intent("com.DraleRo.OumKalthoum.AudioCacheSaver.broadcast.SAVED");
        Parcel parcel = Parcel.obtain();
        try {
            // The map is written into the Parcel before the file is opened, so the file holds
            // exactly one marshalled AudioCacheMap.
            cache.writeToParcel(parcel, 0);
            // MODE_PRIVATE replaces an existing file, so each save overwrites the last one.
            FileOutputStream out = openFileOutput(file_name, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            broadcast.setAction("com.DraleRo.OumKalthoum.AudioCacheSaver.broadcast.ERROR");
        } finally {
            // The Parcel is recycled whether the write succeeded or not.
            parcel.recycle();
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.DraleRo.OumKalthoum.extra.FILENAME", file_name);
        sendBroadcast(broadcast);
    }
}
