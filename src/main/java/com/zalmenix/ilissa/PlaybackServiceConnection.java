/*
 * Connects the activity to the playback service and syncs state on bind. On connect it stores the
 * service, updates the seek bar and starts the elapsed blink if playback is paused. It then
 * reconciles playlists: an empty service playlist is replaced by the activity's, and a matching
 * one replaces both the activity's playlist and the adapter's. Mode icons are refreshed last, and
 * disconnect only clears mIsBound.
 */
package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio130842 activity;

    PlaybackServiceConnection(Audio130842 audio) {
        this.activity = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        AudioService service = (AudioService) ((ServiceBinder) serviceBinder).getService();
        this.activity.mService = service;
        this.activity.mIsBound = true;
        this.activity.updateSeekBar();
        // Only Paused starts the elapsed blink here; other states leave it as it is.
        if (this.activity.mService.getState() == PlayerState.Paused) {
            this.activity.startElapsedBlink();
        }
        if (this.activity.mPlaylist != null && this.activity.mService != null) {
            Playlist serviceList = this.activity.mService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                this.activity.mService.setPlaylist(this.activity.mPlaylist);
                this.activity.mService.update();
                this.activity.mService.setPlaybackMode(this.activity.getPlaylistMode());
            } else {
                // A service playlist that does not match is left alone and the activity keeps its
                // own; the service is then neither updated nor given the mode.
                if (this.activity.mPlaylist.matches(serviceList)) {
                    this.activity.mPlaylist = serviceList;
                    this.activity.mService.update();
                    this.activity.mService.setPlaybackMode(this.activity.getPlaylistMode());
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }
            if (this.activity.mNeedRestore) {
                this.activity.refreshList(this.activity.getListView());
            }
        }
        this.activity.updateModeIcons();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; mService still holds the old reference.
        this.activity.mIsBound = false;
    }
}
