/*
 * Drives the Audio131187 channel screen end to end under Robolectric, acting on it as a user would
 * and then checking both its views and the AudioService it controls. Each test starts from a
 * screen that has been created, resumed and made visible, with the app's services already bound.
 * Actions arrive through list clicks, buttons, the seek bar, and menu and context menu items. The
 * screen's work happens in services and main-looper tasks, so an action that starts a service is
 * followed by services.run(), and one that posts work by idling the main looper, before anything
 * is asserted.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import streamserver.StreamServer;

/**
 * The jobs of the channel screen Audio131187, opened from the launcher with the app's own
 * services bound; every service the screen starts is run.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio131187Test {
    /**
     * URI of row 1, Song. The ringtone and share tests expect it back in intents, and trackInfo
     * registers shadow metadata under it.
     */
    private static final String SONG = "http://localhost:8765/files/track131187_song.mp3";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built before the screen so that its bind requests find these services. The tests read
     * playback state from audioService directly rather than from the views alone.
     */
    private AppServices services;
    private AudioService audioService;
    private Audio131187 activity;

    @Before
    public void setUp() throws Exception {
        // The shadow player reports a 125000 ms duration with no preparation delay for every data
        // source. A started track is therefore prepared at once, and its total time shows as 2:05
        // (125 s is 2 min 5 s).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        services = new AppServices();
        audioService = services.audioService;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Audio131187.class);
        // setup() takes the screen through create, start, post-create and resume, and visible()
        // attaches its window so clicks and menu items reach real views.
        activity = Robolectric.buildActivity(Audio131187.class, launcher).setup().visible().get();
        // Runs the services the screen started while it was being created, so every test starts
        // with the list and the service playlist filled in.
        services.run();
    }

    @Test
    public void opensAndListsItsTracks() {
        assertNotNull(activity.audioService);
        assertTrue(activity.cacheServiceBound);
        // Four rows, which the other tests rely on: row 0 is the live stream, row 1 Song, row 2
        // Interview and row 3 the bundled tone.
        assertEquals(4, activity.getListAdapter().getCount());
        assertEquals("Interview", ((AudioItem) activity.getListAdapter().getItem(2)).getTitle());
        assertTrue(activity.playlist.matches(audioService.getPlaylist()));
    }

    @Test
    public void playPauseSeekNextPreviousStop() throws Exception {
        // Clicking row 1 asks for Song to play. services.run() lets AudioService act on that
        // request before its state is read.
        shadowOf(activity.getListView()).performItemClick(1);
        services.run();
        assertEquals(PlayerState.Playing, audioService.getState());
        assertEquals("Song", text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("2:05", text(R.id.time_total));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Calls the listener as if the user had dragged to 65000 ms, with the user flag set. The
        // screen seeks AudioService to that point, which shows as 1:05.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
        // Runs whatever the listener posted to the main looper before the position and the label
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(65000, audioService.getPosition());
        assertEquals("1:05", text(R.id.time_current));

        // Only the button for the opposite action is visible, so each click swaps pause for play
        // or back.
        activity.findViewById(R.id.pause).performClick();
        services.run();
        assertEquals(PlayerState.Paused, audioService.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        activity.findViewById(R.id.play).performClick();
        services.run();
        assertEquals(PlayerState.Playing, audioService.getState());

        // Next and previous move from Song (row 1) to Interview (row 2) and back. The result is
        // read from the service's now-playing text.
        activity.findViewById(R.id.next).performClick();
        services.run();
        assertEquals("Interview", audioService.getNowPlayingText());
        activity.findViewById(R.id.prev).performClick();
        services.run();
        assertEquals("Song", audioService.getNowPlayingText());

        // Unlike pause, stop also resets the shown position to 0:00.
        shadowOf(activity).clickMenuItem(R.id.stop);
        services.run();
        assertEquals(PlayerState.Stopped, audioService.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeat() {
        // The indicator sets shuffle on the screen and in AudioService together, and confirms it
        // with a toast. The menu item then turns it off, as the playlist shows.
        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlayOrder.SHUFFLE, activity.getShuffleMode());
        assertEquals(PlayOrder.SHUFFLE, audioService.getPlayOrder());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, activity.playlist.getPlayOrder());

        // Each click moves to the next repeat mode: ONE_TRACK, then ALL_TRACKS, then OFF, so three
        // clicks come back to where they began.
        View repeat = activity.findViewById(R.id.indicator_repeat_box);
        repeat.performClick();
        assertEquals(RepeatMode.ONE_TRACK, audioService.getRepeatMode());
        repeat.performClick();
        assertEquals(RepeatMode.ALL_TRACKS, activity.getRepeatMode());
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        repeat.performClick();
        assertEquals(RepeatMode.OFF, activity.playlist.getRepeatMode());
        // The menu item sets a mode directly, without cycling through the others.
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, activity.getRepeatMode());
    }

    /** Robolectric prepares a managed dialog only when it creates it, so dialog 2 is removed between lookups. */
    @Test
    public void trackInfo() throws Exception {
        // The live stream's info includes the stream's status, so a stream server runs on the port
        // the track URIs name, but only while row 0 is looked up.
        StreamServer server = StreamServer.start(8765);
        try {
            // Group 6 is track info; row 0 is the live stream, whose dialog shows the status text
            // from the server.
            contextItem(6, 0);
        } finally {
            server.stop();
        }
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(textIn(info, R.id.title_text).endsWith("Stand-in Band - Morning & Evening, Live"));
        assertTrue(textIn(info, R.id.shoutcast_text).startsWith("The stream is online."));
        assertEquals("The channel as it is broadcast now", textIn(info, R.id.description_text));

        info.cancel();
        activity.removeDialog(2);
        // Row 1 is a file, so its artist and year come from the media metadata retriever. The
        // shadow answers only for a data source made from SONG with an empty header map, which the
        // screen's lookup has to match.
        DataSource song = DataSource.toDataSource(SONG, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Singers");
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        contextItem(6, 1);
        info = ShadowDialog.getLatestDialog();
        assertEquals("The Singers", textIn(info, R.id.artist_text));
        assertEquals("2019", textIn(info, R.id.year_text));
        assertEquals("A song from the archive", textIn(info, R.id.description_text));
        // A file has no stream status, so that line of the dialog is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

        info.cancel();
        activity.removeDialog(2);
        // Row 3 is the tone shipped with the app; its title and description come from the
        // channel's own lists.
        contextItem(6, 3);
        info = ShadowDialog.getLatestDialog();
        assertEquals("Tone", textIn(info, R.id.title_text));
        assertEquals("The channel tone, shipped with the app", textIn(info, R.id.description_text));

        info.cancel();
        // Showing dialog 3 directly, outside a context item, ends in a toast rather than in track
        // info.
        activity.showDialog(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsRingtoneNotificationAndAlarm() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // Groups 1, 2 and 3 on rows 3, 1 and 2 each start SetRingtoneService once, in that order.
        // The loop below takes the three start intents back in the same order.
        contextItem(1, 3);
        contextItem(2, 1);
        contextItem(3, 2);
        String[] uris = { "tone.mp3", SONG, "http://localhost:8765/files/track131187_interview.mp3" };
        // Expected type extra for each of the three starts, matched by position with uris.
        int[] types = { 1, 2, 4 };
        for (int i = 0; i < 3; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getIntExtra(SetRingtoneService.RINGTONE_TYPE, 0));
            assertEquals("Audio131187", intent.getStringExtra(SetRingtoneService.AUDIO_FOLDER));
            assertEquals(uris[i], ((AudioItem) intent.getParcelableExtra(SetRingtoneService.AUDIO_ITEM)).getUri());
        }
        // Row 0 is the live stream, so no service is started and a toast gives the reason.
        contextItem(1, 0);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("A live stream cannot be set as the ringtone.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void share() throws Exception {
        // Group 4 on row 2 sends an ACTION_SEND with text of the form "Listening to <title>
        // <uri>", here for Interview.
        contextItem(4, 2);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Interview http://localhost:8765/files/track131187_interview.mp3",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // Unlike the context item, the share menu item shares the track now playing, so row 1 is
        // started first.
        shadowOf(activity.getListView()).performItemClick(1);
        services.run();
        shadowOf(activity).clickMenuItem(R.id.share);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Listening to Song " + SONG, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshRebuildsThePlaylist() throws Exception {
        // Refresh must replace the playlist object rather than edit it. The new one must still
        // have four tracks and match the playlist in AudioService.
        Playlist before = activity.playlist;
        shadowOf(activity).clickMenuItem(R.id.refresh);
        services.run();
        assertNotSame(before, activity.playlist);
        assertEquals(4, activity.playlist.size());
        assertTrue(activity.playlist.matches(audioService.getPlaylist()));
    }

    @Test
    public void gotoCurrentTrack() throws Exception {
        shadowOf(activity.getListView()).performItemClick(2);
        services.run();
        // The selection is moved away and the toasts counted first. This shows that, while a track
        // plays, going to it only selects its row (2) and shows no toast.
        activity.getListView().setSelection(0);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals(2, activity.getListView().getSelectedItemPosition());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // After stop there is no current track, so the same menu item only shows a toast.
        shadowOf(activity).clickMenuItem(R.id.stop);
        services.run();
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void about() {
        shadowOf(activity).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Selects the context menu item of a list row: the group is the action, the id the row. */
    private void contextItem(int group, int row) {
        // RoboMenu supplies a real MenuItem with the given group and id for the screen's handler.
        // Idling afterwards runs anything the handler posted to the main looper, such as toasts
        // and dialogs.
        activity.onContextItemSelected(new RoboMenu(activity).add(group, row, 0, "item"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // The cast fails if the id does not name a TextView on the screen.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String textIn(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
