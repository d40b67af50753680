/*
 * Drives channel screen Audio130842 as a user would. open() launches it and runs the services it
 * starts. tap, click, menu and contextMenu each act on a view, then run any services that were
 * started; tap and click also advance the clock. The checks then read AudioService's state, the
 * screen's views, toasts and dialogs. setUp registers a duration for each of the two file URLs.
 * StreamServer runs only around the steps that need it.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import streamserver.StreamServer;

/**
 * The jobs of channel screen Audio130842, each through the screen as the app joins it: its
 * playlist manager, AudioService, SetRingtoneService and the stand-in stream server.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio130842Test {
    /**
     * All three URLs are on localhost:8765, the port the tests start StreamServer on.
     */
    private static final String STREAM = "http://localhost:8765/stream";
    private static final String MORNING = "http://localhost:8765/files/track130842_morning.mp3";
    private static final String EVENING = "http://localhost:8765/files/track130842_evening.mp3";

    private AppServices services;
    private ActivityController<Audio130842> controller;
    private Audio130842 screen;

    @Before
    public void setUp() {
        // MediaInfo takes a duration in milliseconds and a preparation delay: 65000 ms shows as
        // "1:05" and becomes the seek bar's maximum. The 100 ms delay is why tap and click idle
        // for 200 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MORNING), new MediaInfo(65000, 100));
        // 125000 ms would show as "2:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EVENING), new MediaInfo(125000, 100));
        services = new AppServices();
    }

    /**
     * idleFor moves the clock forward, so delayed main-thread posts due within that time run.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the screen from the launcher and lets it list its tracks. */
    private void open() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(services.app, Audio130842.class);
        // visible() attaches the window, so the list rows are laid out and getChildAt can find
        // them.
        controller = Robolectric.buildActivity(Audio130842.class, launcher).setup().visible();
        screen = controller.get();
        // Runs the playlist work the screen started, so the adapter is filled before any check
        // reads it.
        services.run();
    }

    private ListView list() {
        return screen.getListView();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tap(int position) throws Exception {
        // getChildAt(position) is the row at that position only while the list is scrolled to its
        // top, which holds for these four rows.
        list().performItemClick(list().getChildAt(position), position, position);
        services.run();
        // 200 ms covers the 100 ms preparation delay, so a started track has reached Playing.
        idle(200);
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        services.run();
        idle(200);
    }

    private void menu(int id) throws Exception {
        // No clock advance follows, so tests call idle(0) where the result arrives through a post.
        shadowOf(screen).clickMenuItem(id);
        services.run();
    }

    /** Opens the track's context menu and picks the item with the given title. */
    private void contextMenu(int position, int title) throws Exception {
        // The menu is built by the screen itself for the given row; the info's id is set to the
        // position as well.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        MenuItem item = null;
        // Items are compared by their shown title. If none matches, item stays null; if several
        // match, the last one wins.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(screen.getString(title))) {
                item = menu.getItem(i);
            }
        }
        screen.onContextItemSelected(item);
        services.run();
    }

    @Test
    public void listsItsTracksExpandedFirstThenFromTheSavedPlaylist() throws Exception {
        open();
        // The first open has no saved playlist, so the screen starts the EXPAND action to build
        // one.
        assertTrue(services.started.contains("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.EXPAND"));
        assertEquals(4, list().getAdapter().getCount());
        // Row 1 is the first file track; row 0 is the live stream.
        assertEquals("Morning", ((AudioItem) list().getAdapter().getItem(1)).getTitle());
        assertTrue(screen.mIsCacheBound);
        // Destroying the screen must release every binding, cache service included.
        controller.pause().stop().destroy();
        services.run();
        assertTrue(shadowOf(services.app).getBoundServiceConnections().isEmpty());

        // Cleared so that only the actions of the second open are checked.
        services.started.clear();
        open();
        // The second open reads the saved playlist, so no expansion is started.
        assertFalse(services.started.contains("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.EXPAND"));
        assertEquals(4, list().getAdapter().getCount());
    }

    @Test
    public void tappingATrackPlaysItAndTheControlsDriveTheService() throws Exception {
        open();
        tap(1);
        assertEquals(PlayerState.Playing, services.audioService.getState());
        assertTrue(text(R.id.track_title).contains("Morning"));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        // 65000 ms gives "1:05".
        assertEquals("1:05", text(R.id.time_total));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(65000, seekBar.getMax());
        // Just over a second of clock lets the playing position reach the seek bar.
        idle(1100);
        assertTrue(seekBar.getProgress() > 0);

        click(R.id.pause);
        assertEquals(PlayerState.Paused, services.audioService.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(PlayerState.Playing, services.audioService.getState());
        // The listener is called directly, as a user drag to 30000 ms (fromUser true), and idle(0)
        // runs what it posts.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        idle(0);
        assertEquals("0:30", text(R.id.time_current));
        // At least 30000, because playback keeps moving after the seek.
        assertTrue(services.audioService.getPosition() >= 30000);
        click(R.id.next);
        // next moves from row 1 to row 2, EVENING; prev goes back.
        assertEquals(EVENING, services.audioService.getCurrentItem().getUri());
        click(R.id.prev);
        assertEquals(MORNING, services.audioService.getCurrentItem().getUri());
        menu(R.id.stop);
        // The stop takes effect through a post, hence the idle.
        idle(0);
        assertEquals(PlayerState.Stopped, services.audioService.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    /**
     * Reads the drawable resource the indicator image was created from.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shuffleAndRepeatFromIndicatorsAndMenuAreKept() throws Exception {
        open();
        click(R.id.indicator_shuffle_box);
        // Each indicator click also shows a toast naming the new mode.
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        click(R.id.indicator_repeat_box);
        // The first repeat click gives "repeating current song"; the menu then picks repeat-all
        // directly.
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        menu(R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        controller.pause().stop().destroy();

        // Reopening checks that both modes survived destroying the screen.
        open();
        assertEquals(PlayOrder.SHUFFLE, screen.mPlaylist.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, screen.mPlaylist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        menu(R.id.shuffle_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, screen.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));
    }

    /** Shows the track's info, then what its dialog says. */
    private String trackInfo(int position) throws Exception {
        contextMenu(position, R.string.audio_context_menu_track_info);
        // The latest dialog is the info dialog the menu item opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] { R.id.title_text, R.id.artist_text, R.id.album_text, R.id.shoutcast_text,
                R.id.description_text }) {
            TextView view = (TextView) dialog.findViewById(id);
            // Only visible fields are joined, each followed by '|'. For "Morning|Morning Crew|The
            // morning programme|" the title, artist and description show, and the album and
            // shoutcast fields are hidden.
            if (View.VISIBLE == view.getVisibility()) {
                shown.append(view.getText()).append('|');
            }
        }
        dialog.cancel();
        // Robolectric prepares a managed dialog only when it creates it.
        screen.removeDialog(2);
        return shown.toString();
    }

    @Test
    public void trackInfoShowsStreamStatusTagsAndDescription() throws Exception {
        open();
        // The stream's status is fetched only while this server runs.
        StreamServer server = StreamServer.start(8765);
        String stream;
        try {
            stream = trackInfo(0);
        } finally {
            server.stop();
        }
        assertTrue(stream, stream.contains("Stand-in Band - Morning & Evening, Live"));
        assertTrue(stream, stream.contains(screen.getString(R.string.metadata_status_online)));
        // The stream's status line shows a bitrate of 128.
        assertTrue(stream, stream.contains(screen.getString(R.string.metadata_bitrate, 128)));
        assertTrue(stream, stream.endsWith("The channel as it is broadcast now|"));

        // Artist metadata is keyed by this data source (the URL with an empty headers map), so it
        // applies only to a retriever opened on MORNING in that form.
        DataSource source = DataSource.toDataSource(MORNING, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Morning Crew");
        assertEquals("Morning|Morning Crew|The morning programme|", trackInfo(1));
        // Row 3, the asset, shows only its title and description.
        assertEquals("Chime|The channel chime, shipped with the app|", trackInfo(3));

        // With the server gone the stream shows no status, and it is not asked again.
        assertEquals("Live channel|The channel as it is broadcast now|", trackInfo(0));
        // The stream URL whose status fetch failed is remembered, which is how it is not asked
        // again.
        assertEquals(STREAM, screen.mLastBad7Html);
    }

    @Test
    public void setsAFileAsASoundAndRefusesALiveStream() throws Exception {
        open();
        StreamServer server = StreamServer.start(8765);
        try {
            // The server runs while the file row is set as the alarm sound, since that file is
            // served from MORNING.
            contextMenu(1, R.string.audio_context_menu_alarm_sound);
        } finally {
            server.stop();
        }
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(services.app, RingtoneManager.TYPE_ALARM));
        // Row 0 is the live stream, so the ringtone is refused with a toast and none is set.
        contextMenu(0, R.string.audio_context_menu_ringtone);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(services.app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void sharesFromTheContextMenuAndTheActionBar() throws Exception {
        open();
        // The shared text is "Listening to " with the title and URL of the chosen row, here row 2,
        // Evening.
        contextMenu(2, R.string.audio_context_menu_share);
        Intent shared = shadowOf(services.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to Evening " + EVENING, shared.getStringExtra(Intent.EXTRA_TEXT));
        tap(1);
        // The action bar share uses the current track, Morning after tap(1).
        menu(R.id.share);
        shared = shadowOf(services.app).getNextStartedActivity();
        assertEquals("Listening to Morning " + MORNING, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Counts the shown progress spinners (the seek bar is a determinate progress bar). */
    private static int spinners(View view) {
        // Only indeterminate, shown bars count, so the seek bar never adds to the total.
        int count = view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate() && view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += spinners(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /** Wide enough for the refresh action to sit in the action bar. */
    @Test
    @Config(qualifiers = "w480dp")
    public void refreshGoToCurrentTrackAndAbout() throws Exception {
        open();
        services.started.clear();
        // The menu item is clicked without running services, so the expansion is still pending
        // while the spinner is counted.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        idle(0);
        assertEquals(1, spinners(screen.getWindow().getDecorView()));
        // Running the expansion must take the spinner away.
        services.run();
        assertTrue(services.started.contains("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.EXPAND"));
        assertEquals(0, spinners(screen.getWindow().getDecorView()));

        tap(2);
        list().setSelection(0);
        int toasts = ShadowToast.shownToastCount();
        // Going to the current track selects its row, 2, and shows no toast.
        menu(R.id.goto_current_track);
        assertEquals(2, list().getSelectedItemPosition());
        assertEquals(toasts, ShadowToast.shownToastCount());
        menu(R.id.stop);
        idle(0);
        // After a stop there is no current track, so a toast is shown instead.
        menu(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        menu(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
