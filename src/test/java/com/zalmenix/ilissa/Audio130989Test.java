/*
 * Drives channel screen Audio130989 through AppServices. setUp gives every media source a 90000 ms
 * duration, opens the screen from the launcher intent and runs the services it starts. Each test
 * then acts through list clicks, buttons, menu items or contextItem, and checks the screen's
 * fields and views, AudioService, started intents and toasts. tearDown undoes the inline AsyncTask
 * executor that AppServices sets.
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import streamserver.StreamServer;

/**
 * The jobs of the channel screen Audio130989, each through the screen with the app's own services:
 * AudioService and AudioCacheService are bound, and every service the screen starts is run.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio130989Test {
    private AppServices services;
    private Application app;
    private AudioService audioService;
    private Audio130989 activity;

    @Before
    public void setUp() throws Exception {
        // One provider answers for every source: 90000 ms shows as "1:30". With no preparation
        // delay a track is playing as soon as services.run returns.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        services = new AppServices();
        app = services.app;
        audioService = services.audioService;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Audio130989.class);
        activity = Robolectric.buildActivity(Audio130989.class, launcher).setup().visible().get();
        // Runs the playlist work the screen started, so its four tracks are listed before any
        // test.
        services.run();
    }

    @After
    public void tearDown() {
        // The executor override is static Robolectric state, so it is reset after every test.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void opensAndListsItsTracks() {
        assertNotNull(activity.audioService);
        assertNotNull(activity.audioCacheService);
        assertEquals(4, activity.getListAdapter().getCount());
        assertEquals("Talk", ((AudioItem) activity.getListAdapter().getItem(1)).getTitle());
        // The screen's playlist must agree with the one the service plays.
        assertTrue(activity.playlist.matches(audioService.getPlaylist()));
    }

    @Test
    public void playPauseSeekNextPreviousStop() throws Exception {
        // Row 1 is Talk.
        shadowOf(activity.getListView()).performItemClick(1);
        services.run();
        assertEquals(PlayerState.Playing, audioService.getState());
        assertEquals("Talk", text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("1:30", text(R.id.time_total));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        // idle() runs posted work without moving the clock, so the position is exactly 30000 here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, audioService.getPosition());
        assertEquals("0:30", text(R.id.time_current));

        activity.findViewById(R.id.pause).performClick();
        services.run();
        assertEquals(PlayerState.Paused, audioService.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        activity.findViewById(R.id.play).performClick();
        services.run();
        assertEquals(PlayerState.Playing, audioService.getState());

        activity.findViewById(R.id.next).performClick();
        services.run();
        // next moves from Talk to the following row, News; prev returns to Talk.
        assertEquals("News", audioService.getNowPlayingText());
        activity.findViewById(R.id.prev).performClick();
        services.run();
        assertEquals("Talk", audioService.getNowPlayingText());

        shadowOf(activity).clickMenuItem(R.id.stop);
        services.run();
        // A stop through the menu must leave the play button visible again.
        assertEquals(PlayerState.Stopped, audioService.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeat() {
        // Shuffle changes both the screen's mode and the service's play order at once.
        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlayOrder.SHUFFLE, activity.getShuffleMode());
        assertEquals(PlayOrder.SHUFFLE, audioService.getPlayOrder());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, activity.playlist.getPlayOrder());

        // Starting from off, three clicks step through ONE_TRACK, ALL_TRACKS and back to OFF.
        View repeat = activity.findViewById(R.id.indicator_repeat_box);
        repeat.performClick();
        assertEquals(RepeatMode.ONE_TRACK, audioService.getRepeatMode());
        repeat.performClick();
        assertEquals(RepeatMode.ALL_TRACKS, activity.getRepeatMode());
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        repeat.performClick();
        assertEquals(RepeatMode.OFF, activity.playlist.getRepeatMode());
        // The menu sets a repeat mode directly, without stepping through the others.
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, activity.getRepeatMode());
    }

    @Test
    public void trackInfo() throws Exception {
        // The server runs only while row 0's status is fetched; its title starts "Live channel".
        StreamServer server = StreamServer.start(8765);
        try {
            contextItem(6, 0);
        } finally {
            server.stop();
        }
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(textIn(info, R.id.title_text).startsWith("Live channel"));
        assertTrue(textIn(info, R.id.shoutcast_text).startsWith("The stream is online."));
        assertEquals("The channel as it is broadcast now", textIn(info, R.id.description_text));

        // Nothing left to fetch: the error message.
        activity.showDialog(3);
        // The error toast is posted, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());

        // Tags of a file and of an asset (Robolectric prepares a managed dialog only once, so the
        // fields that fill it are read).
        String talk = "http://localhost:8765/files/track130989_talk.mp3";
        // The artist is keyed by the URL with an empty headers map, so it reaches the retriever
        // the screen opens on that file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(talk, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Speaker");
        contextItem(6, 1);
        assertEquals("The Speaker", activity.trackInfoArtist);
        assertEquals("A recorded talk", activity.trackInfoDescription);
        contextItem(6, 3);
        assertEquals("Bell", activity.trackInfoTitle);
        assertEquals("The channel bell, shipped with the app", activity.trackInfoDescription);
        // An asset has no server status, so its shoutcast field is empty.
        assertEquals("", activity.trackInfoShoutcast);
        // TrackInfoRunnable.run sets this flag just before it shows the info dialog.
        assertTrue(activity.showingTrackInfo);
    }

    @Test
    public void setAsRingtoneNotificationAndAlarm() {
        // The device is given a GSM phone type before the three sound actions are picked on row 3.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        contextItem(1, 3);
        contextItem(2, 3);
        contextItem(3, 3);
        // The three started intents come out in the order the actions were picked, each with its
        // own type value. All three carry the folder "Audio130989" and the asset "bell.mp3".
        for (int type : new int[] {1, 2, 4}) {
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getIntExtra(SetRingtoneService.RINGTONE_TYPE, 0));
            assertEquals("Audio130989", intent.getStringExtra(SetRingtoneService.AUDIO_FOLDER));
            assertEquals("bell.mp3", ((AudioItem) intent.getParcelableExtra(SetRingtoneService.AUDIO_ITEM)).getUri());
        }
        contextItem(3, 0);
        // The live stream is refused: no service starts, and a toast names the alarm sound.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void share() {
        // Sharing row 1 sends "Listening to " with Talk's title and URL.
        contextItem(4, 1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Talk http://localhost:8765/files/track130989_talk.mp3",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing from the action bar only needs the "Listening to " prefix to be checked here.
        shadowOf(activity).clickMenuItem(R.id.share);
        sent = shadowOf(activity).getNextStartedActivity();
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to "));
    }

    @Test
    public void refreshGotoCurrentTrackAndAbout() throws Exception {
        Playlist before = activity.playlist;
        shadowOf(activity).clickMenuItem(R.id.refresh);
        services.run();
        // Refresh replaces the playlist with a new object that again holds four tracks.
        assertNotSame(before, activity.playlist);
        assertEquals(4, activity.playlist.size());

        shadowOf(activity.getListView()).performItemClick(2);
        services.run();
        activity.getListView().setSelection(0);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        // Going to the current track selects its row, 2, and shows no toast.
        assertEquals(2, activity.getListView().getSelectedItemPosition());
        assertEquals(toasts, ShadowToast.shownToastCount());
        shadowOf(activity).clickMenuItem(R.id.stop);
        services.run();
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        // After a stop there is no current track, so the toast is shown.
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.about);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Selects the context menu item of a list row: the group is the action, the id the row. */
    private void contextItem(int group, int row) {
        // RoboMenu builds an item whose group and id the screen reads; idling runs whatever the
        // selection posted.
        activity.onContextItemSelected(new RoboMenu(activity).add(group, row, 0, "item"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a field's text from the dialog rather than from the activity's own views.
     */
    private static String textIn(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
