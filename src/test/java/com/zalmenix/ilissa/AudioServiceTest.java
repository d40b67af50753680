/*
 * Drives AudioService directly, without a screen, using a three-track playlist and a receiver. The
 * shadow player knows every track URI as a 5000 ms track that is prepared after 100 ms. The
 * receiver records the state names and the error messages the service broadcasts. Actions are sent
 * as start intents carrying a track index, and the main looper is then idled for a set time so
 * that preparation, playback and track ends happen in virtual time.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String[] URIS = { "http://localhost:8765/files/a.mp3",
            "http://localhost:8765/files/b.mp3", "http://localhost:8765/files/c.mp3" };
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * State names in the order they were broadcast, for example Preparing then Playing.
     */
    private final List<String> states = new ArrayList<String>();
    private final List<String> errors = new ArrayList<String>();
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private Playlist playlist;
    private AudioService service;

    @Before
    public void setUp() {
        for (String uri : URIS) {
            // Each track is 5000 ms long with a 100 ms preparation delay. Its title is the file
            // name after the last slash, for example a.mp3.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new MediaInfo(5000, 100));
            tracks.add(new AudioItem(uri, uri.substring(uri.lastIndexOf('/') + 1), "", TrackType.FILE));
        }
        playlist = new Playlist("Audio130842/test", null, null, null, 0, 0, 0, tracks);
        // One receiver takes both the state and the error broadcasts. The default category is
        // added so that broadcasts carrying it still match the filter.
        IntentFilter filter = new IntentFilter(AudioService.STATE_CHANGED);
        filter.addAction(AudioService.ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AudioService.ERROR.equals(intent.getAction())) {
                    errors.add(intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
                } else {
                    states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
                }
            }
        }, filter);
        // The playlist is handed over directly, before any action is sent, instead of coming
        // through a screen.
        service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(playlist);
    }

    /** Sends an action the way the screens do, then lets the player run for the given time. */
    private void send(String action, int index, long millis) {
        // Every action goes to onStartCommand with start id 1 and the TRACK_INDEX extra, though
        // the tests vary the index only for play.
        Intent intent = new Intent(action, null, app, service.getClass());
        intent.putExtra("com.zalmenix.ilissa.extra.TRACK_INDEX", index);
        service.onStartCommand(intent, 0, 1);
        // Idling for virtual time runs the shadow player's preparation and completion callbacks
        // that fall due within that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsPausesAndResumesTheTrackItIsGiven() {
        // 200 ms covers the 100 ms preparation, so the track is prepared and playing when it is
        // checked.
        send(service.getPlayAction(), 1, 200);
        assertSame(tracks.get(1), service.getCurrentItem());
        assertTrue(service.isPrepared());
        send(service.getPauseAction(), 1, 200);
        send(service.getPlayAction(), 1, 200);
        // Resuming a paused track goes straight back to Playing, with no second Preparing.
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing"), states);
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        send(service.getStopAction(), 1, 0);
        assertEquals(PlayerState.Stopped, service.getState());
    }

    @Test
    public void movesToTheNextAndPreviousTrackPerRepeatMode() {
        send(service.getPlayAction(), 0, 200);
        send(service.getNextAction(), 0, 200);
        assertSame(tracks.get(1), service.getCurrentItem());
        send(service.getPreviousAction(), 0, 200);
        assertSame(tracks.get(0), service.getCurrentItem());
        // At the end of a track: the same one again under ONE_TRACK, the next one under OFF.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        assertSame(tracks.get(0), service.getCurrentItem());
        service.setRepeatMode(RepeatMode.OFF);
        // Track 2 is the last one. The 100 ms preparation plus 5000 ms of play fit within 5400 ms,
        // so its end is reached.
        send(service.getPlayAction(), 2, 5400);
        // Past the last track OFF stops, ALL_TRACKS wraps to the first.
        assertEquals(PlayerState.Stopped, service.getState());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2, 5400);
        assertSame(tracks.get(0), service.getCurrentItem());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aTrackThatCannotBeLoadedStopsWithAnError() {
        // This URI has no media info registered, unlike URIS, so loading it fails. One error is
        // broadcast and the service stops.
        tracks.add(new AudioItem("http://localhost:8765/files/missing.mp3", "", "", TrackType.FILE));
        send(service.getPlayAction(), 3, 200);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(1, errors.size());
    }
}
