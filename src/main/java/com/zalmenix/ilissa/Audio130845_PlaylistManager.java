/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts and a status value. LOAD reads a file through
 * PlaylistStorage and keeps the result only if it is recent enough. EXPAND rebuilds the current
 * playlist with tracks from four string-array resources and can go on to a save. SAVE writes the
 * current playlist to a named file. The playlist sits in a static field shared with the static
 * accessors, while the status is held in a field and also persisted in private preferences so
 * other components can read it. A CANCEL request acts in onStartCommand on the main thread,
 * flagging the running job before the queued work checks for it.
 */
package com.zalmenix.ilissa;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio130845_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance. LOAD and EXPAND replace it on success, and EXPAND and SAVE read it
	 * as their input.
	 */
	private static Playlist playlist = null;
	/**
	 * Volatile because onStartCommand writes these fields on the main thread while onHandleIntent
	 * reads them on the worker thread.
	 */
	private volatile PlaylistStorage storage = null;
	private volatile PlaylistExpander expander = null; 
	/**
	 * Once a CANCEL sets it, it stays true for this instance, so every later LOAD or EXPAND
	 * handled by it reports a cancel.
	 */
	private volatile boolean cancelled = false; 
	/**
	 * Holds the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast read it for their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	//-----------------
	//  CONSTRUCTORS  -
	//-----------------

	public Audio130845_PlaylistManager() {
		// The name labels the worker thread that runs onHandleIntent.
		super("Audio130845_PlaylistManager");
	}

	static Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Returns the playlist only when it loaded without cancel or failure and is fresh enough.
	 * Otherwise it returns null and leaves the reason in the status (none for a cancel).
	 */
	private Playlist loadPlaylist(String inputFile, long maxAgeMillisecs) {
		Playlist result = null; 
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// Taken before the load so the time spent reading does not add to the computed
				// age.
				long now = System.currentTimeMillis();
				storage.load(this, inputFile);
				// The LOADING status set by onHandleIntent therefore survives a cancel until the
				// caller's check replaces it with CANCELLED_LOADING.
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long age = now - storage.timestamp;
					// A maximum age of 0 (from a screen showing track info) makes an earlier copy
					// stale, and a timestamp in the
					// future counts as stale. With the default 86400000 ms (24 hours), a file
					// stamped 25 hours earlier has an age of 90000000 ms and is reported STALE.
					if (age < 0 || age > maxAgeMillisecs) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	static PlaylistStatus getStatus(ContextWrapper ctxWrapper) {
		// Reads the persisted value rather than the field, so any ContextWrapper, such as an
		// Activity, can query it; UNKNOWN if the key was never stored.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = ctxWrapper.getSharedPreferences("com.zalmenix.ilissa.Audio130845.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			// setStatus stores enum names, which valueOf maps back to constants.
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setPlaylist(Playlist playlist) {
		Audio130845_PlaylistManager.playlist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String outputFile) {
		// A null playlist, a null filename or an empty filename skips the write and falls through
		// to ERROR_SAVING and an error broadcast.
		if (playlist != null && outputFile != null && !"".equals(outputFile)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(playlist);
			if (storage == null) {
				return;
			}
			try {
				storage.save(this, outputFile);
				setStatus(PlaylistStatus.SAVED);
				// PLAYLIST_SAVED goes out only after save returns normally; an IOException drops
				// to the error path below instead.
				Intent msg = new Intent();
				msg.setAction("com.zalmenix.ilissa.Audio130845.PlaylistManager.broadcast.PLAYLIST_SAVED");
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				msg.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", outputFile);
				sendBroadcast(msg);	
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(outputFile, null);
	}
	
	/**
	 * Commits synchronously so a getStatus call made right afterwards sees the new value; the
	 * field copy feeds the broadcasts.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.zalmenix.ilissa.Audio130845.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}

	/**
	 * The STATUS extra reads the field at call time, so each caller sets the status first.
	 * FILENAME and PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(String file, String playlistId) {
		Intent msg = new Intent();
		msg.setAction("com.zalmenix.ilissa.Audio130845.PlaylistManager.broadcast.ERROR");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.STATUS", status.name());
		if (file != null) {
			msg.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", file);
		}
		if (playlistId != null) {
			msg.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(msg);	
	}

	static boolean isExpanding(ContextWrapper ctxWrapper) {
		return (getStatus(ctxWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = getStatus(ctxWrapper); 
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = getStatus(ctxWrapper); 
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left alone; otherwise an unfinished load is marked cancelled when
		// the service is torn down.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = JobState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.zalmenix.ilissa.Audio130845.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist result = null; 
				String file = intent.getStringExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME");
				// Falls back to 86400000 ms (24 hours) when the sender gives no maximum age.
				long maxAgeMillisecs = intent.getLongExtra("com.zalmenix.ilissa.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A null or empty name never reaches storage; the error broadcast then has no
				// FILENAME for null and an empty FILENAME for an empty name.
				if (file == null || "".equals(file)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(file, null);
				} else {
					result = loadPlaylist(file, maxAgeMillisecs);
					// The expander test also catches a cancelled expansion left over from an
					// earlier EXPAND handled by this instance.
					if (cancelled || (storage != null && storage.isCancelled()) ||  (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(file, null);
					} else {
						if (result != null) {
							if (result != null) {
								Intent msg = new Intent();
								msg.setAction("com.zalmenix.ilissa.Audio130845.PlaylistManager.broadcast.PLAYLIST_LOADED");
								msg.addCategory(Intent.CATEGORY_DEFAULT);
								playlist = result;
								msg.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", file);
								sendBroadcast(msg);	
							}
						} else {
							// STATUS carries whatever loadPlaylist last set, such as STALE or
							// NOT_FOUND.
							Intent msg = new Intent();
							msg.setAction("com.zalmenix.ilissa.Audio130845.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							msg.addCategory(Intent.CATEGORY_DEFAULT);
							msg.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.STATUS", status.name());
							msg.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", file);
							sendBroadcast(msg);	
						}
					}
				}					
			} else if ("com.zalmenix.ilissa.Audio130845.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING); 
				Playlist result = null;
				// Snapshot of the shared playlist, so a setPlaylist call during the build does not
				// change the input.
				final Playlist origPlaylist = playlist;
				if (origPlaylist != null) {
					final String playlistId = origPlaylist.getId();
					// Missing ids default to 0, which getStringArray rejects with
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.zalmenix.ilissa.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra("com.zalmenix.ilissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResId = intent.getIntExtra("com.zalmenix.ilissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String outputFile = intent.getStringExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME");
					// A null filename counts as non-empty here, so with SAVE_AFTER_EXPANDING set,
					// the later savePlaylist call reports ERROR_SAVING for it.
					final boolean save = !"".equals(outputFile) && 
							intent.getBooleanExtra("com.zalmenix.ilissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// if cancelled, don't try to expand
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.getId());
						// Reported once; the checks below would report it again.
						return;
					} else if (origPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(origPlaylist.getId(), origPlaylist.getTitle());
							if (expander != null) {
								// A missing or wrong resource id leaves no result: ERROR_EXPANDING.
								try {
									final String[] files = res.getStringArray(filesResId);
									final String[] titles = res.getStringArray(titlesResId); 
									final String[] descs = res.getStringArray(descsResId);
									final String[] types = res.getStringArray(typesResId);
									// The new playlist keeps the original id, title, description,
									// image, tracks and creation time, and then takes the four
									// resource arrays through addTracks.
									result = expander
											.withDescription(origPlaylist.getDescription())
											.setImage(origPlaylist.getImage())
											.withTracks(origPlaylist.getTracks())
											.withCreated(origPlaylist.getCreated())
											.addTracks(files, titles, descs, types)
											.build();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// A cancel that arrives during the build is caught here and wins over any
					// result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (result != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (result != null) {
								Intent msg = new Intent();
								msg.setAction("com.zalmenix.ilissa.Audio130845.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								msg.addCategory(Intent.CATEGORY_DEFAULT);
								playlist = result;
								msg.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.PLAYLIST_ID", result.getId());
								sendBroadcast(msg);	
							}
							// Saving comes after the EXPANDED broadcast and overwrites the stored
							// status with SAVED or ERROR_SAVING.
							if (save) {
								savePlaylist(result, outputFile);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// With no current playlist, the error broadcast carries neither FILENAME nor
					// PLAYLIST_ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}					
			} else if ("com.zalmenix.ilissa.Audio130845.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING); 
				final Playlist origPlaylist = playlist;
				String outputFile = intent.getStringExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME");
				// savePlaylist sets SAVING again only when its inputs are valid; with no current
				// playlist it goes straight to ERROR_SAVING.
				savePlaylist(origPlaylist, outputFile);
			} else if ("com.zalmenix.ilissa.Audio130845.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a CANCEL
			// reaches a job that is already running in onHandleIntent.
			if ("com.zalmenix.ilissa.Audio130845.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = JobState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The CANCEL intent is still queued by the call below and reaches onHandleIntent,
				// where it does nothing.
				stopSelf(); 
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
