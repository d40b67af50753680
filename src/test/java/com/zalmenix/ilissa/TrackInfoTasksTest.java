/*
 * Runs ShoutcastMetadataTask and StreamFetchTask under Robolectric and records, as strings in call
 * order, what their listeners are told. Each task is executed with one URI; get waits for the
 * background work, and idling the main looper then runs the callbacks. One test parses the status
 * line served by StreamServer into figures and a title. Another checks that a page without figures
 * gives error -3 and a refused connection gives error -1, each followed by onLoaded with the
 * shared empty metadata. The last reads tags registered with ShadowMediaMetadataRetriever, with no
 * server.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import streamserver.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    private static final int PORT = 28765;

    /** Records what a screen's LoadListener would be told, in order. */
    private final List<String> calls = new ArrayList<String>();
    /**
     * Holds the metadata from the latest onLoaded call.
     */
    private TrackMetadata loaded;

    private final LoadListener listener = new LoadListener() {
        @Override
        public void onLoaded(TrackMetadata metadata) {
            calls.add("loaded");
            loaded = metadata;
        }

        @Override
        public void onError(String uri, int errorCode) {
            // Code and URI share one string, so a single assertEquals on calls.toString() checks
            // order, codes and URIs at once.
            calls.add("error " + errorCode + " " + uri);
        }
    };

    /**
     * get blocks until doInBackground finishes and rethrows its failure; without the idle the
     * post-execute callbacks would not have run and calls would still be empty.
     */
    private <R> void runTask(AsyncTask<String, Void, R> task, String uri) throws Exception {
        task.execute(new String[] { uri });
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamStatusPageIsParsedIntoItsFigures() throws Exception {
        StreamServer server = StreamServer.start(PORT);
        try {
            runTask(new ShoutcastMetadataTask(listener), "http://localhost:" + PORT + "/stream");
        } finally {
            server.stop();
        }
        assertEquals("[loaded]", calls.toString());
        // The status line is "3,1,12,100,5,128,title", taken in order: current, status, peak, max,
        // unique, bitrate.
        assertEquals(3, loaded.getCurrentListeners());
        assertEquals(1, loaded.getStatus());
        assertEquals(12, loaded.getPeakListeners());
        assertEquals(100, loaded.getMaxListeners());
        assertEquals(5, loaded.getUniqueListeners());
        assertEquals(128, loaded.getBitrate());
        // The title keeps its own comma after "Evening", so everything after the sixth comma is
        // the title, and "&amp;" must come back as "&".
        assertEquals("Stand-in Band - Morning & Evening, Live", loaded.getSongTitle());
    }

    @Test
    public void badPageAndRefusedConnectionReachTheListenerAsErrorsThenEmpty() throws Exception {
        String uri = "http://localhost:" + PORT + "/;stream.mp3";
        // Same port as StreamServer, and the "/" context answers every path with this HTML page,
        // so any status URL the task derives from ";stream.mp3" gets a page with no figures.
        HttpServer notShoutcast = HttpServer.create(new InetSocketAddress(PORT), 0);
        notShoutcast.createContext("/", exchange -> {
            byte[] body = "<html><body>It works!</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        notShoutcast.start();
        try {
            runTask(new ShoutcastMetadataTask(listener), uri);
        } finally {
            // Stopping here leaves nothing on the port, so the second run below is refused.
            notShoutcast.stop(0);
        }
        assertEquals("[error -3 " + uri + ", loaded]", calls.toString());
        // assertSame requires the one shared instance from TrackMetadata.empty(), not an equal
        // copy.
        assertSame(TrackMetadata.empty(), loaded);

        calls.clear();
        // No server is listening now, so the same URI gives -1 instead of -3.
        runTask(new ShoutcastMetadataTask(listener), uri);
        assertEquals("[error -1 " + uri + ", loaded]", calls.toString());
        assertSame(TrackMetadata.empty(), loaded);
    }

    @Test
    public void tagsAreReadFromAFileWithTheAlbumArtistForAMissingArtist() throws Exception {
        String uri = "http://localhost:8765/files/track130842_morning.mp3";
        // The shadow keys metadata on a DataSource built from this URI and an empty header map; no
        // server runs, so the tags can only come from the shadow.
        DataSource source = DataSource.toDataSource(uri, new HashMap<String, String>());
        // Only the album artist and album are registered: getArtist falls back to the album
        // artist, and the unregistered year comes back as "" instead of null.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Morning Crew");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Daybreak");
        // A one-element array lets the anonymous listener hand the tags back.
        final TrackInfo2[] info = new TrackInfo2[1];
        runTask(new StreamFetchTask(new TrackInfoListener() {
            @Override
            public void onTrackInfo(TrackInfo2 tags) {
                info[0] = tags;
            }
        }), uri);
        assertEquals("Morning Crew", info[0].getArtist());
        assertEquals("Daybreak", info[0].getAlbum());
        assertEquals("", info[0].getYear());
    }
}
