package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ScreenServiceConnection implements ServiceConnection {
    final Audio130845 activity;

    ScreenServiceConnection(Audio130845 audio) {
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
        Audio130845.refreshPlayerState();
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
            Audio130845.updatePausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist serviceList = this.activity.audioService.getPlaylist();
            // A null or empty service list gets the activity's playlist pushed into it. A
            // non-empty one is adopted only when it matches, so both then share the service's
            // Playlist object.
            if (serviceList == null || serviceList.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setPlaybackMode(Audio130845.getPlaybackMode());
            } else {
                if (this.activity.playlist.matches(serviceList)) {
                    this.activity.playlist = serviceList;
                    this.activity.audioService.preparePlaylist();
                    this.activity.audioService.setPlaybackMode(Audio130845.getPlaybackMode());
                    Audio130845.getPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }
            Audio130845.getPlaybackMode();
            // The list is restored only after the playlist has been settled with the service.
            if (this.activity.listNeedsRestore) {
                Audio130845.restoreList(this.activity);
                Audio130845.restoreListPosition(this.activity);
            }
        }
        Audio130845.refreshAll(this.activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService still holds the old reference.
        this.activity.serviceBound = false;
    }
}
