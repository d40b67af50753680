/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, chosen by the
 * action of each incoming Intent, and reports each outcome as a broadcast carrying status,
 * filename or playlist id extras. A successful load or expand stores its result in the static
 * currentPlaylist, which later EXPAND and SAVE requests read, so a LOAD or a setCurrentPlaylist
 * call has to come before them. Each step's PlaylistStatus is kept both in a field and in private
 * SharedPreferences through setStatus, so the static query helpers can read progress from other
 * components. CANCEL is handled in onStartCommand on the main thread, where it flags the service
 * and the current storage or expander job; the worker checks those flags around each job.
 */
package com.zalmenix.ilissa;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio131302_PlaylistManager extends IntentService {


    /**
     * Actions of the broadcasts this service sends; every broadcast here also adds
     * CATEGORY_DEFAULT, so receiver filters must accept that category.
     */
    private interface PlaylistStatusBroadcastAction {
        String LOADED                  = "com.zalmenix.ilissa.Audio131302.PlaylistManager.broadcast.PLAYLIST_LOADED";
        String SAVED                   = "com.zalmenix.ilissa.Audio131302.PlaylistManager.broadcast.PLAYLIST_SAVED";
        String NOT_LOADED              = "com.zalmenix.ilissa.Audio131302.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        String EXPANDED                = "com.zalmenix.ilissa.Audio131302.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        String ERROR                   = "com.zalmenix.ilissa.Audio131302.PlaylistManager.broadcast.ERROR";
    }

    /**
     * Key under which setStatus writes, and readStatus reads, the name of the PlaylistStatus
     * constant.
     */
    private interface PlaylistStoragePreferenceKey {
        String STATUS                  = "STATUS";
    }

    /**
     * Name of the private preferences file that holds the status, shared by the instance methods
     * and the static helpers.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES      = "com.zalmenix.ilissa.Audio131302.PlaylistManager";

    /**
     * Extra keys use this prefix, which differs from the prefix of the action strings, so senders
     * must build extras from these constants.
     */
    private static final String EXTRA_NAMESPACE                   = "com.zalmenix.ilissa.PlaylistManager";
    /**
     * Extras put on outgoing broadcasts; FILENAME is also read from incoming LOAD, EXPAND and SAVE
     * intents.
     */
    public interface PlaylistStatusBroadcastExtra {
        String STATUS                  = EXTRA_NAMESPACE + ".extra.STATUS";
        String PLAYLIST_ID             = EXTRA_NAMESPACE + ".extra.PLAYLIST_ID";
        String FILENAME                = EXTRA_NAMESPACE + ".extra.FILENAME";
    }

    /**
     * Actions taken by onHandleIntent; CANCEL has its effect in onStartCommand instead.
     */
    public interface PlaylistManagerAction {
        String LOAD                    = "com.zalmenix.ilissa.Audio131302.PlaylistManager.action.LOAD";
        String SAVE                    = "com.zalmenix.ilissa.Audio131302.PlaylistManager.action.SAVE";
        String EXPAND                  = "com.zalmenix.ilissa.Audio131302.PlaylistManager.action.EXPAND";
        String CANCEL                  = "com.zalmenix.ilissa.Audio131302.PlaylistManager.action.CANCEL";
    }

    /**
     * Extras read only by EXPAND; each of the four ids names a string-array resource that is
     * passed to addTracks.
     */
    public interface PlaylistManagerExpandExtra {
        String FILES_RES_ID            = EXTRA_NAMESPACE + ".extra.FILES_RES_ID";
        String TITLES_RES_ID           = EXTRA_NAMESPACE + ".extra.TITLES_RES_ID";
        String DESCRIPTIONS_RES_ID     = EXTRA_NAMESPACE + ".extra.DESCRIPTIONS_RES_ID";
        String TRACK_TYPES_RES_ID      = EXTRA_NAMESPACE + ".extra.TRACK_TYPES_RES_ID";
        String SAVE_AFTER_EXPANDING    = EXTRA_NAMESPACE + ".extra.SAVE_AFTER_EXPANDING";
    }

    /**
     * Read only by LOAD; when absent it defaults to 86400000 ms.
     */
    public interface PlaylistManagerLoadExtra {
        String MAX_AGE_MILLISECS       = EXTRA_NAMESPACE + ".extra.MAX_AGE_MILLISECS";
    }

    /**
     * Static, so it outlives each service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist; this class writes it only after a successful LOAD
     * or EXPAND, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker. Nothing in this class resets it, so once set, each later LOAD or EXPAND
     * handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Holds only the latest storage job, replaced on every load and save, so CANCEL and onDestroy
     * reach that job alone.
     */
    private volatile PlaylistStorage playlistStorage;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Mirrors the persisted status; the NOT_LOADED and ERROR broadcasts copy its name into the
     * STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Handles the LOAD, EXPAND and SAVE actions on the worker thread, one Intent at a time.
     *
     * @param intent The value passed to
     *               {@link Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (PlaylistManagerAction.LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(PlaylistStatusBroadcastExtra.FILENAME);
                // 86400000 ms is 24 hours.
                long maxAge = intent.getLongExtra(PlaylistManagerLoadExtra.MAX_AGE_MILLISECS,
                                                            86400000L);
                // A null or empty filename fails before any storage is created; with null, the
                // error broadcast has no FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked only after the load returns, and the expander flag
                    // can come from an earlier EXPAND; this overwrites any status set by
                    // loadPlaylist, such as FRESH.
                    if (cancelled ||
                            ((playlistStorage != null) && playlistStorage.isCancelled()) ||
                                ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            // Broadcast that the playlist file has been successfully loaded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PlaylistStatusBroadcastAction.LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Make the playlist available to the application
                            currentPlaylist = playlist;

                            // LOADED carries only the filename; receivers get the playlist itself
                            // through getCurrentPlaylist, and the status stays as loadPlaylist
                            // left it.
                            broadcastIntent.putExtra(PlaylistStatusBroadcastExtra.FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // Broadcast that the playlist file has NOT been successfully loaded.
                        //   Also communicate the playlist status.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PlaylistStatusBroadcastAction.NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status explains the failure, for example STALE, NOT_FOUND or
                        // ERROR_LOADING as set in loadPlaylist.
                        broadcastIntent.putExtra(PlaylistStatusBroadcastExtra.STATUS, status.name());
                        broadcastIntent.putExtra(PlaylistStatusBroadcastExtra.FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (PlaylistManagerAction.EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                // EXPAND appends to an existing playlist, so it needs one already loaded or set.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    // Taken before expansion so cancel and error broadcasts can still name the
                    // playlist after the local variable is set to null.
                    String playlistId = playlist.getId();
                    // All four array resource ids must be supplied; 0 is not a valid resource id,
                    // and getStringArray throws Resources.NotFoundException for it: ERROR_EXPANDING.
                    int filesResId = intent.getIntExtra(PlaylistManagerExpandExtra.FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(PlaylistManagerExpandExtra.TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(PlaylistManagerExpandExtra.DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(PlaylistManagerExpandExtra.TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(PlaylistStatusBroadcastExtra.FILENAME);
                    // An empty FILENAME turns the save off; an absent FILENAME leaves it on, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                                !"".equals(filename)
                                    && intent.getBooleanExtra(
                                        PlaylistManagerExpandExtra.SAVE_AFTER_EXPANDING,false);
                    // Checked before any resource work; CANCEL arriving later is caught by the
                    // expander's own flag below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        // Reported once; the checks below would report it again.
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so that CANCEL and onDestroy, on the main thread,
                            // can cancel this expansion.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (playlistExpander != null) {
                                try {
                                    // A NotFoundException from any of the four lookups drops the
                                    // whole expansion, leaving currentPlaylist unchanged.
                                    String[] resourceFiles = resources.getStringArray(filesResId);
                                    String[] resourceTitles = resources.getStringArray(titlesResId);
                                    String[] resourceDescriptions = resources.getStringArray(descriptionsResId);
                                    String[] resourceTrackTypes = resources.getStringArray(trackTypesResId);
                                    // Rebuilds the playlist from the old description, version,
                                    // tracks and modified value, then appends the resource tracks;
                                    // build returns the new instance.
                                    playlist = playlistExpander.withDescription(playlist.getDescription())
                                            .setVersion(playlist.getVersion())
                                            .withTracks(playlist.getTracks())
                                            .withModified(playlist.getModified())
                                            .addTracks(
                                                resourceFiles,
                                                resourceTitles,
                                                resourceDescriptions,
                                                resourceTrackTypes
                                            )
                                            .build();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                    playlist = null;
                                }
                            }
                            else playlist = null;
                        }
                        else playlist = null;
                    }
                    else {
                        playlist = null;
                    }

                    // Expander cancellation takes precedence even when build produced a playlist,
                    // so a cancelled result never becomes currentPlaylist.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Broadcast that the playlist has been successfully expanded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PlaylistStatusBroadcastAction.EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Make the playlist available to the application
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra(PlaylistStatusBroadcastExtra.PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast and moves the status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // Broadcast an error message.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Reached when resources were missing, a lookup failed or the expander was
                        // not created.
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if (PlaylistManagerAction.SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; a null playlist or a null
                // or empty filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(PlaylistStatusBroadcastExtra.FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (PlaylistManagerAction.CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as soon as the intent arrives, so CANCEL takes
        // effect while the worker is still busy with an earlier intent.
        if ((intent != null) &&
                PlaylistManagerAction.CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (playlistStorage != null) {
                // Setting the state directly marks the storage job cancelled; loadPlaylist and the
                // LOAD branch test it through isCancelled.
                playlistStorage.state = JobState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Requests that the service stop, which leads to onDestroy; the CANCEL intent is still
            // passed to super below and queued like any other.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish; any other running storage work is cancelled.
        if ((status != PlaylistStatus.SAVING) &&
                (playlistStorage != null) && (playlistStorage.isRunning() || playlistStorage.isPending())) {
            playlistStorage.state = JobState.CANCELLED;
        }
        // An expander that has neither started nor is still running is left alone.
        if ((playlistExpander != null) &&
                (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the persisted status rather than the field, so it works from any component without a
     * service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the stored file is fresh; otherwise returns null and leaves
     * the reason in status. The time is taken before the load so the load's own duration does not
     * count toward the file's age.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistStorage = new PlaylistStorage();
        if (playlistStorage != null) {
            try {
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                // A cancelled job that has not failed leaves the status at LOADING and returns
                // null; the caller's cancellation check then reports it.
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
                    long age = now - playlistStorage.timestamp;
                    // A maxAge of zero, from a screen showing track info, makes an earlier file
                    // stale. A negative age, meaning a
                    // timestamp later than now, counts as stale. With the default of 86400000 ms
                    // (24 hours), a file saved 3600000 ms ago is fresh.
                    if (age >= 0 && age <= maxAge) {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStorage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give the separate NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Write the given playlist to storage and broadcast the result.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // A new job wrapping the playlist replaces the field; onDestroy leaves it running
            // while the status is SAVING.
            playlistStorage = new PlaylistStorage(playlist);
            if (playlistStorage == null) {
                return;
            }
            try {
                playlistStorage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast that the playlist file has been successfully saved.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(PlaylistStatusBroadcastAction.SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Pass the playlist file name in the broadcast.
                broadcastIntent.putExtra(PlaylistStatusBroadcastExtra.FILENAME, filename);
                sendBroadcast(broadcastIntent);
                // Returning here skips the shared error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty filename, or an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is written before the preferences, so a broadcast sent just after this call
     * carries the same status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPrefs = getSharedPreferences(
                                    PLAYLIST_MANAGER_PREFERENCES,MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor preferencesEditor = sharedPrefs.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString(
                        PlaylistStoragePreferenceKey.STATUS,
                        status.name());
                // commit writes synchronously, so a later readStatus from another component sees
                // the new value; the worker thread can block on it.
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; otherwise converts the stored name back
     * with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
                                    PLAYLIST_MANAGER_PREFERENCES,MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains(PlaylistStoragePreferenceKey.STATUS)) {
                status = PlaylistStatus.valueOf(
                        sharedPrefs.
                                getString(
                                        PlaylistStoragePreferenceKey.STATUS,
                                        PlaylistStatus.UNKNOWN.name())
                );
            }
        }
        return status;
    }

    /**
     * Lets other components seed or replace the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * True while a load or expansion is in progress according to the persisted status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * True while a save or expansion is in progress according to the persisted status.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Sends ERROR with the current status, so callers call setStatus first; the FILENAME and
     * PLAYLIST_ID extras are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast an error message.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PlaylistStatusBroadcastAction.ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PlaylistStatusBroadcastExtra.STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(PlaylistStatusBroadcastExtra.FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(PlaylistStatusBroadcastExtra.PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    public Audio131302_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio131302_PlaylistManager");
    }

}
