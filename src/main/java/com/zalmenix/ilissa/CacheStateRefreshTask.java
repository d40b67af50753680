/*
 * Background pass that brings each playlist item's cache entry in line with the cached files and
 * with what the playback service is doing. doInBackground returns a Boolean change flag.
 * onPostExecute, which runs on the UI thread, calls notifyDataSetChanged only when that flag is
 * true and the task was not cancelled. Without an audio service, only the completeness check runs.
 */
package com.zalmenix.ilissa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask {

    /**
     * Must be assigned before execute, because doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Audio131187 activity;

    CacheStateRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean online = NetworkState.isAvailable();
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                // When another playlist is playing, currentItem is AudioItem.empty(). Since
                // isCurrent only counts together with isCurrentPlaylist, no item is then treated
                // as current.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // isCancelled is checked on each iteration, so a cancel ends the scan early and
                // changed keeps whatever it had reached.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        boolean isCurrent = audioItem.matches(currentItem);
                        if (this.activity.audioCacheService.containsItem(url)) {
                            CacheItem item = this.activity.audioCacheService.getItem(url);
                            // A complete entry is marked incomplete unless its file is cached.
                            if (item.isCached() && !this.activity.isCached(url)) {
                                this.activity.audioCacheService.setComplete(url, false);
                                changed = true;
                            }
                            CacheState state = item.getState();
                            // Queued entries restart their download only while online, and only
                            // for cacheable items whose type is not local.
                            if (online && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getType().isLocal()) {
                                    this.activity.audioCacheService.downloadFile(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs whether or not the cache service held an entry. Every status write
                        // sets changed, even when the status was already the same, so the list
                        // refreshes on each pass while playing or paused.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only completeness flags whose files are no longer
                // cached get reset.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        if (this.activity.audioCacheService.containsItem(url) && this.activity.audioCacheService.getItem(url).isCached()
                                && !this.activity.isCached(url)) {
                            this.activity.audioCacheService.setComplete(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // doInBackground returns a Boolean on every path, so the cast and the unboxing in the
        // condition hold.
        if (!isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

}
