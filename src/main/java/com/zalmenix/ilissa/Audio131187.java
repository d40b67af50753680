/*
 * Shows a list of audio tracks and drives playback through a bound AudioService, with
 * AudioCacheService downloading and deleting track files. onCreate obtains the playlist either
 * straight from resource arrays or, when the tracks are expandable, by asking
 * Audio131187_PlaylistManager to load or expand it; PlaylistManagerReceiver then adopts the result
 * from the manager's broadcasts. onStart binds both services and registers three receivers, and
 * onStop undoes both, so the two calls come in pairs. Shuffle and repeat modes live in shared
 * preferences and are copied into both the activity's and the service's playlists, and
 * isPlayingPlaylist, which compares the two, gates most playback updates. Track info dialogs start
 * background metadata tasks and keep their text in fields saved across recreation.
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
import android.content.res.Resources;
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

public class Audio131187 extends SherlockListActivity
		implements View.OnClickListener {
	
	private static boolean debugEnabled = true;
	
	/**
	 * Decides in onCreate whether the action bar shows home-as-up, given the "classic" argument.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	// SharedPreferences name
	private static final String PREFS_NAME = "com.zalmenix.ilissa.AudioActivity";
	// Media player state SharedPreferences keys
	private static final String PLAYER_STATE = "playerState";
	/**
	 * PLAYER_STATE and CURRENT_TRACK are written by saveListPosition into the activity's own
	 * preferences (getPreferences), not into the PREFS_NAME file that holds the play modes.
	 */
	private static final String CURRENT_TRACK = "currentTrack";
	// List state SharedPreferences keys
	private static final String LIST_INDEX = "listIndex";
	/**
	 * Scroll position written by saveListPosition and restored by updateList: the first visible
	 * row and its top offset in pixels.
	 */
	private static final String LIST_TOP = "listTop";
	// Dialog identifiers
    static final int ABOUT_DIALOG_ID = 0;
    /**
     * Managed dialog ids for showDialog; onCreateDialog builds each dialog once and
     * onPrepareDialog refreshes it before every showing.
     */
    static final int TRACK_INFO_DIALOG_ID = 2;
    static final int GETTING_INFO_DIALOG_ID = 3;
    // Context menu groups
    private static final int CONTEXT_MENU_RINGTONE_GROUP = 1;
    /**
     * The group id picks the action in onContextItemSelected, while the item id carries the
     * clicked row position; onCreateContextMenu adds items for the track info, ringtone,
     * notification, alarm and share groups.
     */
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND_GROUP = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND_GROUP = 3;
    private static final int CONTEXT_MENU_SHARE_GROUP = 4;
    private static final int CONTEXT_MENU_TRACK_INFO_GROUP = 6;
    private static final int CONTEXT_MENU_CACHE_AND_PLAY_GROUP = 11;
    private static final int CONTEXT_MENU_CACHE_FILE_GROUP = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP = 13;
    private static final int CONTEXT_MENU_PLAY_GROUP = 14;
    private static final int CONTEXT_MENU_START_GROUP = 15;
    private static final int CONTEXT_MENU_PAUSE_GROUP = 16;
    private static final int CONTEXT_MENU_STOP_GROUP = 17;
    private static final int CONTEXT_MENU_RESTART_GROUP = 18;
    private static final int CONTEXT_MENU_UNCACHE_FILE_GROUP = 19;
    /**
     * Order value given to every context menu item.
     */
    private static final int MENU_ORDER_NA = 0;
	// SavedInstanceState Bundle keys
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	/**
	 * Keys written by onSaveInstanceState and read back in onCreate, except LIST_STATE, which
	 * onRestoreInstanceState reads.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	private static final String LIST_STATE = "listState";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String START_PROGRESS_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	// When bound we have a reference to our service
    AudioService audioService;
    /**
     * Null until the cache service connects; each use checks for null, and the cache and delete
     * menu actions fall back to starting the service with an intent.
     */
    AudioCacheService audioCacheService;
    /**
     * Cleared in onStop after unbinding.
     */
    boolean cacheServiceBound;
	// These fields deal with managing the playlist and streaming mode
    private static final String PLAYLIST_URI = "Audio131187/playlist_590367_607999_131187";
    /**
     * File the manager loads from, saves to and writes after expanding.
     */
    private static final String PLAYLIST_FILENAME = "Audio131187_playlist.json";
    /**
     * Keys in the PREFS_NAME preferences that hold the enum names of the shuffle and repeat modes.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";  
    /**
     * Null until built in onCreate or adopted from the manager by PlaylistManagerReceiver; most
     * methods check it before use.
     */
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackType streamMode = PlaybackType.STREAM;
    /**
     * Selects the manager-driven load and expand path in onCreate, the save in onStop and the
     * reload in onRestart; it is kept across recreation in the saved state.
     */
    private boolean playlistIsExpandable;
    PlaylistRefreshTask playlistRefreshTask;
    // These widgets and ImageViews may need to be updated pretty frequently
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
    // External event receivers and call backs
    private Audio131187$AudioServiceReceiver audioServiceReceiver;
    private Audio131187$SetRingtoneReceiver setRingtoneReceiver;
    private Audio131187$PlaylistManagerReceiver playlistManagerReceiver;
    // Theme components
	private View trackInfoView;
	/**
	 * -1 means not yet resolved; onCreate fetches the theme then.
	 */
	int themeIndex = -1;
	// For displaying screen messages
	private Toast toast = null;
	// Service binding stuff
    boolean serviceBound = false;
    /**
     * Stops onStart and playTrack from binding a second time while a connection is pending; only
     * onStop resets it.
     */
    private boolean serviceBindRequested = false;
	// Populate context menu with settings available only when available
    private boolean canSetRingtone = true;
    private boolean canSetNotificationSound = true;
    private boolean canSetAlarmSound = true;
    private boolean canShare = true;
    // Fields to hold info about currently displayed track info and track information task
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheStateRefreshTask trackInfoTask;
    /**
     * Saved and restored with the instance; onPrepareDialog fills the track info view only while
     * it is true.
     */
    boolean showingTrackInfo;
    /**
     * Item whose track info is being fetched; showTrackInfo clears it, it is saved as a
     * Parcelable, and when restored it makes onCreate load the playlist with a zero maximum age.
     */
    AudioItem pendingItem;
    /**
     * Background metadata task started by onPrepareDialog; onDestroy cancels it with interruption.
     */
    TrackInfoLoader metadataTask;
    /**
     * Compared with a live stream's URI by differsFromLastHtml; volatile, so a write on any thread
     * is seen by the UI thread.
     */
    volatile String lastHtml;
    // Whether the action bar offers the share action
    private boolean showShuffleMenu = true;
	boolean showTimeNext = false;
	private int displayRotation = -1;
	/**
	 * Added to list row positions to get playlist indices and subtracted for the reverse; nothing
	 * in this class assigns it, so it stays 0.
	 */
	private int listOffset;
	
	// Menu item for ActionProvider
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress request made before the options menu existed, so onCreateOptionsMenu can
	 * start it.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	private boolean retainingInstance;
	
	// UI handler for certain operations
	private final Handler uiHandler = new Handler();

	/**
	 * These helpers are built with this activity so their callbacks can reach its fields;
	 * timeBlinker flashes the current time while paused.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection3(this);
	IndicatorHelper timeBlinker = new IndicatorHelper(new SpinnerCallback(this));
	/**
	 * refreshPlaybackUi posts it on the seek bar with a one-second delay while the service is
	 * playing.
	 */
	Runnable progressUpdater = new PlayerProgressUpdater(this);
		
	/**
	 * Builds share text for an item: a non-empty title gets a parenthesised, comma-separated list
	 * of whichever of album, year and artist are non-empty, in that order. Link items then get
	 * their URI appended after a space. For example, title T with an empty album, year 1999 and
	 * artist A gives "T (1999, A)". A null item gives an empty name, and the result is always
	 * wrapped in the listening_to string.
	 */
	private String describeTrack(final AudioItem item) {
    	
    	StringBuilder sb = new StringBuilder();

    	String name = "";
    	
    	if (item != null) {
    		name = item.getTitle();
    		if (name != null && name.length() > 0) {
    			String sourceName = item.getAlbum();
    			String elapsedTime = item.getYear();
    			String size = item.getArtist();
    			boolean hasSourceName = sourceName != null && sourceName.length() > 0;
    			boolean hasElapsedTime = elapsedTime != null && elapsedTime.length() > 0;
    			boolean hasSize = size != null && size.length() > 0;
    			if (hasSourceName || hasElapsedTime || hasSize) {
    				sb.append(name);
    				sb.append(" (");
    				if (hasSourceName) {
    					sb.append(sourceName);
    					if (hasElapsedTime){
    						sb.append(", ");
    						sb.append(elapsedTime);
    					}
    					if (hasSize){
    						sb.append(", ");
    						sb.append(size);
    					}
    				} else if (hasElapsedTime) {
    					sb.append(elapsedTime);
    					if (hasSize){
    						sb.append(", ");
    						sb.append(size);
    					}
    				} else if (hasSize) {
    					sb.append(size);
    				}
    				sb.append(")");
    				name = sb.toString();
    			}
    			if (item.isLink()) {
    				sb = new StringBuilder(name);
    				if (name.length() > 0) {
    					sb.append(" ");
    				}
    				name = item.getUri();
    				sb.append(name);
    				name = sb.toString();
    			}
    		} else {
    			// Without a title, the URI stands in for the name, or an empty string when the URI
    			// is null or empty.
    			if ((name = item.getUri()) != null && name.length() > 0) {
    				name = item.getUri();
    			} else {
    				name = "";
    			}
    		}
    	}
    	
        return getString(R.string.listening_to, name);
    }
    
	/**
	 * Checks, in order, that external storage is mounted, that the position yields an item, that
	 * the item is not a live stream, and, for ringtones, that the device has telephony. The first
	 * failure shows a long toast; if all pass, SetRingtoneService starts with the item, the
	 * playlist folder and the type. ringtoneType must be one of the three RingtoneManager types,
	 * since getRingtoneTypeName throws for anything else.
	 */
	private void startSetRingtone(int position, int ringtoneType) {
		
		boolean externalStorageAvailable = false;
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			externalStorageAvailable = true;
		}

		if (! externalStorageAvailable) {
			Toast.makeText(
					this, 
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null) {
			AudioItem item = null;
			// An out-of-range position leaves item null, which reports could_not_get_selected_item
			// instead of throwing.
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
			if (item != null) {
				if (item.getType().isLiveStream()) {
					Toast.makeText(
						this, 
						getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
				} else {
					// Only TYPE_RINGTONE needs a phone radio; notification and alarm sounds are
					// set on any device.
					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// Start service
						Intent intent 
						= new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.zalmenix.ilissa.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.zalmenix.ilissa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.zalmenix.ilissa.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						// Its RINGTONE_SET and ERROR actions are the ones SetRingtoneReceiver is
						// registered for in onStart.
						startService(intent);
					}
				}
			} else {
				Toast.makeText(
						this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load PLAYLIST_FILENAME with maxAge in milliseconds;
	 * PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts and expands the
	 * playlist on the latter.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.zalmenix.ilissa.Audio131187.PlaylistManager.action.LOAD", null,
	            this, Audio131187_PlaylistManager.class);
	    intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
	    intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps in the current playlist, then
	 * restores the scroll position saved by saveListPosition; a null list view makes it do
	 * nothing.
	 */
	void updateList(ListView list) {
    	if (list != null) {
		    if (getListAdapter() == null) {
		    	setListAdapter(
		    			new PlaylistAdapter(
		    	    			this, 
		    	    			playlist, 
		    	    			R.layout.audio_list_row_audio131187));
		    } else {
		    	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		    	if (adapter != null) {
		    		adapter.setPlaylist(playlist);
		    	}
		    }
		    // Missing keys restore to the top of the list.
		    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt(LIST_INDEX, 0);
				int listTop = preferences.getInt(LIST_TOP, 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(listIndex, listTop);				
			}
	    	// A pending selection starts track 0 only when the service is idle, or stopped on
	    	// another list, so playback already running is never replaced; the flag is cleared
	    	// once this check runs.
	    	if (selectionPending && playlist != null && audioService != null) {
				boolean playerIsPlayingOurList = 
					playlist.matches(audioService.getPlaylist());
	    		if (audioService.isIdle()
	    				|| (audioService.isStopped()
	    						&& !playerIsPlayingOurList)) {
	    			playTrack(0);
	    		}
	    		selectionPending = false;
	    	}
    	}
	}
	
	// Set when the first track should be played once the list is shown
	boolean selectionPending;

	/**
	 * Clears the running task and pending item, then posts a TrackInfoPoster to the UI handler, so
	 * the dialog is updated on the main thread after the current callback returns.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		metadataTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackInfoPoster(this, item, metadata));
		}
	}

	// Fills the track info fields from an item and its stream metadata
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// metadata is compared by reference with TrackMetadata.empty(), the value onPrepareDialog
		// passes when a stream's URI equals lastHtml. With metadata, the title becomes the item
		// title, two line separators and the song title; a status of 0 reads offline and any other
		// value reads online.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(),
							metadata.getUniqueListeners()))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are emptied for every item, so onPrepareDialog hides those
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service maps that URI to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// Hands a newly loaded playlist to the service, carrying over the playing position
	void syncServicePlaylist(Playlist newList) {
		// If the service holds a list that is neither the activity's current playlist object nor a
		// match for newList, the method returns without touching the service, so the other list
		// keeps playing. For a matching list, the old index is kept when the old list's item there
		// is the service's current track; otherwise newList is searched for that item, then for
		// its URI. For example, if the old list is at index 3 but the service plays a track found
		// at index 5 of newList, newList's index becomes 5.
		if (audioService != null && newList != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.sync();
				if (!current.isSameObject(playlist)) {
					if (!current.matches(newList)) {
						return;
					}
					int playingIndex = current.getCurrentIndex();
					if (playingIndex == -1 || !AudioItem.sameTrack(current.getItem(playingIndex),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							playingIndex = newList.indexOf(item);
							if (playingIndex == -1) {
								playingIndex = newList.indexOfUri(item.getUri());
							}
						} else {
							playingIndex = -1;
						}
					}
					if (newList.isValidIndex(playingIndex)) {
						newList.setCurrentIndex(playingIndex);
					}
				}
				newList.setPlayerState(audioService.getState());
			}
			// With no list in the service, newList is handed over as is, carrying no index or
			// state across.
			audioService.setPlaylist(newList);
			audioService.update();
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon; nothing happens when the indicator is
	 * missing from the layout.
	 */
	void updateShuffleIcon(PlayOrder order) {
		
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
        	Resources res = getResources();
        	switch (order) {
        	case SEQUENTIAL:
            	shuffleIcon.setImageDrawable(
            			res.getDrawable(
            					R.drawable.ic_indicator_shuffle_off));
        		break;
        	case SHUFFLE:
            	shuffleIcon.setImageDrawable(
            			res.getDrawable(
            					R.drawable.ic_indicator_shuffle_on));
        		break;
        	default:
            	shuffleIcon.setImageDrawable(
            			res.getDrawable(
            					R.drawable.ic_indicator_shuffle_off));
        		break;
        	}
		}
	}
	
	/**
	 * Applies the order to the activity's list, reshuffling it for SHUFFLE, then to the service's
	 * list. It stores the order name under PLAYLIST_MODE for getShuffleMode and shows toastText
	 * when it is non-empty.
	 */
	private void setShuffleMode(PlayOrder order, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			// The second shuffle is skipped when hasSameOrder reports the service's list already
			// in the activity list's new order; with no activity list, the service's list is
			// always shuffled.
			if (order == PlayOrder.SHUFFLE &&
				(playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
        updateShuffleIcon(order);
		SharedPreferences settings 
		= getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, order.name());
				// commit writes synchronously, so the next getShuffleMode reads the new name.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
	 */
	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
        	Resources res = getResources();
        	switch (repeatMode) {
        	case OFF:
        		repeatIcon.setImageDrawable(
            			res.getDrawable(
            					R.drawable.ic_indicator_repeat_off));
        		break;
        	case ONE_TRACK:
        		repeatIcon.setImageDrawable(
            			res.getDrawable(
            					R.drawable.ic_indicator_repeat_one));
       			break;
        	case ALL_TRACKS:
        		repeatIcon.setImageDrawable(
            			res.getDrawable(
            					R.drawable.ic_indicator_repeat_all));
       			break;
        	default:
        		repeatIcon.setImageDrawable(
            			res.getDrawable(
            					R.drawable.ic_indicator_repeat_off));
       			break;	
        	}
		}
	}
	
	/**
	 * Sets the mode on the service and the activity's list, updates the icon, and stores the name
	 * under REPEAT_MODE for getRepeatMode; the toast is skipped for the null text the options menu
	 * passes.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
        updateRepeatIcon(repeatMode);
        SharedPreferences settings 
		= getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor 
			= settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * When both buttons are found, exactly one is visible: pause only when isPlaying is true and
	 * the service holds this activity's playlist, so playback of another list still shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = false;
		showPause = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Null input gives false; otherwise the result is true unless the string equals lastHtml, so
	 * while lastHtml is null any non-null URI counts as different.
	 */
	boolean differsFromLastHtml(String html) {
		
		boolean result = false;
		
		if (html != null) {
			result = !html.equals(lastHtml);
		}
		
		return result;
	}
	
	/**
	 * trackIndex indexes both the playlist and the adapter, so the two must list items in the same
	 * order. The service gets this list, is told not to switch lists, and is started with its play
	 * action and TRACK_INDEX.
	 */
	void playTrack(int trackIndex) {
		// Set up audio service with playlist
		if (playlist != null) {
		    playlist.setCurrentIndex(trackIndex);
		}
		
		AudioItem item 
		= (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.update();
                audioService.setAllowPlaylistSwitch(false);
				// Start service
				Intent intent 
				= new Intent(audioService.getPlayAction(), null, 
						this, audioService.getClass());
				intent.putExtra("com.zalmenix.ilissa.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Dropping the title view makes refreshPlaybackUi set the title from the service,
				// as it does so only while this reference is null.
				trackTitleView = null;
				// The start intent doubles as the bind intent while unbound; once bound, the UI
				// refreshes right away.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	// Display screen message for brief period
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				// Show message 
				toast.show();
			}
		}
	}
	
	/**
	 * Looks the view up on first use and skips the text when the layout lacks it.
	 */
	private void setTotalTime(String value) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(value);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
			
		String rType = null;
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE: 
			rType = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION: 
			rType = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM: 
			rType = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException(
					"Invalid type: " + ringtoneType);
		}

		return rType;
	}

	// Called internally or through a runnable
	final void setCurrentTime(String value) {
		// Looked up again whenever the reference is null; a missing view makes this a no-op.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(value);
		}
	}

	/**
	 * Builds a playlist with path, modes and owner but no tracks, and publishes it as the
	 * manager's current playlist. It then asks the manager to fill it from the four resource
	 * arrays and save it to PLAYLIST_FILENAME. The refresh progress runs until
	 * PlaylistManagerReceiver gets EXPANDED or an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		
	    Intent intent = new Intent(
    		"com.zalmenix.ilissa.Audio131187.PlaylistManager.action.EXPAND", null,
	        getApplicationContext(), Audio131187_PlaylistManager.class);
	    
	    PlaylistBuilder builder 
	    = new PlaylistBuilder(this)
	    .setPath(PLAYLIST_URI)
	    .setExpandMode(ExpandMode.AUTOMATIC)
	    .setPlayOrder(getShuffleMode())
	    .setRepeatMode(getRepeatMode())
	    .setOwner(getClass().getName());

	    Playlist temp = builder.build();
	    
	    if (temp != null) {
	    	// The manager reads its working list from this static slot, so the slot is set before
	    	// the request is sent.
	    	Audio131187_PlaylistManager.setCurrentPlaylist(temp);
		    intent.putExtra(
		    		"com.zalmenix.ilissa.PlaylistManager.extra.FILES_RES_ID",
		    		R.array.Audio131187_track_files);
		    intent.putExtra(
	    		"com.zalmenix.ilissa.PlaylistManager.extra.TITLES_RES_ID",
	    		R.array.Audio131187_track_titles);
		    intent.putExtra(
    			"com.zalmenix.ilissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
    			R.array.Audio131187_track_descriptions);
		    intent.putExtra(
    			"com.zalmenix.ilissa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
    			R.array.Audio131187_track_types);
		    intent.putExtra(
    			"com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		    intent.putExtra(
    			"com.zalmenix.ilissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		    startService(intent);
			
			showRefreshProgress();
	    	
	    } else {
	    	
			// When the builder returns null, no request is sent and the list view is refreshed
			// with the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			
			updateList(getListView());

	    }
	    
	}

	String statusText;
	/**
	 * statusText keeps the last title even when the view is absent; it goes into the saved state
	 * and is compared with no_track by the receivers.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = 
			(TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The stored name, defaulting to OFF, must be a RepeatMode constant, since valueOf throws
	 * otherwise. Because valueOf never returns null, the fallbacks to the playlist, the service
	 * and OFF apply only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings 
		= getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			repeatMode =
			RepeatMode.valueOf(
					settings.getString(
							REPEAT_MODE, 
							RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the stored default and the last fallback.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playMode = null;
		SharedPreferences settings 
		= getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			playMode =
			PlayOrder.valueOf(
					settings.getString(
							PLAYLIST_MODE, 
							PlayOrder.SEQUENTIAL.name()));
		}
		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					playMode = audioService.getPlayOrder();
				} else {
					playMode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return playMode;
	}

	/**
	 * Stores the first visible row and the pixel top of its view, or 0 when no child is laid out:
	 * row 12 scrolled 30 pixels up is stored as 12 and -30 for updateList. When a playlist exists,
	 * its player state name and current index are stored too.
	 */
	private void saveListPosition() {
		
		int listIndex 
		= getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = view == null ? 0 : view.getTop();
		SharedPreferences offsets = getPreferences(MODE_PRIVATE);
		if (offsets != null) {
			SharedPreferences.Editor editor = offsets.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, listIndex);
				editor.putInt(LIST_TOP, listTop);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, 
							playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, 
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when the service is bound, the activity has a playlist and that playlist matches
	 * the service's; otherwise the receivers ignore broadcasts and the seek bar stays disabled.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;
		if (audioService != null) {
			if (playlist != null) {
				Playlist current = 
					audioService.getPlaylist();
				if (playlist.matches(current)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Telephony is assumed when no TelephonyManager is returned; otherwise it is present unless
	 * the phone type is PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * With a prepared service, the text comes from its now-playing text, skipped when empty or
	 * equal to no_track, followed by the URI of a link item. Otherwise the activity list's current
	 * item is described. If no text results, the app title fills listening_to, and the text goes
	 * into a text/plain ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
                   
		Intent intent = null;
		String message = "";

		if (audioService != null && audioService.isPrepared()) {
			String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
    			message = getString(R.string.listening_to, name);
			}
        	AudioItem item = audioService.getCurrentItem();
        	if (item != null && item.isLink()) {
        		if (message.length() > 0) {
        			message += " ";
               	}
               	message += item.getUri();
        	}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				message = describeTrack(playlist.getCurrentItem()); 
			}
		}
    	if (message.length() == 0) {
    		message = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
    	}
    	// Create the send intent 
    	intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		
		return intent;
	}

	/**
	 * Shows the indeterminate progress view on the refresh item; if the options menu does not
	 * exist yet, it sets startProgressWhenReady so onCreateOptionsMenu starts the progress.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// Flag that we need to start progress 
			// as soon as action becomes available
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also cancels a deferred start, so a progress request made before the menu existed is
	 * dropped.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks the seek bar up on every call and enables it only while the service holds this
	 * activity's playlist; for another list the other widgets are left as they are.
	 */
	final void refreshPlaybackUi() {
		
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {  
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {  
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when no title view is held, as
					// after playTrack or onStop dropped it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position or duration of -1 is shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(
								TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();  
					if (duration != -1) {
						setTotalTime(
							TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// While playing, the progress updater is posted on the seek bar with a
					// one-second delay.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(
							progressUpdater, 
							1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// Every refresh attaches a new SeekListener2, replacing the previous listener.
				seekBar.setOnSeekBarChangeListener(
					new SeekListener2(this));
								
				updatePlayPauseButtons(audioService.isPlaying());
				
			} else {
				seekBar.setEnabled(false);
			}	
		}
	}

	/**
	 * Hands the current playlist to the manager through its static slot and requests a SAVE to
	 * PLAYLIST_FILENAME; with no playlist, the slot is set to null.
	 */
	final void savePlaylist() {
	    Intent intent = new Intent(
	    		"com.zalmenix.ilissa.Audio131187.PlaylistManager.action.SAVE", null,
		        this, Audio131187_PlaylistManager.class);
	    
	    intent.putExtra(
    		"com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		
		Audio131187_PlaylistManager.setCurrentPlaylist(
				playlist);

	    startService(intent);
	}
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
    	// ActivityTracker is told before the activity finishes.
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }
   
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
        	int id = v.getId();  
        	// Play pushes the list to the service and starts its play action at the list's current
        	// index, or 0 when there is no list.
        	if (id == R.id.play) {
        		if (audioService != null) {
        			// Set up audio service with playlist
        			audioService.setPlaylist(playlist);
        			audioService.update();
        			// Start service
        			Intent intent 
        			= new Intent(
        					audioService.getPlayAction(), 
        							null, 
        							this, audioService.getClass());
        			intent.putExtra(
        					"com.zalmenix.ilissa.extra.TRACK_INDEX", 
        					playlist != null ? 
       								playlist.getCurrentIndex(): 0);
        			intent.putExtra("com.zalmenix.ilissa.extra.PLAYER_TYPE", 0);
        			startService(intent);
        		}
        	} else if (id == R.id.pause) {
        		if (audioService != null) {
           			Intent intent = 
           				new Intent(audioService.getPauseAction(), 
           						null, 
           						this, audioService.getClass());
           			startService(intent);
       			}
        	} else if (id == R.id.stop) {
        		if (audioService != null) {
           			Intent intent 
           			= new Intent(audioService.getStopAction(), null, 
           					this,  audioService.getClass());
           			startService(intent);
      			}
        	} else if (id == R.id.prev) {
        		// When the service is not on this list, previous and next only move the activity
        		// list's current index and redraw the rows, without starting playback.
        		if (isPlayingPlaylist()) {
        			Intent intent = new Intent(audioService.getPreviousAction(), null, this, 
       					audioService.getClass());
        			startService(intent);
        		} else {
        			if (playlist != null) {
        				playlist.previous();
        				BaseAdapter adapter = (BaseAdapter) getListAdapter();
        				if (adapter != null) {
        					adapter.notifyDataSetChanged();
        				}
        			} else {
        				Toast.makeText(this, 
        						R.string.error_no_playlist, 
        						Toast.LENGTH_LONG).show();
        			}
        		}
        	} else if (id == R.id.next) {
        		if (isPlayingPlaylist()) {
        			Intent intent = new Intent(audioService.getNextAction(), null, this,
       					audioService.getClass());
           			startService(intent);
        		} else {
        			if (playlist != null) {
        				playlist.next(AdvanceReason.MANUAL);
        				BaseAdapter adapter = (BaseAdapter) getListAdapter();
        				if (adapter != null) {
        					adapter.notifyDataSetChanged();
        				}
        			} else {
        				Toast.makeText(this, 
        						R.string.error_no_playlist, 
        						Toast.LENGTH_LONG).show();
        			}
        		}
        	} else if (id == R.id.indicator_shuffle_box) {
        		// The shuffle box toggles between the two orders; the repeat box cycles OFF,
        		// ONE_TRACK, ALL_TRACKS and back to OFF; each change shows a toast.
        		if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                	setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        		} else {
                	setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        		}
        	} else if (id == R.id.indicator_repeat_box) {
        		RepeatMode repeatMode = getRepeatMode();
        		switch (repeatMode) {
        		case OFF:
        	    	setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
        			break;
            	case ONE_TRACK:
                	setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
            	case ALL_TRACKS:
                	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            		break;
        		default:
        			break;
        		}

        	}
    	}
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean done = false;
    	int id = item.getItemId();
    	if (id != -1) {
    		// By default use the ListView index offset to get track index
    		int lvpos = id + listOffset;
    		int groupId = item.getGroupId();
    		switch(groupId) {
    		case CONTEXT_MENU_RINGTONE_GROUP:
    			// Set ringtone
    			if (canSetRingtone) {
    				startSetRingtone(lvpos, RingtoneManager.TYPE_RINGTONE);
    			}
    			done = true;
    			break;
           	case CONTEXT_MENU_NOTIFICATION_SOUND_GROUP:
    			// Set notification sound
           		if (canSetNotificationSound) {
           			startSetRingtone(lvpos, RingtoneManager.TYPE_NOTIFICATION);
           		}
           		done = true;
           		break;
    		case CONTEXT_MENU_ALARM_SOUND_GROUP:
    			// Set alarm sound
          		if (canSetAlarmSound) {
        			startSetRingtone(lvpos, RingtoneManager.TYPE_ALARM);
        		}
        		done = true;
        		break;         		
    		// Sharing from the menu describes the chosen row, not the playing track as
    		// createShareIntent does.
    		case CONTEXT_MENU_SHARE_GROUP:
    			if (canShare) {
    				Intent intent = null;
    				if (playlist != null) {
    					AudioItem todo = playlist.getItem(lvpos);
    					if (todo != null) {
    		    			String message 
    		    				= describeTrack(todo);
    		    	    	if (message.length() == 0) {
    		    	    		message = getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeIndex));
    		    	    	}
    		    			// Create the send intent 
    		    			intent = new Intent(Intent.ACTION_SEND);  
    		    			intent.setType("text/plain");
    		    			intent.putExtra(Intent.EXTRA_TEXT, message);
    					} else {
    						Toast.makeText(this, 
        						R.string.error_could_not_get_selected_item, 
        						Toast.LENGTH_LONG).show();
    					}
    				} else {
    					Toast.makeText(this, 
    						R.string.error_no_playlist, 
    						Toast.LENGTH_LONG).show();
    				}
      		    	if (intent != null) {
      		    		startActivity(intent);
      		    	}
        		}
           		done = true;
        		break;
    		// Track info only records the item and shows the progress dialog; onPrepareDialog then
    		// starts the fetch.
    		case CONTEXT_MENU_TRACK_INFO_GROUP:
       			if (playlist != null) {
       				AudioItem todo = playlist.getItem(lvpos);
       				if (todo != null) {
       					todo.getType().isLiveStream();
       					pendingItem = todo;
       			       	showDialog(GETTING_INFO_DIALOG_ID);
       				}
				}
        		done = true;
        	    break;
        	// Only cacheable, non-live items are downloaded: a bound cache service is called
        	// directly; otherwise a DOWNLOAD intent with AUTOPLAY true starts it. The next group
        	// does the same with AUTOPLAY false.
        	case CONTEXT_MENU_CACHE_AND_PLAY_GROUP:
        		if (playlist != null) {
       				AudioItem todo = playlist.getItem(lvpos);        				
       				if (todo != null) {
       					if (todo.isCacheable()) {
       			    		if (!todo.getType().isLiveStream()) {
       			    			if (audioCacheService != null) {
       			    				audioCacheService.downloadFile(todo.getUri(), false, true);
       			    			} else {
       			    		    	// Start service in our process
       			    		        Intent intent = new Intent(
       			    		        		"com.zalmenix.ilissa.AudioCache.action.DOWNLOAD", null,
       			    		        		getApplicationContext(), AudioCacheService.class);
       			    		        intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", todo.getUri());
       			    		        intent.putExtra("com.zalmenix.ilissa.extra.AUTOPLAY", true);
       			    		        /* Start cache service */
       			    		        startService(intent);
       			    			}
       			    		}
       					}
       				}
        		}
           		done = true;
           		break;
        	case CONTEXT_MENU_CACHE_FILE_GROUP:
        		if (playlist != null) {
       				AudioItem todo = playlist.getItem(lvpos);        				
       				if (todo != null) {
       					if (todo.isCacheable()) {
    			    		if (!todo.getType().isLiveStream()) {  			    		
    			    			if (audioCacheService != null) {
    			    				audioCacheService.downloadFile(todo.getUri(), false, false);
    			    			} else {
   			    		    		// Start service in our process
    			    		        Intent intent = new Intent(
    			    		        		"com.zalmenix.ilissa.AudioCache.action.DOWNLOAD", null,
    			    		        		getApplicationContext(), AudioCacheService.class);
    			    		        intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", todo.getUri());
    			    		        intent.putExtra("com.zalmenix.ilissa.extra.AUTOPLAY", false);
    			    		        /* Start cache service */
    			    		        startService(intent);
    			    			}
    			    		}
       					}
       				}
        		}
           		done = true;
           		break;
    		// Cancelling needs a bound cache service; without one, the selection does nothing.
    		case CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP:
        		if (playlist != null && audioCacheService != null) {
       				AudioItem todo = playlist.getItem(lvpos);  
       				if (todo != null) {
       					audioCacheService.cancelDownload(todo.getUri());
       				}
        		}
           		done = true;
           		break;
        	case CONTEXT_MENU_UNCACHE_FILE_GROUP:
        		if (playlist != null) {
        			AudioItem todo = playlist.getItem(lvpos);        		
        			if (todo != null) { 
        				if (audioCacheService != null) {
        					audioCacheService.deleteFile(todo.getUri());
        				} else {
	        				Intent intent 
	        				= new Intent("com.zalmenix.ilissa.AudioCache.action.DELETE", null,
	        		        		getApplicationContext(), AudioCacheService.class);
	        				intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", todo.getUri());
	        				startService(intent);
        				}
        			}
        		}
           		done = true;
           		break;
        	case CONTEXT_MENU_PLAY_GROUP:
        		playTrack(lvpos);
        	    done = true;
        	    break;
        	case CONTEXT_MENU_START_GROUP:
        		playTrack(lvpos);
        	    done = true;
        	    break;
        	// Pause and stop act only when the service holds this list and the row is its current
        	// track.
        	case CONTEXT_MENU_PAUSE_GROUP:
       			if (audioService != null && playlist != null
       					&& playlist.matches(audioService.getPlaylist())
       					&& playlist.isCurrentIndex(lvpos)) {
   					audioService.update();
   					audioService.setAllowPlaylistSwitch(false);
           			Intent intent 
           			= new Intent(audioService.getPauseAction(), null, 
           					this, audioService.getClass());  
           			startService(intent);
       			}
        	    done = true;
        	    break;
        	case CONTEXT_MENU_STOP_GROUP:
       			if (audioService != null && playlist != null
       					&& playlist.matches(audioService.getPlaylist())
       					&& playlist.isCurrentIndex(lvpos)) {
   					audioService.update();
   					audioService.setAllowPlaylistSwitch(false);
           			Intent intent 
           			= new Intent(audioService.getStopAction(), null, 
           					this, audioService.getClass());
           			startService(intent);
       			}
        	    done = true;
        	    break;
        	// For the row that is the service's current track, restart seeks to the start and
        	// resets the cached progress. For any other row it only resets the cached progress,
        	// which needs the cache service. The rows then redraw at once to show the change.
        	case CONTEXT_MENU_RESTART_GROUP:
       			if (audioService != null && playlist != null) {
       				boolean update = false;
       				if (playlist.matches(audioService.getPlaylist())
       						&& playlist.isCurrentIndex(lvpos)) {
        				audioService.update();
               			audioService.setAllowPlaylistSwitch(false);
       					audioService.seekTo(0);
       	        		if (audioCacheService != null) {
    			    		audioCacheService.setProgress(
    			    				playlist.getTrackUri(lvpos), 0);
       	        		}
       					update = true;
       				} else {
       	        		if (audioCacheService != null) {
    			    		audioCacheService.setProgress(
    			    				playlist.getTrackUri(lvpos), 0);
       	        			update = true;
       	        		}
       				}
       				// Show change in progress indicator immediately
       				if (update) {
       	    		    BaseAdapter adapter = 
       	        		(BaseAdapter) getListAdapter();
       	        		if (adapter != null) {
       	        			adapter.notifyDataSetChanged();
       	        		}       					
       				}
       			}
        	    done = true;
        	    break;
        	default:
        		break;
    		}
    		
    	}
    	
        if (!done) {
        	done = super.onContextItemSelected(item);
        }
        return done;
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
       
	    setContentView(R.layout.audio_list);
	    
	    // Include common button bar UI elements 
	    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
	    if (stub != null) {
		    stub.setLayoutResource(R.layout.music_controls);
		    // NO_ID lets the inflated control bar keep the ids from its own layout, which the
		    // button lookups below use.
		    stub.setInflatedId(View.NO_ID);
		    View inflated = stub.inflate();

		    if (inflated == null) {
		    	stub.setVisibility(View.GONE);
		    } else { // Set the track title color
		    	TextView trackView = (TextView) inflated.findViewById(R.id.track_title);
		    	if (trackView != null) {
			    	try {
						trackView.setTextColor(
							ColorParser.parseColor("#bebebe"));
			    	} catch (IllegalArgumentException ice) {
			    		// Ignore
			    	}
		    	}
		    }
	    }

	    // Play and pause are kept in fields because updatePlayPauseButtons switches their
	    // visibility; the other controls only need this listener.
	    if (playButton == null) {
	    	playButton = (ImageButton) findViewById(R.id.play);
	    }
	    if (playButton != null) {
	    	playButton.setOnClickListener(this);
	    }

	    if (pauseButton == null) {
	    	pauseButton = (ImageButton) findViewById(R.id.pause);
	    }
	    if (pauseButton != null) {
	    	pauseButton.setOnClickListener(this);
	    }

	    ImageButton prevButton 
	    	= (ImageButton) findViewById(R.id.prev);
	    if (prevButton != null) {
	    	prevButton.setOnClickListener(this);
	    }

	    ImageButton nextButton 
		    = (ImageButton) findViewById(R.id.next);
	    if (nextButton != null) {
	    	nextButton.setOnClickListener(this);
	    }
	    View shuffleButton = findViewById(R.id.indicator_shuffle_box);
	    if (shuffleButton != null) {
	    	shuffleButton.setOnClickListener(this);
	    }
	    
	    View repeatButton = findViewById(R.id.indicator_repeat_box);
	    if (repeatButton != null) {
	    	repeatButton.setOnClickListener(this);
	    }
	    if (themeIndex == -1) {
	    	themeIndex = ActivityHelper.getThemeId(this);
	    }
		// Action bar
	    ActionBar ab = getSupportActionBar();
        if (ab != null) {
        	ActivityHelper.setupActionBar(ab, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.applyTheme(this, ab, themeIndex);
        }

		ListView list = getListView();

		registerForContextMenu(list);
	    
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(
					backgroundImage, getResources(),
					R.drawable.audio131187_background_image);
	    }
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean trackInfoPending = false;
		
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);

			lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);

			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A track info request in progress, or a dialog that was showing, makes the playlist
			// load below use a zero maximum age.
			trackInfoPending = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			
			// The saved title is shown right away, before any service broadcast arrives.
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistIsExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE);
		}

		selectionPending = false;
		
    	// When the manager is already loading or expanding, no new request is sent, and only the
    	// expandable flags and progress are set.
    	if (!Audio131187_PlaylistManager.isLoadingOrExpanding(this)) {
	    	playlistIsExpandable = Playlist.isExpandable(this, 
				R.array.Audio131187_track_types, 
				R.array.Audio131187_track_files);
	    	if (playlistIsExpandable) {
				needRefreshAction = true;
				long maxAge = 86400000L; // One day
				if (showingTrackInfo || trackInfoPending) {
					maxAge = 0; // Makes the saved playlist count as stale
				}
		    	loadPlaylist(maxAge);
	    	} else {	
				// A fixed list is built straight from the four resource arrays and shown at once;
				// with playlistIsExpandable false, onStop does not save it.
				playlist = new PlaylistBuilder(this)  
				.setPath(PLAYLIST_URI)
				.setTracks(this,
					R.array.Audio131187_track_files, 
					R.array.Audio131187_track_titles,
					R.array.Audio131187_track_descriptions,
					R.array.Audio131187_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				updateList(list);
			} 
    	} else {
    		// On a fresh start the flags are computed here; after recreation the restored values
    		// stand.
    		if (savedInstanceState == null) {
    			needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, 
    					R.array.Audio131187_track_types, 
    					R.array.Audio131187_track_files);
    		}
			if (Audio131187_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
    	}

    	// Volume keys adjust the music stream while this activity is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityTracker.onCreate(
    			this, 
    			(LinearLayout) findViewById(R.id.contentLayout));
    	
    	ApplicationHelper.init(this);
    	
    	Display d = ((WindowManager) 
    		getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();    	
    	if (d != null) {
    		displayRotation = d.getRotation();
    	}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuinfo) {
		
		super.onCreateContextMenu(menu, view, menuinfo);
		
		// The cast holds because onCreate registers the ListView for this context menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuinfo;

		// Items are added only for a valid playlist index, each using the row position as its id
		// so onContextItemSelected can recover it; the ringtone entry also needs telephony.
		int lvpos = info.position + listOffset;
		
		if (playlist != null) {
			if (playlist.isValidIndex(lvpos)) {
				AudioItem item = playlist.getItem(lvpos);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// Always include Track Info
					int titleId = R.string.audio_context_menu_track_info;
					menu.add(
						CONTEXT_MENU_TRACK_INFO_GROUP, 
						info.position,   
						MENU_ORDER_NA, titleId);
				} else {
					int titleId = R.string.audio_context_menu_title;
					menu.setHeaderTitle(titleId);
				}
				if (canSetRingtone && hasTelephony()) {
					int mid = R.string.audio_context_menu_ringtone;
					menu.add(
							CONTEXT_MENU_RINGTONE_GROUP, info.position,  
							MENU_ORDER_NA, mid);
				}
				if (canSetNotificationSound) {
					int mid = R.string.audio_context_menu_notification_sound;
					menu.add(
							CONTEXT_MENU_NOTIFICATION_SOUND_GROUP, info.position,  
							MENU_ORDER_NA, mid);
				}
				if (canSetAlarmSound) {
					int mid = R.string.audio_context_menu_alarm_sound;
					menu.add(
							CONTEXT_MENU_ALARM_SOUND_GROUP, info.position,  
							MENU_ORDER_NA, mid);
				}
				if (canShare) {
					int mid = R.string.audio_context_menu_share;
					menu.add(
							CONTEXT_MENU_SHARE_GROUP, info.position,  
							MENU_ORDER_NA, mid);
				}
			}
		}
	}
		
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id; the track info view is kept in trackInfoView so
		// onPrepareDialog and onSaveInstanceState can reach its widgets.
		Dialog dialog = null;
        switch (id) {
        case ABOUT_DIALOG_ID:
        	dialog = AboutDialogFactory.createAboutDialog(this);
        	break;
        case TRACK_INFO_DIALOG_ID:
        	LayoutInflater factory = LayoutInflater.from(this);
        	trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        	dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, 
	        		new PlayerClickListener(this))

	            .setOnCancelListener(new PlayerCancelListener(this))
	            
	            .create();
        	break;
        case GETTING_INFO_DIALOG_ID:
        	// Cancelling this progress dialog is handled by PlayerCancelTask.
        	ProgressDialog progressDlg = new ProgressDialog(this);
        	dialog = progressDlg;
        	progressDlg.setMessage(getString(R.string.getting_track_info));
        	progressDlg.setIndeterminate(true);
        	progressDlg.setOnCancelListener(
    			new PlayerCancelTask(this));
        	break;
        default:
        	dialog = super.onCreateDialog(id);
        }
        return dialog;
	}
    
	/* (non-Javadoc)
	   * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	   */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {  
		
			// Inflate the menu items for use in the action bar
			MenuInflater inflater 
			= getSupportMenuInflater();
			// The share provider gets the intent built now, so its text reflects playback at menu
			// creation. The refresh item is kept only with needRefreshAction, and a deferred
			// progress request starts once the item exists.
			inflater.inflate(R.menu.audio_list_options_menu, menu);  
		    if (showShuffleMenu) {
				MenuItem item 
				= menu.findItem(R.id.share);
				if (item != null) {
					ShareActionProvider actionProvider 
					= (ShareActionProvider) item.getActionProvider();
			    	if (actionProvider != null) {
			    		actionProvider.setShareHistoryFileName("share_history.xml");
				    	actionProvider.setShareIntent(createShareIntent());
			    	}
				}
		    } else {
		    	menu.removeItem(R.id.share);
		    }
			inflater.inflate(R.menu.default_options_menu, menu);
			
			if (needRefreshAction) {
				refreshMenuItem = menu.findItem(R.id.refresh);
				if (startProgressWhenReady) {
					showRefreshProgress();
				}
			} else {
				// Do not create progress action item
				refreshMenuItem = null;
		        menu.removeItem(R.id.refresh);
			}
		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// The metadata task is cancelled with interruption and the pending item dropped before the
		// service reference is released.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null; // Release reference to avoid a memory leak
		
		// Clearing both drawables lets the background image be freed with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);		
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row positions map to playlist indices through listOffset; negative results are ignored.
		int lvpos = position + listOffset;
		if (lvpos >= 0) {
			playTrack(lvpos);
		}
		super.onListItemClick(l, v, position, id);
	}

	/* (non-Javadoc)
	   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	   * Handles item selections
	   */
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		  
		boolean handled = false;
		  
		  // Handle item selection
	      switch (item.getItemId()) {
	      case R.id.stop:
       			if (audioService != null) {
	       			Intent intent 
	       			= new Intent(audioService.getStopAction(), null, 
	       					this,  audioService.getClass());
	       			startService(intent);
	  			}
	      		handled = true;
	      		break;
	      case R.id.refresh:
	    	  // The scroll position is saved first, so updateList can restore it once the expanded
	    	  // list arrives.
	    	  saveListPosition();
	    	  expandPlaylist();
	    	  handled = true;
	    	  break;
	      case R.id.share:
	    	  startActivity(createShareIntent());
	    	  handled = true;
	    	  break;
      	  case R.id.shuffle_mode_on:
        	  setShuffleMode(PlayOrder.SHUFFLE, null);
        	  break;
          case R.id.shuffle_mode_off:
        	  setShuffleMode(PlayOrder.SEQUENTIAL, null);
        	  break;
	      case R.id.repeat_mode_off:
        	if (playlist != null) {
    	    	setRepeatMode(RepeatMode.OFF, null);
    	    	handled = true;
      		}
    	    break;
          case R.id.repeat_mode_single:
            if (playlist != null) {
    	      setRepeatMode(RepeatMode.ONE_TRACK, null);
    	      handled = true;
      		}
    	    break;   
          case R.id.repeat_mode_all:
            if (playlist != null) {
    	      setRepeatMode(RepeatMode.ALL_TRACKS, null);
    	      handled = true;
      		}
    	    break;   
          // Jumping to the current track needs the service on this list and not Stopped; in any
          // other case a no_current_track toast is shown.
          case R.id.goto_current_track:
      		if (playlist != null) {
      			AudioService current = audioService;
      			if (isPlayingPlaylist() && current.getState() != PlayerState.Stopped) {
      				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
      				handled = true;
      				break;
      			}
      		}
			Toast.makeText(
					this, 
					R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
			handled = true;
    	    break;   
	      default:
	    	  break;
	      }

	      // Unhandled items go to ActivityHelper, then to the superclass.
	      if (!handled) {
	    	  handled = ActivityHelper.handleMenuItem(this, item);
	      }
	      
	      if (!handled) {
	    	  handled = super.onOptionsItemSelected(item);
	      }

	    return handled;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Saved on every pause, so updateList and a later start find the latest scroll position
		// and player state.
		saveListPosition();
		
		retainingInstance = false;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
        // Each section (artist, album, year, stream statistics, description) shows its heading,
        // line and text when the matching field is non-empty and is hidden otherwise; an empty
        // title shows track_has_no_title.
        if (id == TRACK_INFO_DIALOG_ID) {
        	if (showingTrackInfo){
        		if (trackInfoView != null) {
        			// Update the title
        			TextView titleView 
        			= (TextView) trackInfoView.findViewById(R.id.title_text);
        			if (titleView != null) {
        				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
        					titleView.setText(trackInfoTitle);		
        				} else {
        					titleView.setText(getString(R.string.track_has_no_title));
        				}
        			}
        			// Update the artist string and its visibility
        			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        			View artistLine = trackInfoView.findViewById(R.id.artist_line);
        			TextView artistView 
        			= (TextView) trackInfoView.findViewById(R.id.artist_text);  			
        			if (trackInfoArtist != null && trackInfoArtist.length() > 0) { 
        				if (artistHeading != null) {
               				artistHeading.setVisibility(View.VISIBLE);
        				}
        				if (artistLine != null) {
        					artistLine.setVisibility(View.VISIBLE);
        				}
        				if (artistView != null) {
							artistView.setText(trackInfoArtist);
        					artistView.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (artistHeading != null) {
        					artistHeading.setVisibility(View.GONE);
        				}
        				if (artistLine != null) {
        					artistLine.setVisibility(View.GONE);
        				}
        				if (artistView != null) {
        					artistView.setVisibility(View.GONE);
        				}
        			}
        			// Update the album string and its visibility
        			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        			View albumLine = trackInfoView.findViewById(R.id.album_line);
        			TextView albumView 
        			= (TextView) trackInfoView.findViewById(R.id.album_text);  			
        			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) { 
        				if (albumHeading != null) {
        					albumHeading.setVisibility(View.VISIBLE);
        				}
        				if (albumLine != null) {
        					albumLine.setVisibility(View.VISIBLE);
        				}
        				if (albumView != null) {
							albumView.setText(trackInfoAlbum);
        					albumView.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (albumHeading != null) {
        					albumHeading.setVisibility(View.GONE);
        				}
        				if (albumLine != null) {
        					albumLine.setVisibility(View.GONE);
        				}
        				if (albumView != null) {
        					albumView.setVisibility(View.GONE);
        				}
        			}
        			// Update the year string and its visibility
        			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        			View yearLine = trackInfoView.findViewById(R.id.year_line);
        			TextView yearView 
        			= (TextView) trackInfoView.findViewById(R.id.year_text);  			
        			if (trackInfoYear != null && trackInfoYear.length() > 0) { 
        				if (yearHeading != null) {
        					yearHeading.setVisibility(View.VISIBLE);
        				}
        				if (yearLine != null) {
        					yearLine.setVisibility(View.VISIBLE);
        				}
        				if (yearView != null) {
							yearView.setText(trackInfoYear);
        					yearView.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (yearHeading != null) {
        					yearHeading.setVisibility(View.GONE);
        				}
        				if (yearLine != null) {
        					yearLine.setVisibility(View.GONE);
        				}
        				if (yearView != null) {
        					yearView.setVisibility(View.GONE);
        				}
        			}
        			// Update the shoutcast string and its visibility
        			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        			TextView shoutcastView 
        			= (TextView) trackInfoView.findViewById(R.id.shoutcast_text);  			
        			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) { 
        				if (shoutcastHeading != null) {
        					shoutcastHeading.setVisibility(View.VISIBLE);
        				}
        				if (shoutcastLine != null) {
        					shoutcastLine.setVisibility(View.VISIBLE);
        				}
        				if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
        					shoutcastView.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (shoutcastHeading != null) {
        					shoutcastHeading.setVisibility(View.GONE);
        				}
        				if (shoutcastLine != null) {
        					shoutcastLine.setVisibility(View.GONE);
        				}
        				if (shoutcastView != null) {
        					shoutcastView.setVisibility(View.GONE);
        				}
        			}
        			// Update the description string and its visibility
        			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        			TextView descriptionView 
        			= (TextView) trackInfoView.findViewById(R.id.description_text);
        			if (trackInfoDescription != null && trackInfoDescription.length() > 0) { 					
        				if (descriptionHeading != null) {
            				descriptionHeading.setVisibility(View.VISIBLE);
        				}
        				if (descriptionLine != null) {
        					descriptionLine.setVisibility(View.VISIBLE);
        				}
        				if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
        					descriptionView.setVisibility(View.VISIBLE);
        				    ScrollView sv
        				     = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
        				    if (sv != null) {
        				    	// Restore the saved scroll position once laid out
        				    	sv.post(new PlayerScrollToPosition(this, sv)); 
        				    }
        				}
        			} else {
        				if (descriptionHeading != null) {
        					descriptionHeading.setVisibility(View.GONE);
        				}
        				if (descriptionLine != null) {
        					descriptionLine.setVisibility(View.GONE);
        				}
        				if (descriptionView != null) {
        					descriptionView.setVisibility(View.GONE);
        				}
        			}
        			
        		}
            }
        } else if (id == GETTING_INFO_DIALOG_ID) {
        	// The fetch depends on the item: a live stream uses ShoutcastMetadataTask unless its
        	// URI equals lastHtml, which shows empty metadata at once. An asset uses
        	// MetadataLoader on an asset file descriptor, and anything else uses StreamFetchTask
        	// on the URI.
        	AudioItem item = pendingItem;
        	if (item != null) {
				if (item.getType().isLiveStream()) {
					if (differsFromLastHtml(item.getUri())) {
	        			pendingItem = item;
						PlayerTrackListener callback
						= new PlayerTrackListener(this, item);
						ShoutcastMetadataTask task = new ShoutcastMetadataTask(callback);
						metadataTask = task;
						task.execute(new String[] {item.getUri()});
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}	
				} else {
					pendingItem = item;
				
					PlayerInfoCallback callback 
					= new PlayerInfoCallback(this, item);
								
					if (item.isAsset()) {
						MetadataLoader loader = new MetadataLoader(callback);
						metadataTask = loader;
						try {
							// Asset names get a non-empty playlist folder prefixed: folder music
							// and URI a.mp3 open music/a.mp3.
							String filename = item.getUri();
							String pf = playlist.getFolder();
							if (pf != null && !"".equals(pf)) {
								filename = pf + "/" + filename;
							}
							loader.execute(new AssetFileDescriptor[] {
									this.getAssets().openFd(filename)});
						} catch (IOException ioe) {
							// If the asset cannot be opened, the fetch is abandoned and a
							// PlayerStarter is posted for the item.
							ioe.printStackTrace();
							metadataTask = null;
        					pendingItem = null;
	    					if (uiHandler != null) {
	    						uiHandler.post(new PlayerStarter(Audio131187.this, item));
	    					}
						}
					} else {
						StreamFetchTask task
						= new StreamFetchTask(callback);
						metadataTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
        	} else {
        		// With no pending item, an error toast is posted instead of fetching.
        		if (uiHandler != null) {
					uiHandler.post(new PlayerInfoErrorToast(Audio131187.this));
				}
        	}
		}
	}

	/* (non-Javadoc)
	   * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	   */
	  @Override
	  // Update menu state for action bar
	  public boolean onPrepareOptionsMenu(Menu menu) {
		 
		// Checks the shuffle and repeat submenu entries that match the modes read from preferences
		// each time the menu is prepared; an unknown repeat mode checks off.
		MenuItem item 
		 = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				item = subMenu.findItem(
					getShuffleMode() == PlayOrder.SEQUENTIAL? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemToCheck;
				switch (repeatMode) {
	        	case OFF:
	        		itemToCheck = R.id.repeat_mode_off;
	        		break;
	        	case ONE_TRACK:
	        		itemToCheck = R.id.repeat_mode_single;
	       			break;
	        	case ALL_TRACKS:
	        		itemToCheck = R.id.repeat_mode_all;
	       			break;
	        	default:
	        		itemToCheck = R.id.repeat_mode_off;
	       			break;	
	        	}
				item = subMenu.findItem(itemToCheck);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	  }
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed: status EXPANDED repeats the expansion, SAVED
		// reloads the file, and any other status leaves the list as it is.
		if (playlistIsExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio131187_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L); // Load if saved file is no more than one day old
			}   
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state waits in listState until onResume restores the list view and clears the
		// field.
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	private Parcelable listState;
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// retainingInstance is set here and reset in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();		  
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	*/
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list view's state is also kept in listState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		
		// Only a non-null pending item is stored, so onCreate reads null otherwise.
		if(pendingItem != null)
			outState.putParcelable(GETTING_TRACK_INFO, pendingItem);

		outState.putString(LAST_BAD7_HTML, lastHtml);
		
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is saved only while the track info dialog shows; otherwise onCreate
		// restores 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);	
				}
			}
		}

		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_ACTION_READY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(IS_EXPANDABLE, playlistIsExpandable);
		
		outState.putString(STATUS_TEXT, statusText);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();	
		
		ActivityTracker.onStart(this);
		
		// Configure action bar
		ActivityHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        streamMode = PodcastPreferences.getPlaybackType(this);
			
		// Both services are bound once per start cycle; serviceBindRequested stays set until
		// onStop, so the cache service is bound only together with the audio service.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent bindIntent = null;
			bindIntent = new Intent("com.zalmenix.ilissa.audio.action.START", null, this,
					AudioService.class);			
			bindIntent.putExtra("com.zalmenix.ilissa.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent("com.zalmenix.ilissa.AudioCache.action.START", null, this,
					AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while null, and onStop unregisters and
		// nulls it.
		if (audioServiceReceiver == null) {
			IntentFilter filter 
			= new IntentFilter("com.zalmenix.ilissa.broadcast.STATE_CHANGED");
			filter.addAction(
					"com.zalmenix.ilissa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.zalmenix.ilissa.broadcast.POSITION_CHANGED");
			filter.addAction("com.zalmenix.ilissa.broadcast.TRACK_CHANGED");
			filter.addAction("com.zalmenix.ilissa.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio131187$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter 
			= new IntentFilter("com.zalmenix.ilissa.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.zalmenix.ilissa.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio131187$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = 
				new IntentFilter("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio131187$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Set up UI
		refreshPlaybackUi();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the state of the current playlist
		if (playlistIsExpandable) {
			// An expandable list is saved only while the manager is neither saving nor expanding.
			if (!Audio131187_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        
		// Unbinding resets both flags so the next onStart binds again. A bind still waiting for
		// its connection is released too.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
		}
		if (cacheServiceBound || serviceBindRequested) {
			unbindService(audioCacheConnection);
			cacheServiceBound = false;
			serviceBindRequested = false;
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
		
		// Clear references to allow garbage collection
		trackTitleView = null;
		// seekBar and the title view are dropped here and found again by refreshPlaybackUi and
		// setTrackTitle.
		seekBar = null;
		
		// Progress shown or pending on the refresh item ends with the stop.
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
