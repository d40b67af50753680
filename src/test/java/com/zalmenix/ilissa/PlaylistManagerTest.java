/*
 * Runs one script against the playlist manager of each family, passing its handler and the static
 * setter and getter of the playlist it holds. The script expands a playlist with no tracks from
 * resource arrays and saves it, then loads the saved file back. It then checks each way a load or
 * an expand can fail, and what CANCEL leaves behind. Results are read from three places: the
 * playlist in the slot, the last broadcast sent, and a STATUS string in the manager's shared
 * preferences. Each step depends on the one before; LOAD, for example, reads the file that EXPAND
 * saved.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * One manager of each family: EXPAND and SAVE, LOAD back, a stale, missing or unreadable file, an
 * EXPAND without its arrays, CANCEL.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix shared by every extra name, including the STATUS extra that comes back on broadcasts.
     */
    private static final String EXTRA = "com.zalmenix.ilissa.PlaylistManager.extra.";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void family838And842() throws IOException {
        // onHandleIntent is called directly on the created service, so each action runs on the
        // test thread and is finished when the call returns.
        Audio130842_PlaylistManager m = Robolectric.buildIntentService(Audio130842_PlaylistManager.class).create().get();
        run(m, m::onHandleIntent, "Audio130842",
                Audio130842_PlaylistManager::setLoadedPlaylist, Audio130842_PlaylistManager::getLoadedPlaylist);
    }

    @Test
    public void family845And860() throws IOException {
        Audio130845_PlaylistManager m = Robolectric.buildIntentService(Audio130845_PlaylistManager.class).create().get();
        run(m, m::onHandleIntent, "Audio130845",
                Audio130845_PlaylistManager::setPlaylist, Audio130845_PlaylistManager::getPlaylist);
    }

    @Test
    public void family989And1187() throws IOException {
        Audio131187_PlaylistManager m = Robolectric.buildIntentService(Audio131187_PlaylistManager.class).create().get();
        run(m, m::onHandleIntent, "Audio131187",
                Audio131187_PlaylistManager::setCurrentPlaylist, Audio131187_PlaylistManager::getCurrentPlaylist);
    }

    @Test
    public void family1302() throws IOException {
        Audio131302_PlaylistManager m = Robolectric.buildIntentService(Audio131302_PlaylistManager.class).create().get();
        run(m, m::onHandleIntent, "Audio131302",
                Audio131302_PlaylistManager::setCurrentPlaylist, Audio131302_PlaylistManager::getCurrentPlaylist);
    }

    private void run(IntentService manager, Consumer<Intent> handler, String name,
            Consumer<Playlist> setSlot, Supplier<Playlist> slot) throws IOException {
        // Each family saves under its own file name, for example Audio131187_playlist.json.
        String file = name + "_playlist.json";
        // As a screen asks for it: a list without tracks in the slot, the track arrays in the extras.
        setSlot.accept(new PlaylistBuilder(app).setPath("Audio130989/playlist_590367_607999_130989").build());
        // All four array ids are given, and SAVE_AFTER_EXPANDING writes the result to the file so
        // that LOAD below has something to read.
        Intent expand = action(name, "EXPAND", file)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio130989_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio130989_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio130989_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio130989_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        handler.accept(expand);
        Playlist expanded = slot.get();
        List<AudioItem> tracks = expanded.getTracks();
        // The Audio130989 arrays hold four tracks: the first is a live stream and the last is
        // bell.mp3.
        assertEquals(4, tracks.size());
        assertTrue(tracks.get(0).getType().isLiveStream());
        assertEquals("bell.mp3", tracks.get(3).getUri());
        assertEquals("SAVED", status(name));

        // LOAD puts a new object in the slot. Its tracks match the saved ones one by one, titles
        // and descriptions included.
        handler.accept(action(name, "LOAD", file));
        Playlist loaded = slot.get();
        assertNotSame(expanded, loaded);
        assertEquals(broadcast(name, "PLAYLIST_LOADED"), lastBroadcast().getAction());
        assertTrue(loaded.matches(expanded));
        assertEquals("Audio130989", loaded.getFolder());
        for (int i = 0; i < tracks.size(); i++) {
            AudioItem item = loaded.getItem(i);
            assertTrue(item.matches(tracks.get(i)));
            assertEquals(tracks.get(i).getTitle(), item.getTitle());
            assertEquals(tracks.get(i).getDescription(), item.getDescription());
        }

        // A maximum age of 0, as a screen showing track info asks, and a missing file: not loaded.
        sleep();
        handler.accept(action(name, "LOAD", file).putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
        assertNotLoaded(name, "STALE");
        // Each failed load leaves the slot alone and sends PLAYLIST_NOT_LOADED, with the reason in
        // the STATUS extra.
        handler.accept(action(name, "LOAD", "missing.json"));
        assertNotLoaded(name, "NOT_FOUND");
        // Mode 0 writes a private app file under the name that LOAD is then given. Its text is not
        // a playlist, so loading ends in ERROR_LOADING.
        try (OutputStream out = app.openFileOutput("unreadable.json", 0)) {
            out.write("not a playlist".getBytes());
        }
        handler.accept(action(name, "LOAD", "unreadable.json"));
        assertNotLoaded(name, "ERROR_LOADING");
        assertEquals("ERROR_LOADING", status(name));
        // EXPAND without the array extras fails with ERROR_EXPANDING and an ERROR broadcast, and
        // the slot still holds the loaded list.
        handler.accept(action(name, "EXPAND", file));
        assertEquals("ERROR_EXPANDING", status(name));
        assertEquals(broadcast(name, "ERROR"), lastBroadcast().getAction());
        assertSame(loaded, slot.get());

        // After CANCEL the manager loads and expands nothing more.
        manager.onStartCommand(action(name, "CANCEL", null), 0, 1);
        handler.accept(action(name, "LOAD", file));
        assertEquals("CANCELLED_LOADING", status(name));
        // Counting broadcasts before and after shows that a cancelled EXPAND sends exactly one,
        // the ERROR broadcast.
        int sent = Shadows.shadowOf(app).getBroadcastIntents().size();
        handler.accept(expand);
        assertEquals("CANCELLED_EXPANDING", status(name));
        assertEquals(sent + 1, Shadows.shadowOf(app).getBroadcastIntents().size());
        assertEquals(broadcast(name, "ERROR"), lastBroadcast().getAction());
        assertSame(loaded, slot.get());
    }

    private Intent action(String name, String action, String file) {
        // Action names are built per family, for example
        // com.zalmenix.ilissa.Audio131187.PlaylistManager.action.LOAD. A null file name is put
        // into the extra as is.
        return new Intent("com.zalmenix.ilissa." + name + ".PlaylistManager.action." + action)
                .putExtra(EXTRA + "FILENAME", file);
    }

    private static String broadcast(String name, String broadcast) {
        return "com.zalmenix.ilissa." + name + ".PlaylistManager.broadcast." + broadcast;
    }

    private String status(String name) {
        // Each family keeps its status in its own preferences file, named after its manager. The
        // result is null if the manager never wrote one.
        return app.getSharedPreferences("com.zalmenix.ilissa." + name + ".PlaylistManager", 0).getString("STATUS", null);
    }

    private Intent lastBroadcast() {
        // The most recent broadcast from the application, which each step checks. It throws if
        // nothing has been sent yet.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private void assertNotLoaded(String name, String status) {
        Intent sent = lastBroadcast();
        assertEquals(broadcast(name, "PLAYLIST_NOT_LOADED"), sent.getAction());
        assertEquals(status, sent.getStringExtra(EXTRA + "STATUS"));
    }

    private static void sleep() {
        try {
            // An interrupt becomes a test failure, so callers need not declare the exception.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
