/*
 * Runs the two metadata tasks against a fresh TestServer for each test. MetadataLoadTask reads
 * file tags that Robolectric's metadata retriever shadow was given, and MetadataTask2 reads a
 * stream's status from the server. Background work runs inline on the test thread, and
 * AudioServiceTest.idle is called before every assertion so the result, posted to the main looper,
 * reaches the callback. The stream listener copies whatever it receives into fields, which start
 * empty because JUnit makes a new instance for each test.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.media.MediaMetadataRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private static final String STREAM = "http://localhost:8089/stream";

    private TestServer server;
    private TrackInfo info;
    private TrackMetadata metadata;
    private String errorUrl;
    private int errorCode;

    private final PlaybackListener2 streamListener = new PlaybackListener2() {
        @Override
        public void onMetadata(TrackMetadata result) {
            metadata = result;
        }

        @Override
        public void onError(String url, int code) {
            errorUrl = url;
            errorCode = code;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // the tasks run at once; their results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void fileTagsComeBackThroughTheTask() {
        // The shadow returns these values only for a data source equal to AudioServiceTest.REMOTE,
        // the same string passed to execute below.
        ShadowMediaMetadataRetriever.addMetadata(AudioServiceTest.REMOTE, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "An artist");
        ShadowMediaMetadataRetriever.addMetadata(AudioServiceTest.REMOTE, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Live");
        ShadowMediaMetadataRetriever.addMetadata(AudioServiceTest.REMOTE, MediaMetadataRetriever.METADATA_KEY_YEAR, "1964");

        TrackInfoTask task = new MetadataLoadTask(result -> info = result);
        ((MetadataLoadTask) task).execute(AudioServiceTest.REMOTE);
        AudioServiceTest.idle();

        // no artist tag: the album artist stands in
        assertEquals("An artist", info.getArtist());
        assertEquals("Live", info.getAlbum());
        assertEquals("1964", info.getYear());
    }

    @Test
    public void liveStreamStatusComesBackThroughTheTask() {
        TrackInfoTask task = new MetadataTask2(streamListener);
        ((MetadataTask2) task).execute(STREAM);
        AudioServiceTest.idle();

        // These counts come from the page the server returns for the stream; the last test
        // replaces /7.html to break this, so that is the page read here.
        assertEquals(12, metadata.getCurrentListeners());
        assertEquals(1, metadata.getStatus());
        assertEquals(20, metadata.getPeakListeners());
        assertEquals(100, metadata.getMaxListeners());
        assertEquals(9, metadata.getUniqueListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("Track 3 now", metadata.getSongTitle());
    }

    @Test
    public void unreadableStatusPageIsAnError() {
        server.serve("/7.html", 200, "<html><body>Not a status page</body></html>");
        new MetadataTask2(streamListener).execute(STREAM);
        AudioServiceTest.idle();

        // onMetadata never ran, so the field keeps the null it starts with in this new test
        // instance.
        assertSame(null, metadata);
        assertEquals(STREAM, errorUrl);
        assertEquals(-3, errorCode);
    }
}
