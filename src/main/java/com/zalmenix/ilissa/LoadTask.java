/*
 * Walks the screen's playlist on an AsyncTask worker thread and brings the cache service's
 * per-item records into line with the files on disk and with the audio service's player.
 * doInBackground returns whether any record changed, and onPostExecute uses that on the UI thread
 * to redraw the list. The activity field must be set before execute, because every step reads the
 * playlist, cache service and audio service through it. The background pass makes only reads and
 * setter calls on the activity's services and never touches views.
 */
package com.zalmenix.ilissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries with file availability and player state;
 * onPostExecute refreshes the list when anything changed.
 */
final class LoadTask extends AsyncTask {
    /**
     * Assigned by the caller before execute; a null here throws NullPointerException in
     * doInBackground. Activity state is read from the worker thread without locking.
     */
    Audio130989 activity;

    /**
     * Builds one Boolean for onPostExecute: each changed record sets updateNeeded and nothing
     * clears it, so a single change anywhere is enough for a redraw. params are ignored.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // returns true if an update is needed
        boolean updateNeeded = false;

        // With no playlist or no cache service nothing is checked and false is returned.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // check network status; it is read once per run, so a network change during the loop
            // is seen only on the next run.
            boolean cachingAllowed = NetworkState.isAvailable();
            // The branch depends on whether the audio service is bound at this moment; without it
            // the service's current item and play state cannot be known.
            if (activity.audioService != null) {
                // audio service loaded
                boolean playlistCached = activity.playlist.matches(activity.audioService.getPlaylist());
                // When the service holds another playlist, currentItem is the empty item and the
                // player-state sync below is skipped because playlistCached is false.
                AudioItem currentItem = playlistCached ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = activity.playlist.size();
                for (int i = 0; i < itemCount; i++) {
                    // Cancellation is checked once per item, so it takes effect before the next
                    // item, never mid-item.
                    if (isCancelled()) {
                        // Breaking rather than returning still hands back the updateNeeded
                        // gathered so far.
                        break;
                    }

                    AudioItem item = activity.playlist.getItem(i);
                    // getItem returns null for an index outside the playlist, for example when it
                    // shrank after itemCount was read, so such indexes are skipped.
                    if (item != null) {
                        String filename = item.getUri();
                        // Compared with currentItem, which is the empty item when the service
                        // holds another playlist; the checks below also require playlistCached, so
                        // that case never counts as the playing song.
                        boolean playingCachedSong = item.matches(currentItem);
                        // Only items that have a record are checked against disk and for queued or
                        // stale states.
                        if (activity.audioCacheService.containsItem(filename)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(filename);
                            // remove from cache if item is missing
                            if (cacheItem.isCached() && !activity.isCached(filename)) {
                                // A record that claims a complete file while the activity finds
                                // none on disk is marked incomplete, and the list is redrawn.
                                activity.audioCacheService.setComplete(filename, false);
                                updateNeeded = true;
                            }

                            // At most one branch applies per item: QUEUED items are started when
                            // the network is up, PLAYING or STREAMING ones are checked for
                            // staleness, and other states pass through.
                            CacheState cacheState = cacheItem.getState();
                            // Queued items start caching only here; startCaching does not set
                            // updateNeeded, so no list refresh follows from it.
                            if (cachingAllowed && cacheState == CacheState.QUEUED) {
                                // need to process this item
                                if (item.isCacheable() && !item.getType().isLocal()) // update only if item is enabled
                                    activity.audioCacheService.downloadFile(item.getUri(), false, false);
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // fix state
                                if (!playlistCached || !playingCachedSong) {
                                    // A PLAYING or STREAMING state on anything but the service's
                                    // current item is stale and reset.
                                    activity.audioCacheService.setStatus(filename, CacheState.STOPPED);
                                    // The player sync below needs both playlistCached and
                                    // playingCachedSong, so for an item reset here it never runs
                                    // and STOPPED stays.
                                    updateNeeded = true;
                                }
                            }
                        }
                        // Runs even for items the cache service does not contain; a stopped player
                        // leaves the state untouched.
                        if (playlistCached && playingCachedSong) {
                            // update cache state to match player state
                            if (activity.audioService.isPlaying()) {
                                // currently playing or streaming
                                if (activity.audioService.isStreaming()) {
                                    // currently streaming
                                    activity.audioCacheService.setStatus(filename, CacheState.STREAMING);
                                    // Streaming is tested before playing because isPlaying covers
                                    // both; for example, a streamed current item gets STREAMING,
                                    // not PLAYING.
                                    updateNeeded = true;
                                } else {
                                    // currently playing
                                    activity.audioCacheService.setStatus(filename, CacheState.PLAYING);
                                    // As with STREAMING, the flag is set whether or not the state
                                    // actually changed, so every run while the current item plays
                                    // or is paused ends in a redraw.
                                    updateNeeded = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                // currently paused
                                activity.audioCacheService.setStatus(filename, CacheState.PAUSED);
                                updateNeeded = true;
                            }
                        }
                    }
                }
            } else {
                // service not loaded, only check for missing items
                int itemCount = activity.playlist.size();
                // Without the audio service only the missing-file check runs; no state is reset
                // and no queued item is started.
                for (int i = 0; i < itemCount; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String filename = item.getUri();
                        if (activity.audioCacheService.containsItem(filename)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(filename);
                            // remove from cache if item is missing
                            if (cacheItem.isCached() && !activity.isCached(filename)) {
                                activity.audioCacheService.setComplete(filename, false);
                                updateNeeded = true;
                            }
                        }
                    }
                }
            }
        } else if (activity.playlist != null && activity.audioCacheService == null) {
            // can't update cache if service isn't available
        }

        // return value is used in onPostExecute()
        return updateNeeded;
    }

    /**
     * Runs on the UI thread, so touching the adapter is allowed here; the cast below throws
     * ClassCastException if the screen's list adapter is not a BaseAdapter.
     */
    @Override
    protected final void onPostExecute(Object object) {
        // doInBackground always returns a Boolean, never null.
        Boolean updateNeeded = (Boolean)object;
        // A cancelled task skips the refresh even if entries changed.
        if (!isCancelled() && updateNeeded) {
            // refresh the view
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // With no adapter the list is not refreshed, but the cache changes still stand.
            if (adapter != null) {
                // Only triggers the list to rebind its rows from the adapter's current data.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The empty body means no cleanup runs on cancellation, so records changed before the cancel
     * stay changed.
     */
    @Override
    protected final void onCancelled() {
        // nothing for now
    }
}
