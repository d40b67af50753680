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
        // The binder must be a ServiceBinder holding an AudioService; any other binder throws
        // ClassCastException here.
        AudioService service = (AudioService) ((ServiceBinder) serviceBinder).getService();
        this.activity.audioService = service;
        this.activity.serviceBound = true;
        // The service reference and bound flag are set before the seek bar and state refreshes,
        // which read them.
        this.activity.updateSeekBar();
        Audio130842.refreshPlayerState();
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
            Audio130842.updatePausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist serviceList = this.activity.audioService.getPlaylist();
            // A null or empty service list gets the activity's playlist pushed into it. A
            // non-empty one is adopted only when it matches, so both then share the service's
            // Playlist object.
            if (serviceList == null || serviceList.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setPlaybackMode(Audio130842.getPlaybackMode());
            } else {
                if (this.activity.playlist.matches(serviceList)) {
                    this.activity.playlist = serviceList;
                    this.activity.audioService.preparePlaylist();
                    this.activity.audioService.setPlaybackMode(Audio130842.getPlaybackMode());
                    Audio130842.getPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }
            Audio130842.getPlaybackMode();
            // The list is restored only after the playlist has been settled with the service.
            if (this.activity.listNeedsRestore) {
                Audio130842.restoreList(this.activity);
                Audio130842.restoreListPosition(this.activity);
            }
        }
        Audio130842.refreshAll(this.activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService still holds the old reference.
        this.activity.serviceBound = false;
    }
}
