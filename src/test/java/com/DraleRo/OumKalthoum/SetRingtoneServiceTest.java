/*
 * Runs SetRingtoneService directly on an intent shaped like the one a screen sends: the item and
 * folder of a one-item playlist built by AudioServiceTest.playlist, plus a ringtone type. Each
 * test sets the external storage state first, then checks two outcomes together: whether
 * RingtoneManager has a default for that type whose content has the expected size, and whether the
 * last broadcast is RINGTONE_SET or ERROR. Remote cases run inside a TestServer that is closed
 * once the service has returned.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The Robolectric application, whose shadow records every broadcast the service sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What a screen sends for its first track, an asset. */
    private void setRingtoneFromAsset() {
        setSound("tone.wav", "asset", RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * The file name and track type go into the playlist together; the tests pair "asset" with a
     * bundled name and "file" with a URL.
     */
    private void setSound(String file, String trackType, int ringtoneType) {
        Playlist playlist = AudioServiceTest.playlist(RepeatMode.OFF, new String[] { file }, new String[] { trackType });
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", playlist.getItem(0));
        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        // create then handleIntent runs onHandleIntent on the test thread, so the sound and the
        // broadcast are in place when it returns.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
    }

    private String lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Throws if the service sent no broadcast.
        return broadcasts.get(broadcasts.size() - 1).getAction();
    }

    @Test
    public void setsAnAssetAsTheRingtone() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setRingtoneFromAsset();

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (InputStream copy = app.getContentResolver().openInputStream(ringtone)) {
            // The sound is read back through the content resolver; the asset and the served remote
            // track both give 4044 bytes.
            assertEquals(4044, copy.readAllBytes().length);
        }
        assertEquals("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET", lastBroadcast());
    }

    @Test
    public void noExternalStorageReportsAnError() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Without mounted storage the service must write nothing and report an error.
        setRingtoneFromAsset();

        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR", lastBroadcast());
    }

    @Test
    public void setsAnUncachedRemoteTrackAsTheNotificationSound() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (TestServer server = new TestServer()) {
            // The server only has to live for the call, since the service has finished reading
            // when it returns.
            setSound(AudioServiceTest.REMOTE, "file", RingtoneManager.TYPE_NOTIFICATION);
        }

        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (InputStream copy = app.getContentResolver().openInputStream(sound)) {
            assertEquals(4044, copy.readAllBytes().length);
        }
        assertEquals("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET", lastBroadcast());
    }

    @Test
    public void anUnreadableRemoteTrackReportsAnError() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (TestServer server = new TestServer()) {
            // The server has no file under this name, so the download fails.
            setSound("http://localhost:8089/missing.wav", "file", RingtoneManager.TYPE_NOTIFICATION);
        }

        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR", lastBroadcast());
    }
}
