/*
 * Screen that lists one playlist with a fixed path and uses a bound AudioService and
 * AudioCacheService to play, pause, seek, cache and share its tracks. onCreate builds the playlist
 * from resource arrays or asks Audio130989_PlaylistManager to load or expand it. onStart binds
 * both services and registers three receivers, which write broadcasts back into fields such as
 * playlist, seekBar and statusText, and onStop undoes that. Shuffle and repeat modes live in
 * shared preferences and are copied onto both the screen's playlist and the service. Track info is
 * fetched by background tasks whose results are posted through the handler into the track info
 * dialog.
 */
package com.zalmenix.ilissa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio130989 extends SherlockListActivity implements View.OnClickListener {
    private static final int ID_DIALOG_ABOUT = 0;
    /**
     * Dialog ids for showDialog: onCreateDialog inflates the info view for 2 and a spinner for 3,
     * and onPrepareDialog for 3 starts the metadata fetch.
     */
    static final int ID_DIALOG_TRACK_INFO = 2;
    static final int ID_DIALOG_GETTING_TRACK_INFO = 3;
    private static boolean initialized = true;
    /**
     * -1 means not yet resolved; onCreate fills it in from ActivityHelper.getThemeId.
     */
    int themeId = -1;
    /**
     * Replaced from PodcastPreferences in every onStart.
     */
    private PlaybackType playerType = PlaybackType.STREAM;
    private ImageView backgroundImage;
    /**
     * Created once by showToast and reused, so a new message changes the text of that toast
     * instead of making another one.
     */
    private Toast toast = null;
    /**
     * Last text passed to setTrackTitle; saved across recreation and compared with the no_track
     * text by the receivers.
     */
    String statusText;
    /**
     * Playlist shown in the list; replaced when the manager broadcasts a loaded or expanded one,
     * and compared with the service's playlist through matches to decide whether the controls
     * drive the service.
     */
    Playlist playlist;
    /**
     * Running track-info task; cleared by postTrackInfo and cancelled in onDestroy.
     */
    TrackInfoLoader metadataTask;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
    /**
     * Null until the playback connection supplies it and again after onDestroy, so the methods
     * check it before each use.
     */
    AudioService audioService;
    boolean cacheServiceBound;
    boolean serviceConnected = false;
    /**
     * Set when a bind is started and cleared in onStop; together with serviceConnected it keeps
     * onStart from binding a second time.
     */
    private boolean bindRequested = false;
    private ServiceConnection playbackConnection;
    /**
     * When null, the cache actions of the context menu start AudioCacheService with an intent
     * instead.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection;
    /**
     * Makes the current-time label blink while a track is paused.
     */
    IndicatorHelper timeBlinker;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Saved under the LastBad7Html key; isNewHtml compares a stream uri with it before fetching
     * stream metadata.
     */
    volatile String lastHtml;
    /**
     * Item whose info is being fetched; a non-null value restored in onCreate counts as showing
     * track info.
     */
    AudioItem pendingItem;
    boolean showTimeNext = false;
    /**
     * Set to false in onCreate and consumed by updateList, which plays track 0 when it is set.
     */
    boolean pendingAutoPlay;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it by
     * the track-info code run there.
     */
    private final Handler handler = new Handler();
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    SeekBar seekBar;
    private int displayRotation = -1;
    boolean showingTrackInfo;
    private View trackInfoView;
    ShoutcastMetadataTask fetchTask;
    /**
     * Scroll offset of the info dialog, saved and restored across recreation.
     */
    int trackInfoScrollY;
    /**
     * The six track-info texts fill the info dialog; null or empty values hide their section in
     * onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private boolean retainingInstance;
    private LoadTask loadTask;
    /**
     * Set when the spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * shows it then.
     */
    private boolean startProgressWhenReady;
    /**
     * True for expandable playlists; otherwise onCreateOptionsMenu removes the refresh item.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private Audio130989$AudioServiceReceiver audioServiceReceiver;
    private Audio130989$SetRingtoneReceiver setRingtoneReceiver;
    private Audio130989$PlaylistManagerReceiver playlistManagerReceiver;
    private boolean playlistExpandable;
    /**
     * List state captured in onSaveInstanceState, restored in onRestoreInstanceState and applied
     * once in onResume.
     */
    private Parcelable listState;
    /**
     * Added to a list row position to get the playlist index, and subtracted for the reverse.
     */
    private int listOffset;

    public Audio130989() {
        // Creates the two service connections, the blink helper and the progress runnable, each
        // holding this activity, before any lifecycle call.
        playbackConnection = new PlaybackConnection(this);
        cacheConnection = new CacheConnection(this);
        timeBlinker = new IndicatorHelper(new ProgressListener(this));
        progressUpdater = new ProgressRunnable(this);
        this.themeId = -1;
        this.playerType = PlaybackType.STREAM;
    }

    private void savePosition() {
        // Stores the first visible row and its pixel offset so updateList can restore the scroll
        // with setSelectionFromTop, plus the playlist's state and current index. Example: row 4
        // scrolled 30 px above the top saves listIndex 4 and listTop -30.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no rows shown the offset is 0.
        int listTop = (v == null) ? 0 : v.getTop();
        // The activity's own preferences file, separate from the com.zalmenix.ilissa.AudioActivity
        // file that holds the modes.
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    boolean isNewHtml(String html) {
        // A null argument counts as not new, so onPrepareDialog then posts empty metadata without
        // a fetch.
        return html != null && !html.equals(lastHtml);
    }

    // True when the given track has already been downloaded to the cache.
    boolean isCached(String uri) {
        // Needs the file at the cache path for the uri to exist; a missing cache service or an
        // empty uri gives false without touching the file system.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    final boolean isPlayingThisPlaylist() {
        // False whenever audioService or playlist is null; controls and receivers use it to tell
        // whether the service is playing this screen's playlist.
        return audioService != null && playlist != null && playlist.matches(audioService
                .getPlaylist());
    }

    /**
     * Maps the RingtoneManager types for ringtone, notification and alarm to display names; any
     * other value throws.
     */
    private String ringtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * True when no TelephonyManager is available or the reported phone type is anything other than
     * PHONE_TYPE_NONE. The context menu offers the ringtone entry only when this is true, and
     * setAsRingtone refuses TYPE_RINGTONE when it is false.
     */
    private boolean hasNoTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Hands the selected item to SetRingtoneService; the result comes back as a broadcast to
     * SetRingtoneReceiver. Checks run in this order: external storage mounted, playlist present,
     * index valid, not a live stream, and for TYPE_RINGTONE the telephony check. Each failure shows
     * a long toast instead.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // A position outside the playlist gives null rather than an exception and ends in
                // the could_not_get_selected_item toast.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasNoTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the type travel as extras;
                        // startService returns at once and SetRingtoneReceiver gets the outcome.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.zalmenix.ilissa.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.zalmenix.ilissa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.zalmenix.ilissa.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    // Fills the track info fields from a stream item and its server metadata.
    void setStreamTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Compared with TrackMetadata.empty() by reference, not with equals.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title Radio and song title Tune give Radio, a blank line, then
                // Tune.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status selects the online text; five lines follow, for status, current
            // and unique listeners, peak, maximum and bitrate, joined by the system line
            // separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Blanked so onPrepareDialog hides these sections for streams.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void postTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Clearing metadataTask and pendingItem means onSaveInstanceState no longer saves a
        // pending fetch; the handler runs the dialog update on the main thread. onPrepareDialog
        // also calls this directly with empty metadata.
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackInfoRunnable(this, item, metadata));
        }
    }

    /**
     * Builds the "listening to" text for one item. It gives the title, then album, year and
     * artist in parentheses joined by ", " with empty parts skipped, then the uri if the item
     * shows it. Example: title "Song", album "Rock", no year, artist "Band" gives "Song
     * (Rock, Band)". With no title only the uri is used. With neither, the argument is empty but
     * the listening_to text is still returned.
     */
    private String describeItem(AudioItem item) {
        String s;
        if (item != null) {
            s = item.getTitle();
            if (s != null && s.length() > 0) {
                String album = item.getAlbum();
                String year = item.getYear();
                String artist = item.getArtist();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasAlbum || hasYear || hasArtist) {
                    s = s + " (";
                    if (hasAlbum) {
                        s = s + album;
                        if (hasYear) {
                            s = s + ", " + year;
                        }
                        if (hasArtist) {
                            s = s + ", " + artist;
                        }
                    } else if (hasYear) {
                        s = s + year;
                        if (hasArtist) {
                            s = s + ", " + artist;
                        }
                    } else if (hasArtist) {
                        s = s + artist;
                    }

                    s = s + ")";
                }

                // The uri is added for link items only in the titled case; the untitled case below
                // already uses the uri.
                if (item.isLink()) {
                    if (s.length() > 0) {
                        s = s + " ";
                    }

                    s = s + item.getUri();
                }
            } else {
                String link = item.getUri();
                if (link != null && link.length() > 0) {
                    s = item.getUri();
                } else {
                    s = "";
                }
            }
        } else {
            s = "";
        }

        return getString(R.string.listening_to, s);
    }

    private Intent buildShareIntent() {
        String text = "";
        Intent intent;
        // Prefers the service's now-playing text when a track is prepared, adding the uri for link
        // items; otherwise it describes the playlist's current item, and the app title is the last
        // fallback. Example: now-playing text Tune on a link item gives listening_to with Tune, a
        // space, then the uri.
        if (audioService != null && audioService.isPrepared()) {
            String status = audioService.getNowPlayingText();
            // The no_track placeholder is not shared.
            if (status != null && status.length() > 0 && !status.equals(this.getString(R.string.no_track))) {
                text = getString(R.string.listening_to, status);
            }

            AudioItem current = audioService.getCurrentItem();
            if (current != null && current.isLink()) {
                if (text.length() > 0) {
                    text = text + " ";
                }

                text = text + current.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    void updatePlayControls(boolean isPlaying) {
        boolean arePlaying;
        // A true argument counts only while the service plays this playlist, so another playlist's
        // playback leaves the play button showing.
        if (isPlaying && this.isPlayingThisPlaylist()) {
            arePlaying = true;
        } else {
            arePlaying = false;
        }

        // Looked up lazily because the buttons come from the ViewStub inflated in onCreate; the
        // two get opposite visibility.
        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }

        if (playButton != null) {
            if (arePlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }

        if (pauseButton != null) {
            if (arePlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void playTrack(int trackIndex) {
        if (playlist != null) {
            // The index is set on the playlist before the service gets it, so the service starts
            // from the chosen track; the adapter item is read only to check that one exists.
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null) {
            Intent intent;
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.update();
                audioService.setAllowPlaylistSwitch(false);
                // A play intent through startService keeps the service running on its own, apart
                // from the bind.
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.zalmenix.ilissa.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // With the cached title view cleared, the next updateSeekBar that finds the track
                // prepared sets the title from the service.
                trackTitleView = null;
                // When not yet bound, binds with BIND_AUTO_CREATE and sets bindRequested
                // so onStart does not bind again. updateSeekBar runs directly only when already
                // connected.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    void updateList(ListView listview) {
        if (listview != null) {
            // Creates the adapter on first use and later swaps in the current playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio130989));
            } else {
                PlaylistAdapter audiolistadapter = (PlaylistAdapter) getListAdapter();
                if (audiolistadapter != null) {
                    audiolistadapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // With nothing saved the list goes to its top.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (pendingAutoPlay && playlist != null) {
                // Returns with pendingAutoPlay still set, so a later updateList can start the
                // track once a service is there.
                if (audioService == null) return;
                boolean arePlaying = playlist.matches(audioService.getPlaylist());
                // Starts track 0 when the service is idle, or paused on another playlist; a paused
                // track of this playlist is left to be resumed.
                if (audioService.isIdle() || audioService.isPaused() && !arePlaying) {
                    playTrack(0);
                }

                pendingAutoPlay = false;
            }
        }
    }

    private void showToast(String text) {
        // Null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    void updateShuffleIcon(PlayOrder playOrder) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            // Any order other than SHUFFLE shows the off icon.
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    private void setShuffleMode(PlayOrder playOrder, String toastMessage) {
        // Applies the order to the screen's playlist and reshuffles it for SHUFFLE, then does the
        // same for the service's playlist; the name stored under PLAYLIST_MODE is what
        // getShuffleMode reads back.
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // The service's playlist is reshuffled when there is no local playlist or its
                // order differs from the freshly shuffled local one; a service playlist already in
                // the local order is left as it is.
                boolean isSamePlaylist = playlist == null || !servicePlaylist.hasSameOrder(playlist);
                if (isSamePlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(playOrder);
        SharedPreferences prefs = this.getSharedPreferences("com.zalmenix.ilissa.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", playOrder.name());
                ed.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            // Any mode other than ONE_TRACK and ALL_TRACKS shows the off icon.
            switch (repeatMode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // Repeat is set on the service itself, while shuffle is set on its playlist; the name
        // stored under REPEAT_MODE is read back by getRepeatMode.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = this.getSharedPreferences("com.zalmenix.ilissa.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void loadPlaylist(long maxAgeMillisecs) {
        // Asks the manager to load the saved JSON file, passing the maximum age on unchanged;
        // PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts.
        Intent intent = new Intent("com.zalmenix.ilissa.Audio130989.PlaylistManager.action.LOAD", null, this, Audio130989_PlaylistManager.class);
        intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", "Audio130989_playlist.json");
        intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    private void setTotalTime(String totalTime) {
        // Looked up once and cached; nothing happens when the layout has no such label.
        if (timeTotalView == null) {
            timeTotalView = ((TextView) findViewById(R.id.time_total));
        }

        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    final void setCurrentTime(String currentTime) {
        // Called by the receivers as well, from their broadcast callbacks; the label is looked up
        // once and cached.
        if (timeCurrentView == null) {
            timeCurrentView = ((TextView) findViewById(R.id.time_current));
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.zalmenix.ilissa.Audio130989.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio130989_PlaylistManager.class);
        // This local variable shadows the field, which stays unchanged until
        // PlaylistManagerReceiver takes the playlist from the manager.
        Playlist playlist = new PlaylistBuilder(this).setPath("Audio130989/playlist_590367_607999_130989").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            // Published statically before startService because the intent carries only resource
            // ids and the file name.
            Audio130989_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILES_RES_ID", R.array.Audio130989_track_files);
            intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio130989_track_titles);
            intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio130989_track_descriptions);
            intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio130989_track_types);
            intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", "Audio130989_playlist.json");
            intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the EXPANDED or ERROR_EXPANDING broadcast hides it.
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When building fails, the list is still bound to the previous playlist.
            updateList(getListView());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.zalmenix.ilissa.Audio130989.PlaylistManager.action.SAVE", null, this, Audio130989_PlaylistManager.class);
        intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", "Audio130989_playlist.json");
        // Published before startService, since the SAVE intent carries only the file name.
        Audio130989_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void setTrackTitle(String trackTitle) {
        // statusText is updated even when the view is missing, so saved state and the receivers'
        // no_track checks see the latest text.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = ((TextView) findViewById(R.id.track_title));
        }

        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.zalmenix.ilissa.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String savedName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            // valueOf throws for a stored name that is not a RepeatMode constant and never returns
            // null, so the fallbacks below apply only when getSharedPreferences gave null.
            repeatMode = RepeatMode.valueOf(savedName);
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = this.getSharedPreferences("com.zalmenix.ilissa.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String savedName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            // Same rules as getRepeatMode, with SEQUENTIAL as the default.
            playOrder = PlayOrder.valueOf(savedName);
        }

        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    final void updateSeekBar() {
        // Looked up on every call, which also restores the field after onStop cleared it.
        seekBar = (SeekBar) this.findViewById(R.id.seekbar);

        if (seekBar != null) {
            // Enabled only for this screen's playlist; max, progress and both time labels come
            // from the service, and -1 for position or duration shows 0:00.
            if (audioService != null && this.isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                int currentPosition;
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // trackTitleView is null after playTrack or onStop, so the title gets set here
                    // from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    currentPosition = audioService.getDuration();
                    if (currentPosition != -1) {
                        setTotalTime(TimeFormatter.format(currentPosition));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener replaces the previous one on each call.
                seekBar.setOnSeekBarChangeListener(new SeekListener(this));
                updatePlayControls(audioService.isPlaying());
            } else {
                // Disabled while another playlist, or none, is playing, so its track cannot be
                // moved from here.
                seekBar.setEnabled(false);
            }
        }
    }

    private void showProgress() {
        // The spinner replaces the refresh item's view; before onCreateOptionsMenu has made that
        // item, the request is kept in startProgressWhenReady.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideProgress() {
        if (refreshMenuItem != null) {
            // Also drops any kept request, so a later menu creation does not show the spinner.
            refreshMenuItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play hands this screen's playlist to the service first, so it switches the
                    // service to this playlist and starts at the current index, or 0 without a
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.update();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }

                    intent.putExtra("com.zalmenix.ilissa.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.zalmenix.ilissa.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop go to the service whatever playlist it is playing.
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // Previous and next drive the service only for this screen's playlist; otherwise
                // they move the local current index and redraw the list.
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlayOrder playOrder = this.getShuffleMode();
                // The box toggles between the two orders and shows a toast.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = this.getRepeatMode();
                // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
                // OFF.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                }
            }
        }
    }

    /**
     * Menu item ids carry the list row position and group ids carry the action. Groups 1 to 3 map
     * to the ringtone, notification and alarm types, and each action is skipped when its enabled
     * flag is off.
     * Unlisted groups go to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        AudioItem playlistItem;
        switch (item.getItemId()) {
            // Id -1 carries no row, so it goes straight to the superclass.
            case -1:
                handled = super.onContextItemSelected(item);
                break;
            default:
                // Item ids are the row positions set in onCreateContextMenu, so listOffset is
                // added to reach the playlist index.
                int position = listOffset + item.getItemId();
                switch (item.getGroupId()) {
                    case 1:
                        if (ringtoneEnabled) {
                            setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                        }
                        break;
                    case 2:
                        if (notificationEnabled) {
                            setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                        }
                        break;
                    case 3:
                        if (alarmEnabled) {
                            setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                        }
                        break;
                    case 4:
                        if (shareEnabled) {
                            Intent intent = null;
                            if (playlist != null) {
                                playlistItem = playlist.getItem(position);
                                if (playlistItem != null) {
                                    String shareText = this.describeItem(playlistItem);
                                    if (shareText.length() == 0) {
                                        shareText = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeId));
                                    }

                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    // Group 5 and unlisted groups share this branch; the cases written after it
                    // are still matched by their values.
                    case 5:
                    default:
                        handled = super.onContextItemSelected(item);
                        break;
                    case 6:
                        // Keeps the item and opens the spinner dialog, whose onPrepareDialog
                        // starts the fetch.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioItem.getType().isLiveStream();
                                pendingItem = audioItem;
                                showDialog(ID_DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                        break;
                    case 11:
                        // Downloads cacheable items that are not live streams, through the bound
                        // service or, without it, a DOWNLOAD intent; group 11 passes true both as
                        // the third downloadFile argument and as the AUTOPLAY extra.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadFile(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.zalmenix.ilissa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.zalmenix.ilissa.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    case 12:
                        // Same as group 11 with false in both places.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadFile(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.zalmenix.ilissa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.zalmenix.ilissa.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    case 13:
                        // Cancelling needs the bound service; there is no intent for it.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                        break;
                    case 14:
                        // Groups 14 and 15 both play the row's track.
                        this.playTrack(position);
                        break;
                    case 15:
                        this.playTrack(position);
                        break;
                    case 16:
                        // Pause acts only when the row is the service's current track of this
                        // playlist.
                        if (audioService != null && playlist != null) {
                            boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                            boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrentIndex(position);
                            if (isCurrentTrack) {
                                audioService.update();
                                audioService.setAllowPlaylistSwitch(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;
                    case 17:
                        // Stop has the same condition as pause.
                        if (audioService != null && playlist != null) {
                            boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                            boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrentIndex(position);
                            if (isCurrentTrack) {
                                audioService.update();
                                audioService.setAllowPlaylistSwitch(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;
                    case 18:
                        // For the current track the service seeks to 0 and the cached progress is
                        // cleared; for any other row only the cached progress is cleared, which
                        // needs the cache service. The list is redrawn when either happened.
                        if (audioService != null && playlist != null) {
                            boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                            boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrentIndex(position);
                            boolean changed = false;
                            if (isCurrentTrack) {
                                audioService.update();
                                audioService.setAllowPlaylistSwitch(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getTrackUri(position), 0);
                                }

                                changed = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getTrackUri(position), 0);
                                changed = true;
                            }

                            if (changed) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 19:
                        // Deletes the cached file through the service or, without it, a DELETE
                        // intent.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.deleteFile(audioItem.getUri());
                                } else {
                                    Intent intent = new Intent("com.zalmenix.ilissa.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", audioItem.getUri());
                                    startService(intent);
                                }
                            }
                        }
                }
        }

        return handled;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The player controls come from a ViewStub replaced by music_controls; if inflation yields
        // no view, the stub is hidden.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        View controlsView;
        TextView trackText;
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id from its layout.
            viewStub.setInflatedId(View.NO_ID);
            controlsView = viewStub.inflate();
            if (controlsView == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                trackText = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackText != null) {
                    // An IllegalArgumentException from the parser is ignored and leaves the text
                    // color unchanged.
                    try {
                        trackText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // The activity listens to play, pause, previous, next and the two indicator boxes.
        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        controlsView = findViewById(R.id.indicator_shuffle_box);
        if (controlsView != null) {
            controlsView.setOnClickListener(this);
        }

        controlsView = findViewById(R.id.indicator_repeat_box);
        if (controlsView != null) {
            controlsView.setOnClickListener(this);
        }

        if (this.themeId == -1) {
            this.themeId = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
            ActivityHelper.applyTheme(this, actionBar, this.themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.audio130989_background_image);
        }

        controlsView = this.findViewById(R.id.background_frosting);
        if (controlsView != null) {
            controlsView.setBackgroundColor(0x7F333333);
        }

        boolean showTrackInfo = false;
        if (savedInstanceState != null) {
            // Restores the dialog and status state; a restored pendingItem means a fetch was still
            // pending, which counts as showing track info.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showTrackInfo = showingTrackInfo;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingAutoPlay = false;
        // With the manager idle, an expandable playlist is loaded from its saved file and any
        // other playlist is built directly from the four resource arrays. With the manager busy,
        // the result arrives by broadcast and only the flags and the spinner are set.
        if (!Audio130989_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio130989_track_types, R.array.Audio130989_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a fresh start passes 86400000 ms, 24 hours, as the maximum age; with
                // track info shown or being fetched it passes 0.
                this.loadPlaylist(!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
            } else {
                playlist = (new PlaylistBuilder(this)).setPath("Audio130989/playlist_590367_607999_130989").setTracks(this, R.array.Audio130989_track_files, R.array.Audio130989_track_titles, R.array.Audio130989_track_descriptions, R.array.Audio130989_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // After recreation these flags already came from the saved bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio130989_track_types, R.array.Audio130989_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio130989_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }

        // The hardware volume keys change music volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ApplicationHelper.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu coming from the ListView registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = listOffset + info.position;
        // Rows outside the playlist get no items of their own.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem playlistItem = playlist.getItem(position);
            if (playlistItem != null) {
                menu.setHeaderTitle(playlistItem.getTitle());
                // Ids are row positions, not playlist indices; onContextItemSelected adds
                // listOffset back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Offered only when hasNoTelephony() is true, matching the TYPE_RINGTONE check in
            // setAsRingtone.
            if (ringtoneEnabled) {
                if (this.hasNoTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ID_DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            // Id 1 and unknown ids go to the superclass.
            case 1:
            default:
                dialog = super.onCreateDialog(id);
                break;
            case ID_DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).setOnCancelListener(new TrackInfoCancelListener(this)).create();
                break;
            case ID_DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner goes to GettingTrackInfoCancelListener.
                progressDialog.setOnCancelListener(new GettingTrackInfoCancelListener(this));
                dialog = progressDialog;
        }

        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem shareMenuItem;
        if (shareMenuEnabled) {
            shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once when the menu is created, so it describes the
                    // track playing at that moment.
                    sap.setShareIntent(this.buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists, and a spinner requested earlier
        // is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                this.showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        // Cancels a running metadata task and drops the references; audioService is set to null so
        // the null checks treat the service as gone.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        int listPosition = listOffset + position;
        // Negative positions are skipped; any other tap plays that row's track.
        if (listPosition >= 0) {
            this.playTrack(listPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // visible marks an item as handled here; any other item goes to ActivityHelper and then
        // the superclass.
        boolean handled = false;
        boolean visible = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }

                visible = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, because updateList restores it when the
                // expanded playlist arrives.
                this.savePosition();
                this.expandPlaylist();
                visible = true;
                break;
            case R.id.share:
                Intent shareIntent = this.buildShareIntent();
                startActivity(shareIntent);
                visible = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle entries leave visible false, so after applying the mode they also
                // pass through ActivityHelper and the superclass.
                this.setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat entries do nothing without a playlist and then pass through
                // ActivityHelper.
                if (playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    visible = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    visible = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    visible = true;
                }
                break;
            // Goes to the row of the track this playlist is playing; otherwise the no_current_track toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                    // isPlayingThisPlaylist returning true means currentService is not null here.
                    if (isPlayingThisPlaylist() && currentService.getState() != PlayerState.Stopped) {
                        // Turns the playlist index back into a row by subtracting listOffset.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        visible = true;
                        break;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                visible = true;
        }

        if (!visible) {
            handled = ActivityHelper.handleMenuItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        } else {
            handled = true;
        }

        return handled;
    }

    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves the scroll position and player state whenever the screen leaves the foreground.
        this.savePosition();
        retainingInstance = false;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == ID_DIALOG_TRACK_INFO) {
            // Five optional sections, artist, album, year, shoutcast and description, each have a
            // heading, a line and a text that are shown together when their field is non-empty and
            // hidden together otherwise; the title falls back to track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view so it runs after the current layout pass.
                            scrollView.post(new ScrollPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == ID_DIALOG_GETTING_TRACK_INFO) {
            // Picks a fetcher by item kind: live streams fetch stream metadata unless the uri
            // equals lastHtml, assets are opened as an AssetFileDescriptor, and other items go to
            // StreamFetchTask by uri.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // A uri equal to lastHtml, or a null one, skips the fetch and posts empty
                    // metadata at once.
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        final StreamInfoListener fetchListener = new StreamInfoListener(this, item);
                        ShoutcastMetadataTask streamTask = new ShoutcastMetadataTask(fetchListener);
                        metadataTask = streamTask;
                        streamTask.execute(item.getUri());
                    } else {
                        TrackMetadata metadata = TrackMetadata.empty();
                        postTrackInfo(item, metadata);
                    }
                } else {
                    pendingItem = item;
                    final TagInfoListener listener = new TagInfoListener(this, item);
                    if (item.isAsset()) {
                        MetadataLoader assetTask = new MetadataLoader(listener);
                        this.metadataTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            // Assets sit under the playlist folder when one is set. Example:
                            // folder Music and uri a.mp3 open Music/a.mp3.
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }

                            AssetFileDescriptor assetFd = getAssets().openFd(fileName);
                            assetTask.execute(assetFd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.metadataTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        StreamFetchTask fileTask = new StreamFetchTask(listener);
                        this.metadataTask = fileTask;
                        fileTask.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending item, TrackInfoMissingRunnable is posted instead.
                handler.post(new TrackInfoMissingRunnable(this));
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, the submenu entries matching the stored shuffle and
        // repeat modes are checked.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        MenuItem repeatItem;
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder playOrder = this.getShuffleMode();
                repeatItem = subMenu.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        shuffleItem = menu.findItem(R.id.repeat_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int repeatId;
                switch (repeatMode) {
                    case OFF:
                        repeatId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatId = R.id.repeat_mode_off;
                }

                repeatItem = subMenu.findItem(repeatId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the manager's stored status decides what to reload: EXPANDED
        // rebuilds through expandPlaylist, SAVED reloads the file with the 24-hour limit, and any
        // other status changes nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio130989_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so later resumes do not jump back to it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Saved only while a fetch is pending; onCreate treats its presence as a request to show
        // track info.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog while it is showing; otherwise no offset is
        // written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the service once (BIND_AUTO_CREATE) and registers the three receivers.
     * onStop undoes each, and the null checks prevent double registration.
     */
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActivityHelper.updateActionBar(getSupportActionBar(), themeId);
        // The playback type is read again on every start.
        playerType = PodcastPreferences.getPlaybackType(this);
        Intent intent;
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            intent = new Intent("com.zalmenix.ilissa.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.zalmenix.ilissa.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound in the same step and under the same flags.
            bindService(new Intent("com.zalmenix.ilissa.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.zalmenix.ilissa.broadcast.STATE_CHANGED");
            filter.addAction("com.zalmenix.ilissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.zalmenix.ilissa.broadcast.POSITION_CHANGED");
            filter.addAction("com.zalmenix.ilissa.broadcast.TRACK_CHANGED");
            filter.addAction("com.zalmenix.ilissa.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio130989$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("com.zalmenix.ilissa.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.zalmenix.ilissa.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio130989$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            filter = new IntentFilter("com.zalmenix.ilissa.Audio130989.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.zalmenix.ilissa.Audio130989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.zalmenix.ilissa.Audio130989.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.zalmenix.ilissa.Audio130989.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.zalmenix.ilissa.Audio130989.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio130989$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the seek bar and buttons up to date after the stop; with no service yet the bar
        // is disabled.
        updateSeekBar();
    }

    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio130989_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Both binds are released, also while still waiting for their connections; onStart binds
        // again only when both flags are false.
        if (serviceConnected || bindRequested) {
            unbindService(playbackConnection);
            serviceConnected = false;
        }

        if (cacheServiceBound || bindRequested) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped so they are looked up again after a restart; hideProgress
        // also drops any kept spinner request.
        trackTitleView = null;
        seekBar = null;
        this.hideProgress();
        ActivityTracker.onStop(this);
    }

    protected void onUserLeaveHint() {
    }
}
