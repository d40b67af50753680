package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import streamserver.StreamServer;

/**
 * The jobs of channel screen Audio130842, each through the screen as the app joins it: its
 * playlist manager, AudioService, SetRingtoneService and the stand-in stream server.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio130842Test {
    private static final String STREAM = "http://localhost:8765/stream";
    private static final String MORNING = "http://localhost:8765/files/track130842_morning.mp3";
    private static final String EVENING = "http://localhost:8765/files/track130842_evening.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> started = new ArrayList<String>();
    private AudioService service;
    private ActivityController<Audio130842> controller;
    private Audio130842 screen;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MORNING), new MediaInfo(65000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EVENING), new MediaInfo(125000, 100));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(AudioService.class).create().get();
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.zalmenix.ilissa.AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /** Runs what the screen started, as Android would, until nothing more is started. */
    private void run() {
        idle(0);
        for (Intent i = shadowOf(app).getNextStartedService(); null != i; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getAction());
            String name = i.getComponent().getClassName();
            if (name.equals(Audio130842_PlaylistManager.class.getName())) {
                Robolectric.buildIntentService(Audio130842_PlaylistManager.class, i).create().get().onHandleIntent(i);
            } else if (name.equals(SetRingtoneService.class.getName())) {
                Robolectric.buildIntentService(SetRingtoneService.class, i).create().get().onHandleIntent(i);
            } else if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(i, 0, 1);
            }
            idle(0);
        }
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the screen from the launcher and lets it list its tracks. */
    private void open() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Audio130842.class);
        controller = Robolectric.buildActivity(Audio130842.class, launcher).setup().visible();
        screen = controller.get();
        run();
    }

    private ListView list() {
        return screen.getListView();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        list().performItemClick(list().getChildAt(position), position, position);
        run();
        idle(200);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        run();
        idle(200);
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        run();
    }

    /** Opens the track's context menu and picks the item with the given title. */
    private void contextMenu(int position, int title) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        MenuItem item = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(screen.getString(title))) {
                item = menu.getItem(i);
            }
        }
        screen.onContextItemSelected(item);
        run();
    }

    @Test
    public void listsItsTracksExpandedFirstThenFromTheSavedPlaylist() {
        open();
        assertTrue(started.contains("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.EXPAND"));
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Morning", ((AudioItem) list().getAdapter().getItem(1)).getTitle());
        assertTrue(screen.mIsCacheBound);
        controller.pause().stop().destroy();
        run();
        assertFalse(screen.mIsCacheBound);

        started.clear();
        open();
        assertFalse(started.contains("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.EXPAND"));
        assertEquals(4, list().getAdapter().getCount());
    }

    @Test
    public void tappingATrackPlaysItAndTheControlsDriveTheService() {
        open();
        tap(1);
        assertEquals(PlayerState.Playing, service.getState());
        assertTrue(text(R.id.track_title).contains("Morning"));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("1:05", text(R.id.time_total));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(65000, seekBar.getMax());
        idle(1100);
        assertTrue(seekBar.getProgress() > 0);

        click(R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(PlayerState.Playing, service.getState());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        idle(0);
        assertEquals("0:30", text(R.id.time_current));
        assertTrue(service.getPosition() >= 30000);
        click(R.id.next);
        assertEquals(EVENING, service.getCurrentItem().getUri());
        click(R.id.prev);
        assertEquals(MORNING, service.getCurrentItem().getUri());
        menu(R.id.stop);
        idle(0);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shuffleAndRepeatFromIndicatorsAndMenuAreKept() {
        open();
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        menu(R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        controller.pause().stop().destroy();

        open();
        assertEquals(PlayOrder.SHUFFLE, screen.mPlaylist.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, screen.mPlaylist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        menu(R.id.shuffle_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, screen.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));
    }

    /** Shows the track's info, then what its dialog says. */
    private String trackInfo(int position) {
        contextMenu(position, R.string.audio_context_menu_track_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] { R.id.title_text, R.id.artist_text, R.id.album_text, R.id.shoutcast_text,
                R.id.description_text }) {
            TextView view = (TextView) dialog.findViewById(id);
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
        StreamServer server = StreamServer.start(8765);
        String stream;
        try {
            stream = trackInfo(0);
        } finally {
            server.stop();
        }
        assertTrue(stream, stream.contains("Stand-in Band - Morning & Evening, Live"));
        assertTrue(stream, stream.contains(screen.getString(R.string.metadata_status_online)));
        assertTrue(stream, stream.contains(screen.getString(R.string.metadata_bitrate, 128)));
        assertTrue(stream, stream.endsWith("The channel as it is broadcast now|"));

        DataSource source = DataSource.toDataSource(MORNING, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Morning Crew");
        assertEquals("Morning|Morning Crew|The morning programme|", trackInfo(1));
        assertEquals("Chime|The channel chime, shipped with the app|", trackInfo(3));

        // With the server gone the stream shows no status, and it is not asked again.
        assertEquals("Live channel|The channel as it is broadcast now|", trackInfo(0));
        assertEquals(STREAM, screen.mLastBad7Html);
    }

    @Test
    public void setsAFileAsASoundAndRefusesALiveStream() throws Exception {
        open();
        StreamServer server = StreamServer.start(8765);
        try {
            contextMenu(1, R.string.audio_context_menu_alarm_sound);
        } finally {
            server.stop();
        }
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        contextMenu(0, R.string.audio_context_menu_ringtone);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void sharesFromTheContextMenuAndTheActionBar() {
        open();
        contextMenu(2, R.string.audio_context_menu_share);
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to Evening " + EVENING, shared.getStringExtra(Intent.EXTRA_TEXT));
        tap(1);
        menu(R.id.share);
        shared = shadowOf(app).getNextStartedActivity();
        assertEquals("Listening to Morning " + MORNING, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Counts the shown progress spinners (the seek bar is a determinate progress bar). */
    private static int spinners(View view) {
        int count = view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate() && view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += spinners(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /** Wide enough for the refresh action to sit in the action bar. */
    @Test
    @Config(qualifiers = "w480dp")
    public void refreshGoToCurrentTrackAndAbout() {
        open();
        started.clear();
        shadowOf(screen).clickMenuItem(R.id.refresh);
        idle(0);
        assertEquals(1, spinners(screen.getWindow().getDecorView()));
        run();
        assertTrue(started.contains("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.EXPAND"));
        assertEquals(0, spinners(screen.getWindow().getDecorView()));

        menu(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        menu(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
