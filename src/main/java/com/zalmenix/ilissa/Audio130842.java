/*
 * Shows a list screen for a fixed set of tracks and plays them through a bound AudioService. The
 * Playlist comes from one of two sources: it is built directly from resource arrays, or, when the
 * tracks are expandable, a separate playlist manager service loads, expands and saves it. Either
 * way a PlaylistAdapter displays it. Playback is driven by sending intents to the service and
 * handing it the playlist. Broadcast receivers registered in onStart and removed in onStop feed
 * state, position and playlist changes back into the views and into the package-visible fields
 * they share with this activity. Play order and repeat mode persist in a named preferences file,
 * the list scroll position in the activity's own preferences, and dialog and status state in the
 * instance bundle. The context and options menus add ringtone, share, track info, cache and
 * playback actions, with track info fetched asynchronously behind a progress dialog.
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

/**
 * This activity displays the list of tracks in this channel, and plays them
 * via the {@link AudioService}.
 */
public class Audio130842 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Name of the preferences file that holds the play order and repeat mode. The list scroll
	 * position goes to getPreferences, the activity's own file, so the two sets of keys live
	 * apart.
	 */
	private static final String PREFS_NAME = "com.zalmenix.ilissa.AudioActivity";
	/**
	 * Stores PlayOrder.name(). getPlaylistMode turns it back with valueOf, so renaming an enum
	 * constant makes an already stored value fail to parse.
	 */
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * Stores RepeatMode.name(), which getRepeatMode reads back with valueOf in the same way.
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Bundle key for the ListView's own saved state, written in onSaveInstanceState and read in
	 * onRestoreInstanceState.
	 */
	private static final String LIST_STATE = "listState";
	/**
	 * Preference keys for the first visible row and its top offset in pixels. saveListState writes
	 * them and refreshList reads them to put the list back where it was.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	/**
	 * Preference keys under which saveListState records the playlist's current index and the name
	 * of its player state.
	 */
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String PLAYER_STATE = "playerState";
	/**
	 * Bundle keys for the Track Info dialog: whether it is showing, the item still being looked
	 * up, the six text fields and the scroll offset. They let a recreated activity show the same
	 * content again.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String CURRENT_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	/**
	 * Bundle key that carries mLastBad7Html across recreation of the activity.
	 */
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	/**
	 * Bundle keys for the refresh action state (a pending progress indicator and whether refresh
	 * is offered), the last title text, and whether the playlist can be expanded.
	 */
	private static final String START_PROGRESS = "StartProgressWhenActionReady";
	private static final String SHOW_REFRESH = "NeedRefreshAction";
	private static final String STATUS_TEXT = "StatusText";
	private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	/**
	 * Aliases of the RingtoneManager types. They are the values setAsSound accepts and
	 * ringtoneTypeName maps to display names; any other value makes ringtoneTypeName throw.
	 */
	static final int RINGTONE = RingtoneManager.TYPE_RINGTONE;
	static final int NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;
	static final int ALARM = RingtoneManager.TYPE_ALARM;
	/** Dialog showing the track info. */
	static final int DIALOG_TRACK_INFO = 2;
	/** Progress dialog shown while the track info is retrieved. */
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	/** Maximum age of a saved playlist: one day. */
	private static final long PLAYLIST_MAX_AGE_MS = 86400000L;
	/**
	 * Path handed to PlaylistBuilder.setPath in two places: when onCreate builds the static
	 * playlist, and when expandPlaylist prepares a playlist for expansion.
	 */
	private static final String MEDIA_ID_FILENAME = "Audio130842/playlist_590367_607999_130842";
	/** File in which the playlist manager keeps the playlist. */
	private static final String PLAYLIST_FILENAME = "Audio130842_playlist.json";
	private static boolean sEnabled = true;
	/**
	 * A single checker shared by every instance; onCreate asks it whether the action bar home
	 * button should act as up.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	/** URLs of tracks. */
	private static final int TRACKS_ID = R.array.Audio130842_track_files;
	/** Titles of tracks. */
	private static final int TITLES_ID = R.array.Audio130842_track_titles;
	/** Descriptions of tracks. */
	private static final int DESC_ID = R.array.Audio130842_track_descriptions;
	/** Types of tracks. */
	private static final int TYPES_ID = R.array.Audio130842_track_types;
	/** Receiver for communication with the playlist manager. */
	private Audio130842$PlaylistManagerReceiver mPlaylistReceiver;
	/**
	 * Cancelled and cleared in onStop whenever it is set.
	 */
	private CacheStateTask mCacheStateTask;
	/** View used in the Track Info dialog box. */
	private View mInfoDialog;
	/** Scroll position of the Track Info dialog box. */
	int mInfoScrollY;
	/**
	 * Text of the Track Info dialog. setTrackInfo fills these, onPrepareDialog shows them, and
	 * onSaveInstanceState keeps them across recreation.
	 */
	String mTrackInfoTitle;
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	/**
	 * Temporary storage for the item whose metadata is being retrieved (used by
	 * onPrepareDialog).
	 */
	AudioItem mPendingItem;
	/** Retrieves the track metadata asynchronously. */
	TrackInfoLoader mTrackInfoLoader;
	/**
	 * Volatile, so a write made on one thread is visible to reads on another. isNewHtml compares a
	 * live stream URI with it to decide whether a new metadata fetch is needed.
	 */
	volatile String mLastBad7Html;
	/** Allow expansion of playlist as necessary. */
	private boolean mExpandPlaylist;
	/** Should the first track be played once the list is refreshed? */
	boolean mNeedRestore;
	/** Set while the activity is recreated for a configuration change. */
	private boolean mNonConfigurationInstance;
	/** Saved state to allow for orientation change. */
	private Parcelable mListState;
	/** Playlist refresh menu item. */
	private MenuItem mRefreshMenuItem;
	/** Should we show the progress indicator when the refresh action is ready? */
	private boolean mNeedProgress;
	/** Show the refresh action button if this is set. */
	private boolean mShowRefresh;
	/** Is the Track Info dialog showing? */
	boolean mShowingTrackInfo;
	/** Base of playlist when paginating. */
	private int mPlaylistBase;
	/** Playlist of tracks to play. */
	Playlist mPlaylist;
	BackgroundTask mBackgroundTask;
	/** Progress info for media playback. */
	SeekBar mProgressBar;
	/** View of the current elapsed time. */
	TextView mElapsedView;
	/** View of the total track time. */
	private TextView mTotalTimeView;
	/** View containing the track title. */
	private TextView mTitleView;
	/**
	 * Looked up on demand and kept. updatePlayPauseButtons makes one of the two buttons visible
	 * and hides the other.
	 */
	private ImageView mBackgroundImage;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	/** Text shown as the track title. */
	String mStatusText;
	/** The audio service. */
	AudioService mService;
	/** Receiver for communication with playback service. */
	private Audio130842$AudioServiceReceiver mAudioReceiver;
	/** Is the cache service bound? */
	boolean mIsCacheBound;
	/** The cache service. */
	AudioCacheService mCacheService;
	/** Receiver for communication with ringtone creation service. */
	private Audio130842$SetRingtoneReceiver mRingtoneReceiver;
	/** Our theme setting. */
	int mTheme = -1;
	/**
	 * The media player type (streaming or podcast) that the user has requested.
	 */
	private PlaybackType mPlayerType = PlaybackType.STREAM;
	/**
	 * Created on first use by showToast and then reused, so a new message replaces the text of the
	 * toast already on screen instead of queuing another one.
	 */
	private Toast mToast = null;
	/** Is the service connected? */
	boolean mIsBound = false;
	/** Did we make a BIND_AUTO_CREATE request? */
	private boolean mDidBind = false;
	/** Can Set as Ringtone? */
	private boolean mRingtoneEnabled = true;
	/** Can Set as Notification Sound? */
	private boolean mNotificationEnabled = true;
	/** Can Set as Alarm Sound? */
	private boolean mAlarmEnabled = true;
	/** Can share? */
	private boolean mShareEnabled = true;
	/** Is the share action shown in the options menu? */
	private boolean mShareAvailable = true;
	boolean mShowElapsedNext = false;
	/** Handler for posting runnables to UI thread. */
	private final Handler mHandler = new Handler();
	/** Which way is the display rotated right now? */
	private int mRotation = -1;
	/** Connection to the audio service. */
	private ServiceConnection mConnection = new PlaybackServiceConnection(this);
	/** Connection to the cache service. */
	private ServiceConnection mCacheConnection = new CacheServiceConnection(this);
	/** Flashes the elapsed time while paused. */
	IndicatorHelper mIndicatorHelper = new IndicatorHelper(new ButtonBlinkTask(this));
	/** Runs progress updates while playing. */
	Runnable mProgressTask = new ProgressUpdateTask2(this);

	/**
	 * Describes the selected item.
	 * 
	 * @param mi
	 *            the item to describe.
	 * @return the "listening to" message for the item.
	 */
	private String describeItem(AudioItem mi) {
		// Builds a one-line description: the title, then whichever of album, year and artist are
		// non-empty in parentheses, then the URI for link items. With no title it uses just the
		// URI. For title "Song", album "Live", year "1999" and no artist, desc becomes "Song
		// (Live, 1999)". The result always goes through the listening_to format string, so even an
		// empty desc yields that string's text.
		String desc;
		if (null != mi) {
			desc = mi.getTitle();
			if (null != desc && desc.length() > 0) {
				String album = mi.getAlbum();
				String year = mi.getYear();
				String artist = mi.getArtist();
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				// Parentheses appear only when at least one field exists, and commas join only the
				// fields present, so no leading or doubled comma is produced. Year and artist
				// without an album give "Song (1999, Band)".
				if (haveAlbum || haveYear || haveArtist) {
					desc += " (";
					if (haveAlbum) {
						desc += album;
						if (haveYear) {
							desc += ", " + year;
						}
						if (haveArtist) {
							desc += ", " + artist;
						}
					} else if (haveYear) {
						desc += year;
						if (haveArtist) {
							desc += ", " + artist;
						}
					} else if (haveArtist) {
						desc += artist;
					}
					desc += ")";
				}
				// Link items get their URI appended after a space, so a shared message carries the
				// address along with the title.
				if (mi.isLink()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += mi.getUri();
				}
			} else {
				// Use the filename.
				String n = mi.getUri();
				// Without a title the URI stands in; a null or empty URI leaves the description
				// empty.
				if (null != n && n.length() > 0) {
					desc = mi.getUri();
				} else {
					desc = "";
				}
			}
		} else {
			desc = "";
		}
		return getString(R.string.listening_to, desc);
	}

	/**
	 * Makes a sound item out of the selected item.
	 * 
	 * @param position
	 *            the track position to set as a sound.
	 * @param type
	 *            the ringtone type.
	 */
	private void setAsSound(int position, int type) {
		// Writing a sound needs mounted external storage. In any other storage state the method
		// ends with a toast naming the requested sound type; ringtoneTypeName throws for types
		// other than the three constants.
		String rings = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(rings)) {
			if (null != mPlaylist) { // Has playlist.
				// An index outside the playlist is treated like a missing item and gets the same
				// "could not get selected item" toast.
				AudioItem track = mPlaylist.isValidIndex(position) ? mPlaylist.getItem(position) : null;
				if (null != track) {
					// Live streams are refused with a toast that names the sound type.
					if (track.getType().isLiveStream()) {
						// Can't do it with a live stream.
						String sound = ringtoneTypeName(type);
						String reason = getString(R.string.unable_to_set_live_stream, sound);
						Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
					} else {
						// Ringtone only works if we have phone service.
						if (!hasPhoneService() && RINGTONE == type) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							// The work goes to SetRingtoneService with the item, the playlist
							// folder and the type. Its outcome comes back as a broadcast to
							// mRingtoneReceiver, which onStart registers.
							Intent i = new Intent(this, SetRingtoneService.class);
							i.putExtra("com.zalmenix.ilissa.SetRingtoneService.AUDIO_ITEM", track);
							i.putExtra("com.zalmenix.ilissa.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
							i.putExtra("com.zalmenix.ilissa.SetRingtoneService.RINGTONE_TYPE", type);
							startService(i);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// We cannot write external storage.
			String mep = getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(type));
			Toast.makeText(this, mep, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAgeMillis
	 *            the maximum age of a saved playlist that may be used.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Starts the playlist manager's LOAD action with the file name and maximum age. The reply
		// is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to mPlaylistReceiver, and the second makes it
		// call expandPlaylist. onCreate passes PLAYLIST_MAX_AGE_MS, one day, or 0 while track info
		// is showing or being fetched; onRestart passes the one-day age.
		Intent intent = new Intent("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.LOAD", null, this,
				Audio130842_PlaylistManager.class);
		intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Updates the playlist display after we have loaded the playlist.
	 * 
	 * @param listView
	 *            the list view to refresh.
	 */
	void refreshList(ListView listView) {
		// Does nothing without a list view. The first call installs a PlaylistAdapter; later calls
		// give the same adapter the current mPlaylist, so the installed adapter must be a
		// PlaylistAdapter for the cast to hold.
		if (null != listView) {
			if (null == getListAdapter()) {
				setListAdapter(new PlaylistAdapter(this, mPlaylist,
						R.layout.audio_list_row_audio130842));
			} else { // Reload the data.
				PlaylistAdapter ad = (PlaylistAdapter) getListAdapter();
				if (null != ad) {
					ad.setPlaylist(mPlaylist);
				}
			}
			// Restore the previous view.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (null != settings) {
				int listIndex = settings.getInt(LIST_INDEX, 0);
				int listTop = settings.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// When a restore is pending, it plays the first track in two cases: the service asks
			// for a playlist change, or it is idle and not already on this playlist. mNeedRestore
			// is then cleared so the check happens once per request.
			if (mNeedRestore && null != mPlaylist && null != mService) {
				boolean isSelected = mPlaylist.matches(mService.getPlaylist());
				if (mService.isPlaylistChangeRequested() || (mService.isIdle() && !isSelected)) {
					playTrack(0);
				}
				mNeedRestore = false;
			}
		}
	}

	/**
	 * Stores the retrieved metadata of an item for the Track Info dialog.
	 * 
	 * @param item
	 *            the item whose info is shown.
	 * @param metadata
	 *            the metadata retrieved for the item.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The comparison with TrackMetadata.empty() is by reference, so only that very instance
		// counts as no metadata. With metadata and a song title, the dialog title becomes the item
		// title, two line separators and the song title; "Station" and "Some Song" give "Station",
		// a blank line, then "Some Song".
		if (null != metadata && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				mTrackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				mTrackInfoTitle = item.getTitle();
			}
			// The stream summary has one line each for online or offline (any non-zero status
			// means online), current and unique listeners, peak listeners, maximum listeners, and
			// bitrate.
			mTrackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(),
							metadata.getUniqueListeners())).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(separator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			mTrackInfoTitle = item.getTitle();
			mTrackInfoShoutcast = "";
		}
		// Artist, album and year are always blank after this method, so only the title, stream
		// summary and description reach the dialog from here.
		mTrackInfoArtist = "";
		mTrackInfoAlbum = "";
		mTrackInfoYear = "";
		mTrackInfoDescription = item.getDescription();
	}

	/**
	 * Hands the retrieved metadata over to the UI thread.
	 */
	void postMetadata(AudioItem mi, TrackMetadata result) {
		// Clears the loader and pending item before posting, so onSaveInstanceState no longer
		// records a lookup in progress. The result is applied on the UI thread by
		// PlaylistLoadedRunnable through mHandler.
		mTrackInfoLoader = null;
		mPendingItem = null;
		if (null != mHandler) {
			mHandler.post(new PlaylistLoadedRunnable(this, mi, result));
		}
	}

	void updateShuffleIcon(PlayOrder order) {
		// Any order other than SHUFFLE shows the shuffle-off icon; the view may be absent from the
		// layout, in which case nothing happens.
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (null != view) {
			switch (order) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the play order of the playlists and remembers it.
	 * 
	 * @param order
	 *            the new play order.
	 * @param message
	 *            message to show, or {@code null}.
	 */
	private void setPlaylistMode(PlayOrder order, String message) {
		// Applies the order to the activity's playlist and reshuffles it each time SHUFFLE is
		// chosen, so every switch to shuffle gives a fresh order.
		if (null != mPlaylist) {
			mPlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				mPlaylist.shuffle();
			}
		}
		Playlist playlist;
		if (null != mService) {
			playlist = mService.getPlaylist();
		} else {
			playlist = null;
		}
		// The service's playlist gets the same order. It is reshuffled only when hasSameOrder
		// reports a difference from mPlaylist, or when mPlaylist is null; otherwise it keeps the
		// order it shares with mPlaylist.
		if (null != playlist) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE && (null != mPlaylist ? !playlist.hasSameOrder(mPlaylist) : true)) {
				playlist.shuffle();
			}
		}
		updateShuffleIcon(order);
		// commit writes before returning, so getPlaylistMode, which reads this preference first,
		// sees the new value right after this call.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString(PREF_PLAYLIST_MODE, order.name());
				editor.commit();
			}
		}
		// The menu handlers pass null, so only the on-screen shuffle and repeat toggles show a
		// toast.
		if (null != message && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIcon(RepeatMode mode) {
		// Unknown modes fall back to the repeat-off icon, as OFF does.
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (null != view) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode and remembers it.
	 * 
	 * @param mode
	 *            the new repeat mode.
	 * @param message
	 *            message to show, or {@code null}.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Unlike setPlaylistMode, the repeat mode is set on the service itself rather than on its
		// playlist. It then goes on mPlaylist and is persisted with commit, so getRepeatMode
		// reflects it at once.
		if (null != mService) {
			mService.setRepeatMode(mode);
		}
		if (null != mPlaylist) {
			mPlaylist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (null != message && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows either the Pause or the Play button.
	 * 
	 * @param playing
	 *            whether the service is playing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only if the caller says playing and the service plays this activity's
		// playlist. While the service plays another playlist, Play stays visible even though audio
		// is running.
		boolean showPause = playing && isPlaylistPlaying();
		// A failed lookup leaves the field null, so the next call tries findViewById again.
		if (null == mPlayButton) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != mPlayButton) {
			if (showPause) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}
		if (null == mPauseButton) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != mPauseButton) {
			if (showPause) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether a live stream item has been cached.
	 */
	boolean isTrackCached(String uri) {
		// A track counts as cached only if the cache service is bound and a file exists at the
		// path the service maps the URI to. A null or empty URI is never cached.
		return null != mCacheService && null != uri && uri.length() > 0
				&& new File(mCacheService.getPath(uri)).exists();
	}

	boolean isNewHtml(String html) {
		// A null argument is never new. Any other value that differs from mLastBad7Html is new,
		// including every value while that field is still null.
		return null != html && !html.equals(mLastBad7Html);
	}

	/**
	 * Plays the selected audio track.
	 * 
	 * @param position
	 *            the position of the track in the playlist.
	 */
	void playTrack(int position) {
		// Marks the position as current in mPlaylist first, so the service receives a playlist
		// already pointing at it. The item is read from the list adapter, which refreshList must
		// have installed before this call.
		if (null != mPlaylist) {
			mPlaylist.setCurrentIndex(position);
		}
		AudioItem mi = (AudioItem) getListAdapter().getItem(position);
		// Without an item or a connected service nothing is sent, but the playlist's current index
		// has already moved.
		if (null != mi && null != mService) {
			// Use the current playlist values.
			mService.setPlaylist(mPlaylist);
			mService.update();
			// Playlist switching on the service is turned off before the play intent, which
			// carries the track index, is sent.
			mService.setAllowPlaylistSwitch(false);
			Intent i = new Intent(mService.getPlayAction(), null, this, mService.getClass());
			i.putExtra("com.zalmenix.ilissa.extra.TRACK_INDEX", position);
			startService(i);
			// Clearing the cached title view makes the next updateSeekBar call read the
			// now-playing text again through setTrackTitle.
			mTitleView = null;
			// Do we need to bind to the service?
			if (!mIsBound) {
				mDidBind = true;
				bindService(i, mConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands the given playlist to the service, keeping the track that the
	 * service is playing current.
	 * 
	 * @param playlist
	 *            the playlist to hand over.
	 */
	void syncServicePlaylist(Playlist playlist) {
		// Needs both the service and the playlist. If the service holds no playlist yet, the new
		// one is simply handed over with no index reconciliation.
		if (null != mService && null != playlist) {
			Playlist current = mService.getPlaylist();
			if (null != current) {
				Playlist.sync();
				// Reconciliation is skipped when the service already holds mPlaylist itself.
				// Otherwise, a service playlist that does not match the new one makes the method
				// return without handing anything over.
				if (!current.isSameObject(mPlaylist)) {
					if (!current.matches(playlist)) {
						return;
					}
					// The service playlist's current index is kept if it still points at the item
					// the service plays. Otherwise the playing item is looked up in the new
					// playlist, first as an item and then by URI. Example: current index -1 while
					// the service plays URI u, and u sits at 5 in the new playlist, so index
					// becomes 5.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.sameTrack(current.getItem(index), mService.getCurrentItem())) {
						AudioItem item = mService.getCurrentItem();
						if (null != item) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index untouched.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Whenever the service already had a playlist, the new one takes over the
				// service's player state before it is handed over.
				playlist.setPlayerState(mService.getState());
			}
			mService.setPlaylist(playlist);
			mService.update();
		}
	}

	private void showToast(String message) {
		// Null or empty messages are dropped without showing anything.
		if (null != message && message.length() > 0) {
			if (null == mToast) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (null != mToast) {
				mToast.setText(message);
				mToast.show();
			}
		}
	}

	/**
	 * Returns an ringtone type name given the type.
	 * 
	 * @param type
	 *            the type of the ringtone (one of {@link #RINGTONE},
	 *            {@link #NOTIFICATION}, {@link #ALARM}).
	 * @throws IllegalArgumentException
	 *             if {@code type} is not valid.
	 */
	private String ringtoneTypeName(int type) {
		String name = null;
		// The switch can use the three fields as case labels because they are compile-time
		// constants copied from RingtoneManager.
		switch (type) {
		case NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTotalTime(String time) {
		// Like setCurrentTime, it finds the view once and caches it; if the layout lacks the view,
		// nothing is shown.
		if (null == mTotalTimeView) {
			mTotalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (null != mTotalTimeView) {
			mTotalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (null == mElapsedView) {
			mElapsedView = (TextView) findViewById(R.id.time_current);
		}
		if (null != mElapsedView) {
			mElapsedView.setText(time);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist.
	 */
	final void expandPlaylist() {
		// The intent targets the manager through the application context. The playlist built here
		// has a path, modes and owner but no tracks. It is stored in the manager's static slot
		// before the service starts, alongside the four resource array ids. SAVE_AFTER_EXPANDING
		// asks for a save to PLAYLIST_FILENAME. The expanded result is read back with
		// getLoadedPlaylist when PLAYLIST_EXPANDED arrives.
		Intent intent = new Intent("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio130842_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).setPath(MEDIA_ID_FILENAME).setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (null != playlist) {
			Audio130842_PlaylistManager.setLoadedPlaylist(playlist);
			intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILES_RES_ID", TRACKS_ID);
			intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.TITLES_RES_ID", TITLES_ID);
			intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", DESC_ID);
			intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", TYPES_ID);
			intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The progress indicator stays until hideProgress, which runs on PLAYLIST_EXPANDED, on
			// an ERROR_EXPANDING status, and in onStop.
			showProgress();
		} else {
			// When the builder returns nothing, a toast reports it and the current list is redrawn
			// as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// mStatusText is recorded even when the view is missing. The receivers compare it with the
		// no_track string, and onSaveInstanceState keeps it.
		mStatusText = title;
		if (null == mTitleView) {
			mTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (null != mTitleView) {
			mTitleView.setText(title);
		}
	}

	/**
	 * Gets the remembered repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		// The preference wins whenever a preferences object is returned, with OFF as the default.
		// valueOf throws for a stored name that is not a RepeatMode constant. The playlist,
		// service and OFF fallbacks apply only when no preferences object is returned.
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != settings) {
			mode = RepeatMode.valueOf(settings.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (null == mode) {
			if (null != mPlaylist) {
				mode = mPlaylist.getRepeatMode();
			} else if (null != mService) {
				mode = mService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Gets the remembered play order.
	 */
	final PlayOrder getPlaylistMode() {
		// Same scheme as getRepeatMode with SEQUENTIAL as the default, so the first run plays
		// tracks in order.
		PlayOrder order = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != settings) {
			order = PlayOrder.valueOf(settings.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (null == order) {
			if (null != mPlaylist) {
				order = mPlaylist.getPlayOrder();
			} else if (null != mService) {
				order = mService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Saves the position of the list view and the playlist state.
	 */
	private void saveListState() {
		// The first visible row plus the top of the first child (0 when there are no children)
		// pins the exact pixel scroll. refreshList feeds both back into setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putInt(LIST_INDEX, index);
				editor.putInt(LIST_TOP, top);
				// Player state and current index are written only when a playlist exists; commit
				// writes before returning.
				if (null != mPlaylist) {
					editor.putString(PLAYER_STATE, mPlaylist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, mPlaylist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Is our playlist the one the service plays?
	 */
	final boolean isPlaylistPlaying() {
		// Broadcast handling, previous/next, the seek bar and the Pause button all check this
		// test. They act on the service only while it plays a playlist matching mPlaylist.
		return null != mService && null != mPlaylist && mPlaylist.matches(mService.getPlaylist());
	}

	/**
	 * Stops the blinking of the elapsed time and shows it.
	 */
	void stopElapsedBlink() {
		// Acts only once the elapsed view has been found by setCurrentTime; until then the call
		// does nothing. When it does act, the view ends visible whatever state the blinking left
		// it in.
		if (null != mIndicatorHelper && null != mElapsedView) {
			mIndicatorHelper.stopBlinking();
			mElapsedView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasPhoneService() {
		// A device where the telephony service cannot be obtained counts as having phone service;
		// only an explicit PHONE_TYPE_NONE counts as none.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return null == tm || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the intent to share what is being listened to.
	 */
	private Intent createShareIntent() {
		// When a track is prepared, it uses the service's now-playing text, unless that text is
		// empty or equals the no_track placeholder. For link items it also appends the item's URI.
		String desc = "";
		if (null != mService && mService.isPrepared()) {
			String text = mService.getNowPlayingText();
			if (null != text && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
				desc = getString(R.string.listening_to, text);
			}
			AudioItem item = mService.getCurrentItem();
			if (null != item && item.isLink()) {
				if (desc.length() > 0) {
					desc += " ";
				}
				desc += item.getUri();
			}
		} else if (null != mPlaylist && mPlaylist.getCurrentIndex() != -1) {
			// Without a prepared track, the playlist's current item is described, but only if one
			// is selected (index not -1).
			desc = describeItem(mPlaylist.getCurrentItem());
		}
		// An empty description falls back to the listening_to text built with the app title for
		// the current theme.
		String message = desc.length() == 0 ? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, mTheme))
				: desc;
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, message);
		return i;
	}

	private void showProgress() {
		// The refresh item exists only after onCreateOptionsMenu. Until then the request is
		// remembered in mNeedProgress and applied when the menu is built.
		if (null != mRefreshMenuItem) {
			mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			mNeedProgress = false;
		} else {
			mNeedProgress = true;
		}
	}

	void resetSeekBar() {
		// Unlike updateSeekBar, it leaves the bar's enabled state, maximum and listener alone. It
		// only rewinds the bar and the elapsed text to zero.
		if (null == mProgressBar) {
			mProgressBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (null != mProgressBar) {
			mProgressBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void hideProgress() {
		// Clears the pending flag even without a menu item, so a later menu build does not show
		// the indicator for a request already finished.
		if (null != mRefreshMenuItem) {
			mRefreshMenuItem.setActionView(null);
		}
		mNeedProgress = false;
	}

	/**
	 * Syncs the seek bar, times and buttons with the state of the service.
	 */
	final void updateSeekBar() {
		// The seek bar is looked up again on each call because onStop drops the reference. The bar
		// is enabled only while the service plays this playlist.
		mProgressBar = (SeekBar) findViewById(R.id.seekbar);
		if (null != mProgressBar) {
			if (null != mService && isPlaylistPlaying()) {
				mProgressBar.setEnabled(true);
				// Before the track is prepared, only the progress is reset to 0; duration, times
				// and the title are left unchanged.
				if (mService.isPrepared()) {
					// The bar's range is the duration the service reports, so positions from
					// POSITION_CHANGED broadcasts map straight onto it. A position or duration of
					// -1 is shown as 0:00.
					mProgressBar.setMax(mService.getDuration());
					if (null == mTitleView) {
						setTrackTitle(mService.getNowPlayingText());
					}
					int position = mService.getPosition();
					if (position != -1) {
						mProgressBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						mProgressBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = mService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// While playing, mProgressTask is posted once on the bar's queue to run after
					// 1000 ms.
					if (mService.isPlaying()) {
						mProgressBar.postDelayed(mProgressTask, 1000L);
					}
				} else {
					mProgressBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				mProgressBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
				updatePlayPauseButtons(mService.isPlaying());
			} else {
				mProgressBar.setEnabled(false);
			}
		}
	}

	/**
	 * Saves the playlist to local storage.
	 */
	final void savePlaylist() {
		// The playlist travels through the manager's static slot rather than in the intent, so
		// setLoadedPlaylist must come before startService. The SAVE request names
		// PLAYLIST_FILENAME.
		Intent intent = new Intent("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.SAVE", null, this,
				Audio130842_PlaylistManager.class);
		intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio130842_PlaylistManager.setLoadedPlaylist(mPlaylist);
		startService(intent);
	}

	/**
	 * Starts blinking the elapsed time.
	 */
	void startElapsedBlink() {
		// Does nothing if the helper is null.
		if (null != mIndicatorHelper) {
			mIndicatorHelper.startBlinking();
		}
	}

	void updateModeIcons() {
		// The icons follow the stored preferences rather than the playlist, which is why the
		// playlist receiver calls this after swapping in a loaded playlist.
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the default back handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (null != v) {
			int id = v.getId();
			// Play hands the playlist to the service and starts at the playlist's current index,
			// or at 0 without a playlist. Unlike playTrack, it neither binds nor turns off
			// playlist switching.
			if (id == R.id.play) {
				if (null != mService) {
					// Use the current playlist values.
					mService.setPlaylist(mPlaylist);
					mService.update();
					Intent i = new Intent(mService.getPlayAction(), null, this, mService.getClass());
					// Use current playlist track index.
					int playIndex = mPlaylist != null ? mPlaylist.getCurrentIndex() : 0;
					i.putExtra("com.zalmenix.ilissa.extra.TRACK_INDEX", playIndex);
					i.putExtra("com.zalmenix.ilissa.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (null != mService) {
					Intent i = new Intent(mService.getPauseAction(), null, this, mService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (null != mService) {
					Intent i = new Intent(mService.getStopAction(), null, this, mService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				// When the service plays another playlist, previous and next only move this
				// playlist's current index and redraw the rows. Nothing is heard until Play is
				// pressed.
				if (isPlaylistPlaying()) {
					Intent i = new Intent(mService.getPreviousAction(), null, this, mService.getClass());
					startService(i);
				} else {
					if (null != mPlaylist) {
						mPlaylist.previous();
						BaseAdapter ad = (BaseAdapter) getListAdapter();
						if (null != ad) {
							ad.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent i = new Intent(mService.getNextAction(), null, this, mService.getClass());
					startService(i);
				} else {
					if (null != mPlaylist) {
						mPlaylist.next(AdvanceReason.MANUAL);
						BaseAdapter ad = (BaseAdapter) getListAdapter();
						if (null != ad) {
							ad.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle flips between SEQUENTIAL and SHUFFLE based on the stored preference, not
				// on the playlist's own order.
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
				// own toast.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles context menu actions.
	 * 
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu item id is the row position and the group id selects the action. Adding
		// mPlaylistBase turns the row into a playlist index. Each known group reports handled even
		// when its feature is disabled, so only unknown groups reach the superclass.
		final int position = item.getItemId();
		if (position != -1) {
			boolean handled = false;
			int index = mPlaylistBase + position;
			switch (item.getGroupId()) {
			case 1:
				if (mRingtoneEnabled) {
					setAsSound(index, RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (mNotificationEnabled) {
					setAsSound(index, NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (mAlarmEnabled) {
					setAsSound(index, ALARM);
				}
				handled = true;
				break;
			case 4:
				// Share builds a plain-text send intent from describeItem. A missing item or
				// playlist gets a toast instead, and no activity is started.
				if (mShareEnabled) {
					// Context menu Share item was selected.
					Intent i = null;
					if (null != mPlaylist) {
						final AudioItem track = mPlaylist.getItem(index);
						if (null != track) {
							// Got track so build the message.
							String desc = describeItem(track);
							if (desc.length() == 0) {
								desc = getString(R.string.listening_to,
										ActivityHelper.getAppTitle(this, mTheme));
							}
							i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, desc);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (null != i) {
						startActivity(i);
					}
				}
				handled = true;
				break;
			// Track info stores the item in mPendingItem and shows the progress dialog;
			// onPrepareDialog then starts the lookup for that item.
			case 6:
				if (null != mPlaylist) {
					AudioItem mi = mPlaylist.getItem(index);
					if (null != mi) {
						mi.getType().isLiveStream();
						mPendingItem = mi;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			// Downloads only cacheable, non-live items. With the cache service bound the call goes
			// direct; otherwise the same request goes out as a DOWNLOAD intent with the autoplay
			// flag. Group 12 differs only in passing false for that flag.
			case 11:
				// Download track #position and play it.
				if (null != mPlaylist) {
					AudioItem track = mPlaylist.getItem(index);
					if (null != track && track.isCacheable() && !track.getType().isLiveStream()) {
						if (null != mCacheService) {
							mCacheService.downloadFile(track.getUri(), false, true);
						} else {
							Intent si = new Intent("com.zalmenix.ilissa.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							si.putExtra("com.zalmenix.ilissa.extra.FROM_URI", track.getUri());
							si.putExtra("com.zalmenix.ilissa.extra.AUTOPLAY", true);
							startService(si);
						}
					}
				}
				handled = true;
				break;
			case 12:
				// Download track #position.
				if (null != mPlaylist) {
					AudioItem track = mPlaylist.getItem(index);
					if (null != track && track.isCacheable() && !track.getType().isLiveStream()) {
						if (null != mCacheService) {
							mCacheService.downloadFile(track.getUri(), false, false);
						} else {
							Intent si = new Intent("com.zalmenix.ilissa.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							si.putExtra("com.zalmenix.ilissa.extra.FROM_URI", track.getUri());
							si.putExtra("com.zalmenix.ilissa.extra.AUTOPLAY", false);
							startService(si);
						}
					}
				}
				handled = true;
				break;
			// Cancelling needs the bound cache service; unlike download and delete, there is no
			// intent fallback.
			case 13:
				// Cancel download of track at #position.
				if (null != mPlaylist && null != mCacheService) {
					AudioItem track = mPlaylist.getItem(index);
					if (null != track) {
						mCacheService.cancelDownload(track.getUri());
					}
				}
				handled = true;
				break;
			case 14:
				playTrack(index);
				handled = true;
				break;
			case 15:
				// Play track #position in playlist.
				playTrack(index);
				handled = true;
				break;
			// Pause and stop act only on the row the service is currently on in a playlist
			// matching this one. Other rows are ignored without a message.
			case 16:
				// Pause track #position in playlist.
				if (null != mService && null != mPlaylist
						&& (mPlaylist.matches(mService.getPlaylist()) && mPlaylist.isCurrentIndex(index))) {
					mService.update();
					mService.setAllowPlaylistSwitch(false);
					Intent si = new Intent(mService.getPauseAction(), null, this, mService.getClass());
					startService(si);
				}
				handled = true;
				break;
			case 17:
				// Stop track #position in playlist.
				if (null != mService && null != mPlaylist
						&& (mPlaylist.matches(mService.getPlaylist()) && mPlaylist.isCurrentIndex(index))) {
					mService.update();
					mService.setAllowPlaylistSwitch(false);
					Intent si = new Intent(mService.getStopAction(), null, this, mService.getClass());
					startService(si);
				}
				handled = true;
				break;
			// For the row that is playing, rewind seeks the service to 0. In either case it resets
			// the cached progress if the cache service is bound. Rows are redrawn only when
			// something was reset.
			case 18:
				// Reset track #position to beginning.
				if (null != mService && null != mPlaylist) {
					boolean refresh = false;
					if ((mPlaylist.matches(mService.getPlaylist()) && mPlaylist.isCurrentIndex(index))) {
						mService.update();
						mService.setAllowPlaylistSwitch(false);
						mService.seekTo(0);
						if (null != mCacheService) {
							mCacheService.setProgress(mPlaylist.getTrackUri(index), 0);
						}
						refresh = true;
					} else {
						if (null != mCacheService) {
							mCacheService.setProgress(mPlaylist.getTrackUri(index), 0);
							refresh = true;
						}
					}
					if (refresh) {
						BaseAdapter ad = (BaseAdapter) getListAdapter();
						if (null != ad) {
							ad.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Delete uses the same scheme as download: a direct call when the cache service is
			// bound, a DELETE intent otherwise.
			case 19:
				// Delete cached track #position.
				if (null != mPlaylist) {
					AudioItem track = mPlaylist.getItem(index);
					if (null != track) {
						if (null != mCacheService) {
							mCacheService.deleteFile(track.getUri());
						} else {
							Intent si = new Intent("com.zalmenix.ilissa.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							si.putExtra("com.zalmenix.ilissa.extra.FROM_URI", track.getUri());
							startService(si);
						}
					}
				}
				handled = true;
				break;
			default:
				break;
			}
			if (handled) {
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Initializes the activity, starts loading the playlist if necessary.
	 * 
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls are inflated from a stub. NO_ID lets the inflated root keep the id from its
		// own layout; if inflation yields no view, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (null != stub) {
			// Render the stub.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View view = stub.inflate();
			if (null != view) {
				// Set the title color.
				TextView title = (TextView) view.findViewById(R.id.track_title);
				if (null != title) {
					// If ColorParser throws IllegalArgumentException, the title keeps its layout
					// color.
					try {
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Just don't do it.
					}
				}
			} else {
				// Hide the view on screen.
				stub.setVisibility(View.GONE);
			}
		}

		// Set media controls handlers.
		if (null == mPlayButton) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != mPlayButton) {
			mPlayButton.setOnClickListener(this);
		}
		if (null == mPauseButton) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != mPauseButton) {
			mPauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (null != button) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (null != button) {
			button.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (null != view) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (null != view) {
			view.setOnClickListener(this);
		}
		// mTheme is resolved once; -1 marks it as not yet set.
		if (mTheme == -1) {
			mTheme = ActivityHelper.getThemeId(this);
		}
		final ActionBar ab = getSupportActionBar();
		if (null != ab) {
			ActivityHelper.setupActionBar(ab, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, ab, mTheme);
		}
		// The list rows get the context menu built in onCreateContextMenu.
		final ListView listView = getListView();
		// We will use a context menu for item actions.
		registerForContextMenu(listView);
		mBackgroundImage = (ImageView) findViewById(R.id.background_image);
		if (null != mBackgroundImage) {
			ImageLoader.loadImage(mBackgroundImage, getResources(), R.drawable.audio130842_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (null != frosting) {
			frosting.setBackgroundColor(0x7F333333);
		}
		// Restore previous state.
		boolean trackInfoInProgress = false;
		// Restores the track info and status state written by onSaveInstanceState. A non-null
		// pending item marks a lookup that was in progress, which shortens the allowed playlist
		// age below.
		if (null != savedInstanceState) {
			mShowingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			mLastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML);
			mPendingItem = (AudioItem) savedInstanceState.getParcelable(CURRENT_TRACK_INFO);
			if (null != mPendingItem) {
				trackInfoInProgress = true;
			}
			mTrackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			mTrackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			mTrackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			mTrackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			mTrackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			mTrackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			mInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			mStatusText = savedInstanceState.getString(STATUS_TEXT);
			if (null != mStatusText) {
				setTrackTitle(mStatusText);
			}
			mNeedProgress = savedInstanceState.getBoolean(START_PROGRESS);
			mShowRefresh = savedInstanceState.getBoolean(SHOW_REFRESH);
			mExpandPlaylist = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
		}
		mNeedRestore = false;
		// When the manager is idle, the playlist comes from one of two places. For expandable
		// tracks it is requested from the saved file with the age limit passed to the manager;
		// otherwise it is built directly from the four resource arrays and shown at once.
		if (false == Audio130842_PlaylistManager.isLoadingOrExpanding(this)) {
			mExpandPlaylist = Playlist.isExpandable(this, TYPES_ID, TRACKS_ID);
			if (mExpandPlaylist) {
				// Can expand, so enable the menu item for that.
				mShowRefresh = true;
				long timediffms = PLAYLIST_MAX_AGE_MS;
				// Don't use the saved playlist while track info is shown or
				// being retrieved.
				if (mShowingTrackInfo || trackInfoInProgress) {
					timediffms = 0;
				}
				loadPlaylist(timediffms);
			} else {
				// Have static playlist so just create it.
				mPlaylist = new PlaylistBuilder(this).setPath(MEDIA_ID_FILENAME)
						.setTracks(this, TRACKS_ID, TITLES_ID, DESC_ID, TYPES_ID).setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				// Render the track list.
				refreshList(listView);
			}
		} else { // Loading
			// While the manager is loading or expanding, nothing new is requested. Only a fresh
			// start recomputes whether refresh is offered; a recreated activity keeps the flags it
			// restored.
			if (null == savedInstanceState) {
				mExpandPlaylist = Playlist.isExpandable(this, TYPES_ID, TRACKS_ID);
				mShowRefresh = mExpandPlaylist;
			}
			if (Audio130842_PlaylistManager.isExpanding(this)) {
				// Show progress indicating we are loading.
				showProgress();
			}
		}
		// Direct all volume button presses to media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ApplicationHelper.init(this);

		// The display rotation at creation is recorded in mRotation.
		Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (null != disp) {
			// Track last known display rotation.
			mRotation = disp.getRotation();
		}
	}

	/**
	 * Creates context menu for track-related operations.
	 * 
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 *      android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are added with the row position as their id, not the playlist index;
		// onContextItemSelected adds mPlaylistBase back. Nothing is added for an invalid index,
		// and the ringtone entry is left out on devices without phone service.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + mPlaylistBase;
		if (null != mPlaylist && mPlaylist.isValidIndex(position)) {
			AudioItem item = mPlaylist.getItem(position);
			if (null != item) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (mRingtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (mNotificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (mAlarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (mShareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Id 0 is the about dialog. The track info view is inflated here and kept in mInfoDialog,
		// so onPrepareDialog and onSaveInstanceState can reach its fields.
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			mInfoDialog = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(mInfoDialog).setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
					.setOnCancelListener(new CacheCancelListener(this)).create();
			break;
		// The progress dialog only shows an indeterminate spinner; onPrepareDialog starts the
		// actual lookup each time the dialog is shown.
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new InfoCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share intent is built when the menu is created, so it describes what was playing at
		// that moment.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (mShareAvailable) {
			MenuItem item = menu.findItem(R.id.share);
			if (null != item) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (null != provider) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// mRefreshMenuItem is captured only when refresh is offered, and a progress request made
		// before the menu existed is applied now.
		if (mShowRefresh) {
			mRefreshMenuItem = menu.findItem(R.id.refresh);
			if (mNeedProgress) {
				showProgress();
			}
		} else {
			mRefreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running track info lookup and drops the references to the service, the
		// pending item and the background image's drawables.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (null != mTrackInfoLoader) {
			mTrackInfoLoader.cancel(true);
			mTrackInfoLoader = null;
		}
		mPendingItem = null;
		mService = null;
		if (null != mBackgroundImage) {
			mBackgroundImage.setImageDrawable(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage = null;
		}
	}

	/**
	 * Handles the playlist item click event.
	 * 
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
	 *      android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		// Tapping a row plays the matching playlist index; a negative index is ignored.
		int record = mPlaylistBase + pos;
		if (record >= 0) {
			playTrack(record);
		}
		super.onListItemClick(l, v, pos, id);
	}

	/**
	 * Handles user interaction with the options menu.
	 * 
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here set replyTrue; all other items go to ActivityHelper and then to the
		// superclass. The shuffle items change the mode but leave replyTrue false, so they are
		// passed on as well.
		boolean replyTrue = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (null != mService) {
				Intent si = new Intent(mService.getStopAction(), null, this, mService.getClass());
				startService(si);
			}
			replyTrue = true;
			break;
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			replyTrue = true;
			break;
		case R.id.share:
			Intent i = createShareIntent();
			startActivity(i);
			replyTrue = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat choices are applied only when a playlist exists; without one they fall
			// through to the helpers.
			if (null != mPlaylist) {
				setRepeatMode(RepeatMode.OFF, null);
				replyTrue = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (null != mPlaylist) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				replyTrue = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (null != mPlaylist) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				replyTrue = true;
			}
			break;
		case R.id.goto_current_track:
			if (null != mPlaylist) {
				AudioService service = mService;
				// Scrolls to the playing track only when the service plays this playlist and is
				// not stopped, selecting row current index minus mPlaylistBase. Otherwise a toast
				// reports that there is no current track.
				if (isPlaylistPlaying() && service.getState() != PlayerState.Stopped) {
					getListView().setSelection(mPlaylist.getCurrentIndex() - mPlaylistBase);
					replyTrue = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			replyTrue = true;
			break;
		default:
			break;
		}
		boolean result = replyTrue;
		if (!replyTrue) {
			result = ActivityHelper.handleMenuItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		// The list position is saved on every pause so refreshList can restore it. The flag set by
		// onRetainNonConfigurationInstance is cleared here.
		ActivityTracker.onPause(this);
		super.onPause();
		saveListState();
		mNonConfigurationInstance = false;
	}

	/**
	 * Shows a line of the Track Info dialog if it has a value, else hides it.
	 * 
	 * @return whether the text of the line was shown.
	 */
	private boolean showTrackInfoField(int headingId, int lineId, int textId, String value) {
		// Needs mInfoDialog from onCreateDialog. Heading, separator line and text are shown
		// together for a non-empty value and hidden together otherwise. The return value is true
		// only if the text view exists and received the value.
		View heading = mInfoDialog.findViewById(headingId);
		View line = mInfoDialog.findViewById(lineId);
		TextView text = (TextView) mInfoDialog.findViewById(textId);
		boolean shown = false;
		if (null != value && value.length() > 0) {
			if (null != heading) {
				heading.setVisibility(View.VISIBLE);
			}
			if (null != line) {
				line.setVisibility(View.VISIBLE);
			}
			if (null != text) {
				text.setText(value);
				text.setVisibility(View.VISIBLE);
				shown = true;
			}
		} else {
			if (null != heading) {
				heading.setVisibility(View.GONE);
			}
			if (null != line) {
				line.setVisibility(View.GONE);
			}
			if (null != text) {
				text.setVisibility(View.GONE);
			}
		}
		return shown;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Fills the info dialog from the stored fields each time it is shown; a missing title
			// is replaced by the track_has_no_title text.
			if (mShowingTrackInfo && null != mInfoDialog) {
				TextView title = (TextView) mInfoDialog.findViewById(R.id.title_text);
				if (null != title) {
					if (null != mTrackInfoTitle && mTrackInfoTitle.length() > 0) {
						title.setText(mTrackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, mTrackInfoArtist);
				showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, mTrackInfoAlbum);
				showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, mTrackInfoYear);
				showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text,
						mTrackInfoShoutcast);
				// Scroll restoration runs only when a description is shown, and is posted so it
				// happens after the current message is handled.
				if (showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text,
						mTrackInfoDescription)) {
					// Restore the scroll position of the dialog.
					ScrollView scrollView = (ScrollView) mInfoDialog.findViewById(R.id.scrollview);
					if (null != scrollView) {
						scrollView.post(new ScrollToEndTask(this, scrollView));
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Chooses the lookup by item kind, and each result comes back through a callback that
			// holds this activity and the item. Live streams get shoutcast metadata. Assets get a
			// MetadataLoader on the asset file. Other URIs get a StreamFetchTask.
			AudioItem mi = mPendingItem;
			if (null != mi) {
				if (mi.getType().isLiveStream()) {
					// A live stream URI equal to mLastBad7Html skips the fetch and posts empty
					// metadata straight away.
					if (isNewHtml(mi.getUri())) {
						mPendingItem = mi; // Restore.
						TrackLoadCallback trackLoadCallback = new TrackLoadCallback(this, mi);
						ShoutcastMetadataTask fetchTask = new ShoutcastMetadataTask(trackLoadCallback);
						mTrackInfoLoader = fetchTask;
						fetchTask.execute(new String[] { mi.getUri() });
					} else {
						postMetadata(mi, TrackMetadata.empty());
					}
				} else {
					mPendingItem = mi; // Restore.
					TrackInfoCallback infoCallback = new TrackInfoCallback(this, mi);
					if (mi.isAsset()) {
						MetadataLoader loader = new MetadataLoader(infoCallback);
						mTrackInfoLoader = loader;
						try {
							String name = mi.getUri();
							String parentFolder = mPlaylist.getFolder();
							// The asset path joins the playlist folder and the item name when the
							// folder is non-empty; folder "audio" and name "a.mp3" give
							// "audio/a.mp3".
							String path = null != parentFolder && !"".equals(parentFolder) ? parentFolder + "/"
									+ name : name;
							loader.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// An asset that cannot be opened clears the lookup state and posts
							// ShowTrackInfoTask for the item instead.
							e.printStackTrace();
							mTrackInfoLoader = null;
							mPendingItem = null;
							if (null != mHandler) {
								mHandler.post(new ShowTrackInfoTask(this, mi));
							}
						}
					} else {
						StreamFetchTask streamFetchTask = new StreamFetchTask(infoCallback);
						mTrackInfoLoader = streamFetchTask;
						streamFetchTask.execute(new String[] { mi.getUri() });
					}
				}
			} else if (null != mHandler) {
				// With no pending item, TrackInfoFailedTask is posted.
				mHandler.post(new TrackInfoFailedTask(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, it checks the submenu entries that match the stored play order
		// and repeat mode.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (null != shuffleItem) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (null != subMenu) {
				MenuItem checked = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (null != checked) {
					checked.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (null != repeatItem) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (null != subMenu) {
				RepeatMode mode = getRepeatMode();
				int checkedId;
				switch (mode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checked = subMenu.findItem(checkedId);
				if (null != checked) {
					checked.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart. An EXPANDED status triggers a new
		// expansion and a SAVED one a reload within the one-day age; any other status changes
		// nothing.
		if (mExpandPlaylist) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio130842_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_MS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is held here and applied in onResume.
		mListState = state.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's current scroll.
		if (null != mListState) {
			getListView().onRestoreInstanceState(mListState);
			mListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being kept across a configuration change; onPause clears the
		// mark.
		mNonConfigurationInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The list state is kept in mListState as well as in the bundle.
		mListState = getListView().onSaveInstanceState();
		state.putParcelable(LIST_STATE, mListState);
		if (null != mPendingItem) {
			state.putParcelable(CURRENT_TRACK_INFO, mPendingItem);
		}
		state.putString(LAST_BAD7_HTML, mLastBad7Html);
		state.putBoolean(SHOWING_TRACK_INFO, mShowingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise the offset
		// is not written at all.
		if (mShowingTrackInfo && null != mInfoDialog) {
			View scrollView = mInfoDialog.findViewById(R.id.scrollview);
			if (null != scrollView) {
				mInfoScrollY = scrollView.getScrollY();
				state.putInt(TRACK_INFO_SCROLL_Y, mInfoScrollY);
			}
		}
		state.putString(TRACK_INFO_TITLE, mTrackInfoTitle);
		state.putString(TRACK_INFO_ALBUM, mTrackInfoAlbum);
		state.putString(TRACK_INFO_ARTIST, mTrackInfoArtist);
		state.putString(TRACK_INFO_YEAR, mTrackInfoYear);
		state.putString(TRACK_INFO_SHOUTCAST, mTrackInfoShoutcast);
		state.putString(TRACK_INFO_DESCRIPTION, mTrackInfoDescription);
		state.putBoolean(START_PROGRESS, mNeedProgress);
		state.putBoolean(SHOW_REFRESH, mShowRefresh);
		state.putBoolean(PLAYLIST_EXPANDABLE, mExpandPlaylist);
		state.putString(STATUS_TEXT, mStatusText);
	}

	/**
	 * Method that is called when the activity is started.
	 * 
	 * @see com.actionbarsherlock.app.SherlockListActivity#onStart()
	 */
	@Override
	protected void onStart() {
		// Registrations here are undone in onStop, so each start/stop pair leaves at most one
		// binding and one registration of each receiver.
		super.onStart();
		ActivityTracker.onStart(this);
		ActivityHelper.updateActionBar(getSupportActionBar(), mTheme);
		// See what type of player the user wants.
		mPlayerType = PodcastPreferences.getPlaybackType(this);
		// Bind to the service if we are not bound.
		if (!mIsBound && !mDidBind) {
			mDidBind = true;
			Intent i = new Intent("com.zalmenix.ilissa.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.zalmenix.ilissa.extra.PLAYER_TYPE", 0);
			bindService(i, mConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent("com.zalmenix.ilissa.AudioCache.action.START", null, this, AudioCacheService.class),
					mCacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Monitor state changes from the service if we are not already.
		if (null == mAudioReceiver) {
			IntentFilter filter = new IntentFilter("com.zalmenix.ilissa.broadcast.STATE_CHANGED");
			filter.addAction("com.zalmenix.ilissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.zalmenix.ilissa.broadcast.POSITION_CHANGED");
			filter.addAction("com.zalmenix.ilissa.broadcast.TRACK_CHANGED");
			filter.addAction("com.zalmenix.ilissa.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mAudioReceiver = new Audio130842$AudioServiceReceiver(this);
			if (null != mAudioReceiver) {
				registerReceiver(mAudioReceiver, filter);
			}
		}
		// Receive notifications from the ringtone service.
		if (null == mRingtoneReceiver) {
			IntentFilter filter = new IntentFilter("com.zalmenix.ilissa.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.zalmenix.ilissa.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mRingtoneReceiver = new Audio130842$SetRingtoneReceiver(this);
			if (null != mRingtoneReceiver) {
				registerReceiver(mRingtoneReceiver, filter);
			}
		}
		// Monitor the playlist manager.
		if (null == mPlaylistReceiver) {
			IntentFilter filter = new IntentFilter(
					"com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistReceiver = new Audio130842$PlaylistManagerReceiver(this);
			if (null != mPlaylistReceiver) {
				registerReceiver(mPlaylistReceiver, filter);
			}
		}
		// Sync up the progressbar with the current state of the
		// AudioService.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (mExpandPlaylist && !Audio130842_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (null != mCacheStateTask) {
			mCacheStateTask.cancel(true);
			mCacheStateTask = null;
		}
		// A bind still waiting for its connection is released too.
		if (mIsBound || mDidBind) {
			// Both connections are released together, since they were bound together.
			unbindService(mConnection);
			unbindService(mCacheConnection);
			mIsBound = false;
			mDidBind = false;
		}
		if (null != mAudioReceiver) {
			unregisterReceiver(mAudioReceiver);
			mAudioReceiver = null;
		}
		if (null != mRingtoneReceiver) {
			unregisterReceiver(mRingtoneReceiver);
			mRingtoneReceiver = null;
		}
		if (null != mPlaylistReceiver) {
			unregisterReceiver(mPlaylistReceiver);
			mPlaylistReceiver = null;
		}
		// The cached views are dropped so updateSeekBar and setTrackTitle look them up again, and
		// hideProgress clears any pending indicator.
		mTitleView = null;
		mProgressBar = null;
		hideProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
