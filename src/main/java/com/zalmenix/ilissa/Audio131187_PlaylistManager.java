/*
 * Handles playlist requests on a single IntentService worker thread: LOAD reads a stored playlist
 * when it is not too old, EXPAND appends tracks taken from string-array resources, and SAVE writes
 * the playlist to a named file. A static currentPlaylist carries the playlist between requests;
 * LOAD or EXPAND fills it, and EXPAND or SAVE reads it. Every step stores its PlaylistStatus in a
 * volatile field and in private SharedPreferences, where the static status helpers can read it,
 * and ends with a broadcast describing the outcome. CANCEL is intercepted in onStartCommand so it
 * can stop a job already running instead of waiting behind it.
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

public class Audio131187_PlaylistManager extends IntentService {

    /**
     * Holds the status last given to setStatus. Error and not-loaded broadcasts read it, so it
     * must be set before they are sent. It is volatile because onDestroy runs on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Job of the most recent load or save. It is volatile so main-thread code in onStartCommand
     * and onDestroy can set its state to CANCELLED while the worker uses it.
     */
    private volatile PlaylistStorage store;
    /**
     * Expander from the most recent EXPAND. It stays assigned afterwards, so a later LOAD also
     * checks whether it was cancelled.
     */
    private volatile PlaylistExpander expander;

    /**
     * Becomes true on CANCEL and is never cleared. Any LOAD or EXPAND handled later by this
     * instance therefore ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist survives between intents and service instances. It stays null until
     * a LOAD, an EXPAND or setCurrentPlaylist assigns it.
     */
    private static Playlist currentPlaylist;


    public Audio131187_PlaylistManager() {
        // The name is given to IntentService for its worker thread.
        super("Audio131187_PlaylistManager");
    }


    static Playlist getCurrentPlaylist() { return currentPlaylist; }


    /**
     * Returns the stored playlist only when its header reads fully and it is young enough;
     * otherwise it returns null with status NOT_FOUND, STALE or ERROR_LOADING. A cancelled header
     * read leaves the status unchanged; a failed one is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {

        Playlist result = null;

        store = new PlaylistStorage();

        if (store != null) {
            try {
                // Read before loading, so the age reflects when the request ran, not when the read
                // finished.
                long now = System.currentTimeMillis();

                store.load(this, filename);

                if (store.isCancelled()) {
                    // No action

                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // The stored playlist is only used if it is not older than the given maximum age
                    long age = now - store.timestamp;
                    // A limit of zero, from a screen showing track info, makes an earlier file stale.
                    // A negative age, from a timestamp
                    // later than now, counts as stale. With the default limit of 86,400,000 ms, a
                    // file saved 2 hours earlier has age 7,200,000 and is read.
                    if (age >= 0 && age <= max_age_millisecs) {

                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }

                }
            }
            catch (FileNotFoundException e) {
                // A missing file reports NOT_FOUND instead of ERROR_LOADING; this catch precedes
                // the IOException one since FileNotFoundException extends it.
                setStatus(PlaylistStatus.NOT_FOUND);

            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }


    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // Same preferences name and private mode as setStatus, so callers see the last committed
        // status even when no service instance exists.
        SharedPreferences prefs = context.getSharedPreferences("com.zalmenix.ilissa.Audio131187.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {

            // Only enum names are ever stored, so valueOf resolves. The fallback is never used
            // because contains already succeeded.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }


    static void setCurrentPlaylist(Playlist value) { currentPlaylist = value; }


    private void savePlaylist(Playlist playlist, String filename) {

        // Any null or empty argument skips to ERROR_SAVING at the end. The error broadcast
        // includes the filename only when it is not null.
        if (playlist != null && filename != null && !"".equals(filename)) {

            // Repeated here because the EXPAND path calls this method directly after setting
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            // The new job becomes the one a CANCEL would mark. onDestroy skips it while status is
            // SAVING.
            store = new PlaylistStorage(playlist);

            if (store == null)
                return;

            try {
                store.save(this, filename);

                // Set only if save did not throw, and committed before the broadcast so receivers
                // reading the status see SAVED.
                setStatus(PlaylistStatus.SAVED);

                Intent broadcast = new Intent();

                broadcast.setAction("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                broadcast.putExtra(
                        "com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", filename);

                sendBroadcast(broadcast);

                return;
            }
            catch (IOException ignore) { ignore.printStackTrace(); }
        }
        // Reached on bad arguments or after save threw an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    private void setStatus(PlaylistStatus value) {

        // Field first for readers in this process, then the preference for readStatus.
        status = value;

        SharedPreferences prefs = getSharedPreferences("com.zalmenix.ilissa.Audio131187.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", value.name());
                // commit blocks until written, so the status is stored before the following
                // broadcast.
                editor.commit();
            }
        }
    }


    private void broadcastError(String filename, String playlist_id) {

        Intent broadcast = new Intent();

        broadcast.setAction("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // Takes the status from the field, so every caller sets the error status just before
        // calling.
        broadcast.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.STATUS", status.name());

        // FILENAME and PLAYLIST_ID are optional in this broadcast, and receivers must allow either
        // to be missing.
        if (filename != null)
            broadcast.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", filename);

        if (playlist_id != null)
            broadcast.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.PLAYLIST_ID", playlist_id);

        sendBroadcast(broadcast);
    }


    static boolean isExpanding(ContextWrapper context) {

        // Uses the stored status, so it answers without a running service.
        return (Audio131187_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = Audio131187_PlaylistManager.readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = Audio131187_PlaylistManager.readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {

        super.onCreate();
    }


    @Override
    public void onDestroy() {

        // While SAVING, the storage job keeps its state on shutdown; otherwise a pending or
        // running load is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = JobState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            // The queue hands intents over one by one, so requests never overlap in this method.
            if ("com.zalmenix.ilissa.Audio131187.PlaylistManager.action.LOAD".equals(action)) {

                // Committed before any checks, so status readers see LOADING for the entire
                // request.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(
                        "com.zalmenix.ilissa.PlaylistManager.extra.FILENAME");

                // Without the extra, the limit is 86,400,000 ms, one day, passed to loadPlaylist
                // in milliseconds.
                long max_age_seconds = intent.getLongExtra(
                        "com.zalmenix.ilissa.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename != null && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, max_age_seconds);

                    // Any sign of cancellation overrides a successful read: status becomes
                    // CANCELLED_LOADING and currentPlaylist keeps its old value.
                    if (cancelled ||
                            (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {

                        if (playlist != null) {

                            Intent broadcast = new Intent();

                            broadcast.setAction("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Updated before sending, so receivers calling getCurrentPlaylist see
                            // the new playlist.
                            Audio131187_PlaylistManager.setCurrentPlaylist(playlist);

                            broadcast.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(broadcast);
                        }
                    }
                    else {
                        Intent broadcast = new Intent();

                        broadcast.setAction("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Passes on the reason loadPlaylist recorded, for example STALE or
                        // NOT_FOUND.
                        broadcast.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(broadcast);
                    }
                }
                else {
                    // Reached for a null or empty filename; a null one is omitted from the
                    // broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.zalmenix.ilissa.Audio131187.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Works on the current playlist. When that is null, the request ends as
                // ERROR_EXPANDING with no id.
                Playlist playlist = getCurrentPlaylist();

                Playlist result = null;

                if (playlist != null) {
                    String id = playlist.getId();

                    int files = intent.getIntExtra(
                            "com.zalmenix.ilissa.PlaylistManager.extra.FILES_RES_ID", 0);

                    int titles = intent.getIntExtra(
                            "com.zalmenix.ilissa.PlaylistManager.extra.TITLES_RES_ID", 0);

                    int descriptions = intent.getIntExtra(
                            "com.zalmenix.ilissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                    int track_types = intent.getIntExtra(
                            "com.zalmenix.ilissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename = intent.getStringExtra(
                            "com.zalmenix.ilissa.PlaylistManager.extra.FILENAME");

                    // Because a null filename passes this check, asking to save with no filename
                    // leads savePlaylist to report ERROR_SAVING.
                    final boolean save = !"".equals(filename) &&
                            intent.getBooleanExtra(
                                    "com.zalmenix.ilissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived while this intent was queued ends it here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        // Reported once; the checks below would report it again.
                        return;
                    }
                    else if (playlist != null) {

                        Resources res = getResources();

                        if (res != null) {
                            // Published in the field before building, so onStartCommand can cancel
                            // it mid-build.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                            if (expander != null) {
                                // A missing or wrong resource id leaves no result: ERROR_EXPANDING.
                                try {
                                    String[] filesArray = res.getStringArray(files);
                                    String[] titlesArray = res.getStringArray(titles);
                                    String[] descriptionsArray = res.getStringArray(descriptions);
                                    String[] track_types_array = res.getStringArray(track_types);

                                    // Starts from the current playlist's description, dates and
                                    // tracks, appends the four resource arrays and builds the
                                    // result.
                                    result = expander
                                            .withDescription(playlist.getDescription())
                                            .withModified(playlist.getModified())
                                            .withCreated(playlist.getCreated())
                                            .withTracks(playlist.getTracks())
                                            .addTracks(filesArray, titlesArray, descriptionsArray, track_types_array)
                                            .build();
                                }
                                catch (Resources.NotFoundException e) { e.printStackTrace(); }
                            }
                        }
                    }

                    // Tested after the build because CANCEL may arrive while it runs. Cancellation
                    // overrides any result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (result != null) {

                            Intent broadcast = new Intent();

                            broadcast.setAction("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Assigned before the broadcast and before the optional save, which
                            // stores this expanded playlist.
                            Audio131187_PlaylistManager.setCurrentPlaylist(result);

                            broadcast.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.PLAYLIST_ID", result.getId());

                            sendBroadcast(broadcast);
                        }
                        // Saving changes the status again, to SAVING and then SAVED or
                        // ERROR_SAVING, with its own broadcast.
                        if (save) {

                            savePlaylist(result, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.zalmenix.ilissa.Audio131187.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist reports ERROR_SAVING if there is no current playlist or no
                // filename.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(Audio131187_PlaylistManager.getCurrentPlaylist(),

                        intent.getStringExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.zalmenix.ilissa.Audio131187.PlaylistManager.action.CANCEL".equals(action)) {

                // cancel action handled in onStartCommand()

            }
        }
    }


    /**
     * Called on the main thread for each intent before it is queued, which lets CANCEL reach a job
     * that onHandleIntent is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();

            if ("com.zalmenix.ilissa.Audio131187.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null)
                    store.state = JobState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Stopping the service leads to onDestroy, which also cancels a pending or running
                // expander.
                stopSelf();
            }
        }

        // CANCEL is still queued by the superclass, and onHandleIntent ignores it when it comes
        // up.
        return super.onStartCommand(intent, flags, startId);
    }
}
