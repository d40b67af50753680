/*
 * Reconciles the cache service's per-track states with the playlist and the player, off the UI
 * thread, then refreshes the list if anything changed. doInBackground walks mPlaylist. For each
 * track the cache holds, it marks entries with a missing file as incomplete, starts queued
 * downloads when the network is up, and stops tracks left in PLAYING or STREAMING that are no
 * longer current. When the playback service is bound and shares the playlist, the current item's
 * state becomes STREAMING, PLAYING or PAUSED. The Boolean result tells onPostExecute whether to
 * notify the adapter.
 */
package com.zalmenix.ilissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask {
    /**
     * No constructor sets this, so it must be assigned before execute, because doInBackground
     * reads it at once.
     */
    Audio130842 activity;

    @Override
    protected Object doInBackground(Object[] unused) {
        // Set whenever a state or completeness is written, and returned as the task's result.
        boolean changed = false;

        if ((activity.mPlaylist != null) && (activity.mCacheService != null)) {
            // Read once per run, so every queued item in this pass gets the same network answer.
            boolean preDownload = NetworkState.isAvailable();

            if (activity.mService != null) {
                  // valid is false when the service holds some other playlist; nowItem is then an
                  // empty item, so no track counts as current.
                  boolean valid = activity.mPlaylist.matches(activity.mService.getPlaylist());
                  AudioItem nowItem = null;
                  if (valid) {
                      nowItem = activity.mService.getCurrentItem();
                  } else {
                      nowItem = AudioItem.empty();
                  }

                int plsize = activity.mPlaylist.size();
                // isCancelled is checked before each item, so a cancel stops the pass between
                // items.
                for (int i = 0; (i < plsize) && !isCancelled(); i++) {
                    AudioItem plItem = activity.mPlaylist.getItem(i);
                    if (plItem == null) continue;

                    String url = plItem.getUri();
                    boolean nowObject = plItem.matches(nowItem);

                    if (activity.mCacheService.containsItem(url)) {
                        CacheItem cacheItem = activity.mCacheService.getItem(url);
                        // An entry whose file is missing is marked incomplete.
                        if ((cacheItem.isCached()) && !activity.isTrackCached(url)) {
                            activity.mCacheService.setComplete(url, false);
                            changed = true;
                        }

                        CacheState cacheState = cacheItem.getState();
                        // A queued item starts downloading only if the network is available, the
                        // item is cacheable and not local.
                        if (preDownload && (cacheState == CacheState.QUEUED)) {
                            if (plItem.isCacheable()) {
                                if (!plItem.getType().isLocal()) {
                                    activity.mCacheService.downloadFile(plItem.getUri(), false, false);
                                }
                            }
                        } else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                            // A track still in PLAYING or STREAMING is stopped when another
                            // playlist or another item is now current.
                            if (!valid || !nowObject) {
                                activity.mCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // This runs even for tracks the cache does not contain. A current item that is
                    // neither playing nor paused keeps its state.
                    if (valid && nowObject) {
                        if (activity.mService.isPlaying()) {
                            if (activity.mService.isStreaming()) {
                                activity.mCacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.mCacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.mService.isPaused()) {
                            activity.mCacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without the playback service, only missing files are marked incomplete; no
                // downloads start and no play states are set.
                int plsize = activity.mPlaylist.size();
                for (int i = 0; (i < plsize) && !isCancelled(); i++) {
                    AudioItem plItem = activity.mPlaylist.getItem(i);
                    if (plItem == null) continue;

                    String url = plItem.getUri();

                    if (activity.mCacheService.containsItem(url)) {
                        CacheItem cacheItem = activity.mCacheService.getItem(url);
                        if ((cacheItem.isCached()) && !activity.isTrackCached(url)) {
                            activity.mCacheService.setComplete(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();

        // A cancelled task or a pass with no changes leaves the list alone.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
