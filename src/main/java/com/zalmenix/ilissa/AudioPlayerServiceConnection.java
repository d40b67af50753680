package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlayerServiceConnection implements ServiceConnection {
    final Audio130838 activity;

    AudioPlayerServiceConnection(Audio130838 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, or these casts throw
        // ClassCastException.
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;

        // set the current position of seek bar
        activity.updateSeekBar();
        Audio130838.refreshPlayerViews();

        // pause the player if the service is paused
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.doPause();
        }

        // refresh playlist if service playlist has different content
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or missing service playlist takes the local one; otherwise a differing
            // service playlist replaces the local one and the adapter's, so the service's content
            // wins.
            if (playlist == null || playlist.size() == 0) {
                // hand the local playlist to the service if its playlist is empty
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.applyPlaylistState(Audio130838.refreshPlaylistState());
            } else if (activity.playlist.differsFrom(playlist)) {
                // update the local playlist
                activity.playlist = playlist;
                activity.audioService.preparePlaylist();
                activity.audioService.applyPlaylistState(Audio130838.refreshPlaylistState());
                Audio130838.refreshPlaylistState();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio130838.refreshPlaylistState();

            // The flag is cleared before the move, so the move to the current item happens once
            // per pending sync.
            if (activity.playlistSyncPending) {
                // clear playlist sync pending status
                activity.clearPlaylistSyncPending();
                // move to current item
                activity.moveToCurrentItem();
            }
        }

        // Runs last so it sees the final playlist and service state, and runs even when playlist
        // is null.
        activity.updateShellState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
