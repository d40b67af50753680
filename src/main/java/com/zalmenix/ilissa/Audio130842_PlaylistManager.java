/*
 * Carries out playlist load, expand and save requests on an IntentService worker thread, one
 * intent at a time, choosing the job by action and announcing each result by broadcast. The
 * current playlist lives in a static field read through getLoadedPlaylist, so EXPAND and SAVE act
 * on what the last LOAD, EXPAND or setLoadedPlaylist put there. Every status change goes to a
 * field and to private SharedPreferences, and the static helpers read the latter from any context.
 * CANCEL is handled on the main thread in onStartCommand by flagging the service and cancelling
 * the live storage and expander jobs, which the worker checks once its job returns.
 */
package com.zalmenix.ilissa;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio130842_PlaylistManager extends IntentService {
    /**
     * Static, so every service instance shares it and it survives the service; LOAD and EXPAND
     * write it before broadcasting, and EXPAND and SAVE read it.
     */
    private static Playlist loadedPlaylist;
    /**
     * Each load or save installs a new job here so a CANCEL on the main thread reaches the one now
     * running; the volatile fields are touched by both the main and the worker thread.
     */
    private volatile PlaylistStorage storage;
    /**
     * Copy of the last status set; broadcastError and onDestroy use this field, not the stored
     * preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistExpander expander;
    /**
     * Only a CANCEL intent sets it, and nothing clears it, so it holds for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Returns the status committed by setStatus, usable from any context even while the service is
     * stopped; with no stored value it gives UNKNOWN, and a stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = c.getSharedPreferences(
                "com.zalmenix.ilissa.Audio130842.PlaylistManager", MODE_PRIVATE
        );
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            String statusName = sharedPreferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()
            );
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper c) {
        return getStatus(c) == PlaylistStatus.EXPANDING;
    }

    /**
     * Only the two in-progress states count; finished ones such as FRESH, STALE or EXPANDED return
     * false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = getStatus(c);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = getStatus(c);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Needs a playlist and a non-empty filename; missing input or an IOException drops through to
     * ERROR_SAVING plus an error broadcast carrying the filename when not null. A successful save
     * returns early after SAVED and a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Held in the field so a CANCEL can mark this save; onDestroy does not touch it while
            // the status is SAVING.
            if ((storage = new PlaylistStorage(playlist)) != null) {
                try {
                    storage.save(this, filename);

                    // Committed ahead of the broadcast so getStatus in a receiver already returns
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);

                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns a playlist only when the load ends FRESH. Otherwise it returns null, with the status
     * set to STALE, NOT_FOUND or ERROR_LOADING. If storage reports cancelled without throwing,
     * the status is left unchanged; a failed read without throwing is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // A fresh job is installed before reading so onStartCommand can cancel this load.
        if ((storage = new PlaylistStorage()) != null) {
            try {
                // Read before the load starts, so the age counts from the start of loading.
                long now = System.currentTimeMillis();

                storage.load(this, filename);

                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long ageMillisecs = now - storage.timestamp;
                    // A maxAgeMillisecs of 0, which the screens pass while track info is shown,
                    // makes an earlier saved copy stale. A negative age,
                    // meaning a timestamp later than now, also counts as stale. With the default
                    // limit, a timestamp of 1,000 and a now of 86,402,000 give an age of
                    // 86,401,000, which is over 86,400,000, so the result is STALE.
                    if (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException and is caught first so a missing file
                // is reported as NOT_FOUND, not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Updates the field and then the preference; commit is synchronous, so the value is stored
     * before any broadcast that follows. broadcastError reads the field for its STATUS extra,
     * which is why callers set the status before calling it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.zalmenix.ilissa.Audio130842.PlaylistManager", MODE_PRIVATE
        );
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * STATUS is always taken from the status field, so setStatus has to come first; the filename
     * and playlist id extras are put only when not null, and an empty filename is still included.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio130842_PlaylistManager() {
        super("Audio130842_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread rather than the worker, so a CANCEL lands while a job may still be
     * running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.CANCEL".equals(action)) {
                // Read by the worker after a load and before an expand builds anything.
                cancelled = true;

                if (storage != null) {
                    storage.state = JobState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // The stop leads to onDestroy, which also cancels an expander that is pending or
                // running.
                stopSelf();
            }
        }

        // CANCEL is still handed to super and queued like any other intent; onHandleIntent ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the storage job is left as it is, so only other storage work
        // is cancelled here; an expander that is pending or running is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = JobState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread and branches on its action; every
     * branch first records an in-progress status for the static helpers to report.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME");
                // 86,400,000 ms is the 24-hour default when the extra is absent.
                long maxAgeMillisecs = intent.getLongExtra(
                        "com.zalmenix.ilissa.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L
                );

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Evaluated after the load, so cancellation overrides the outcome even when a
                    // playlist came back.
                    if (cancelled || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent intentAfter = new Intent();
                            intentAfter.setAction("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentAfter.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so getLoadedPlaylist in a receiver returns
                            // the new playlist.
                            loadedPlaylist = playlist;
                            intentAfter.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentAfter);
                        }
                    } else {
                        // STATUS holds what loadPlaylist recorded, such as STALE or NOT_FOUND,
                        // letting receivers tell the cases apart.
                        Intent intentAfter = new Intent();
                        intentAfter.setAction("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intentAfter.addCategory(Intent.CATEGORY_DEFAULT);
                        intentAfter.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.STATUS", status.name());
                        intentAfter.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intentAfter);
                    }
                } else {
                    // A null or empty filename never reaches storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Works from the current static playlist, which a LOAD or setLoadedPlaylist must
                // have set; without one this ends in ERROR_EXPANDING with no id.
                Playlist source = loadedPlaylist;
                Playlist playlist = null;
                if (source != null) {
                    // Saved for the error broadcasts further down.
                    final String playlistId = source.getId();
                    // All four resource ids default to 0, which is not a valid resource id.
                    // getStringArray throws Resources.NotFoundException unless each extra names a
                    // string-array resource; that ends in ERROR_EXPANDING.
                    int filesResourceId = intent.getIntExtra(
                            "com.zalmenix.ilissa.PlaylistManager.extra.FILES_RES_ID", 0
                    );
                    int titlesResourceId = intent.getIntExtra(
                            "com.zalmenix.ilissa.PlaylistManager.extra.TITLES_RES_ID", 0
                    );
                    int descriptionsResourceId = intent.getIntExtra(
                            "com.zalmenix.ilissa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0
                    );
                    int track_typesResourceId = intent.getIntExtra(
                            "com.zalmenix.ilissa.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0
                    );
                    String filename = intent.getStringExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME");
                    // Only an empty string prevents saving; a null filename with
                    // SAVE_AFTER_EXPANDING true leaves doSave true, and savePlaylist then ends in
                    // ERROR_SAVING.
                    boolean doSave = !"".equals(filename)
                            && intent.getBooleanExtra(
                                    "com.zalmenix.ilissa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false
                            );

                    // If CANCEL has already arrived, nothing is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        playlist = null;
                        broadcastError(null, source.getId());
                        // Reported once; the checks below would report it again.
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Put in the field before building so the main thread can cancel it
                            // part way.
                            expander = new PlaylistExpander(
                                    source.getId(), source.getTitle()
                            );
                            if (expander != null) {
                                try {
                                    String[] files = resources.getStringArray(filesResourceId);
                                    String[] titles = resources.getStringArray(titlesResourceId);
                                    String[] descriptions = resources.getStringArray(
                                            descriptionsResourceId
                                    );
                                    String[] track_types = resources.getStringArray(
                                            track_typesResourceId
                                    );

                                    // Starts from the source's id and title, copies its
                                    // description, dates and existing tracks, then appends tracks
                                    // made from the four resource arrays.
                                    playlist = expander
                                            .withDescription(source.getDescription())
                                            .withCreated(source.getCreated())
                                            .withModified(source.getModified())
                                            .withTracks(source.getTracks())
                                            .addTracks(files, titles, descriptions, track_types)
                                            .build();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Cancellation is tested before the result, so a cancel during the build gives
                    // CANCELLED_EXPANDING even if a playlist was returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // When doSave holds, savePlaylist then moves the status on to SAVING and
                        // to SAVED or ERROR_SAVING, after the EXPANDED broadcast has gone out.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent intentAfter = new Intent();
                            intentAfter.setAction("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentAfter.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before sending so receivers and any later SAVE see the
                            // expanded playlist.
                            loadedPlaylist = playlist;
                            intentAfter.putExtra("com.zalmenix.ilissa.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentAfter);
                        }

                        if (doSave) {
                            // This save runs within the same worker call, holding back the next
                            // queued intent until it finishes.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Covers a resource lookup that threw, a null getResources, or a null
                        // build result.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE stores the static playlist as it is now; a null playlist or a null or empty
                // filename leads to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("com.zalmenix.ilissa.PlaylistManager.extra.FILENAME");

                savePlaylist(loadedPlaylist, filename);
            } else if ("com.zalmenix.ilissa.Audio130842.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
}
