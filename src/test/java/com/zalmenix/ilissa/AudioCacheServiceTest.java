/*
 * Checks AudioCacheService against a local stream server that is started once for the whole class.
 * It covers downloading into a named cache file and reading that file back, deleting a cached
 * file, and the ways a download can end without a complete item. Tests either run the started
 * services through AppServices, or idle the main looper until the expected status arrives.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import streamserver.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final int PORT = 28775;
    private static final String FILES = "http://localhost:" + PORT + "/files/";
    private static final String STREAM = "http://localhost:" + PORT + "/stream";
    private static StreamServer server;

    /**
     * The service and the application come from one AppServices, so services.run() runs whatever
     * this service starts.
     */
    private final AppServices services = new AppServices();
    private final Application app = services.app;
    private final AudioCacheService service = services.cacheService;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StreamServer.start(PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the item reaches the state, as broadcasts come from another thread. */
    private void awaitStatus(String uri, CacheState state) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assert reports
        // whatever status was reached.
        for (int i = 0; i < 500 && service.getStatus(uri) != state; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state, service.getStatus(uri));
    }

    @Test
    public void downloadsAnItemAndLoadsTheSavedMapBack() throws Exception {
        String uri = FILES + "track130842_morning.mp3";
        // requestCache chooses the file the item map is kept in. services.run() lets that load
        // finish before any download is asked for.
        service.requestCache("test_cache.dat");
        services.run();
        // true means the request was accepted. The file exists and is not empty only after
        // services.run() has carried out the download.
        assertTrue(service.downloadFile(uri, false, false));
        services.run();
        assertTrue(service.isCached(uri));
        assertTrue(new File(service.getPath(uri)).length() > 0);

        // switching saves this cache, then loads the other (new, so empty) one
        service.requestCache("other_cache.dat");
        services.run();
        assertFalse(service.containsItem(uri));
        service.requestCache("test_cache.dat");
        services.run();
        assertTrue(service.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
    }

    @Test
    public void deletesACachedFile() throws Exception {
        String uri = FILES + "track130842_morning.mp3";
        File file = File.createTempFile("track", ".mp3");
        // An item counts as cached once it has a path and is marked complete, so no download is
        // needed to set one up.
        service.setPath(uri, file.getPath());
        service.setComplete(uri, true);
        // deleteFile only starts the deletion. The status turns READY later, and by then the file
        // is gone.
        assertTrue(service.deleteFile(uri));
        awaitStatus(uri, CacheState.READY);
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void aFailedOrCancelledDownloadLeavesNoCompleteItem() throws Exception {
        String missing = FILES + "missing.mp3";
        // A URI the server lacks is still accepted, and only afterwards ends in ERROR with nothing
        // cached.
        assertTrue(service.downloadFile(missing, false, false));
        services.run();
        assertEquals(CacheState.ERROR, service.getStatus(missing));
        assertFalse(service.isCached(missing));
        // the status page is text/html, which the service does not take for audio
        String page = "http://localhost:" + PORT + "/7.html";
        service.downloadFile(page, false, false);
        services.run();
        assertEquals(CacheState.ERROR, service.getStatus(page));
        assertFalse(new File(service.getPath(page)).exists());

        // the stream never ends, so the cancel reaches it while the downloader's thread reads it
        service.downloadFile(STREAM, false, false);
        // FileDownloader is driven by hand so the cancel can arrive while the first request is
        // still reading. The first started intent is the download and the second is the cancel.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Waiting for DOWNLOADING makes sure reading has begun before the cancel is sent.
        awaitStatus(STREAM, CacheState.DOWNLOADING);
        service.cancelDownload(STREAM);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        awaitStatus(STREAM, CacheState.CANCELLED);
        assertFalse(service.isCached(STREAM));
        assertFalse(new File(service.getPath(STREAM)).exists());

        // With no active network the service refuses the request outright and returns false.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(service.downloadFile(FILES + "track130842_morning.mp3", false, false));
    }
}
