/*
 * On connect it stores the playback service and sets serviceBound, refreshes the playback UI and
 * starts the time blinker if playback is paused. It then reconciles the playlists, updates the
 * list if a selection is pending, and refreshes the shuffle and repeat icons. On disconnect, only
 * serviceBound is cleared.
 */
package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the channel screen to the playback service and reconciles the two playlists.
 */
final class PlayerServiceConnection implements ServiceConnection {

    final Audio131187 activity;

    PlayerServiceConnection(Audio131187 a) {
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.refreshPlaybackUi();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            if (this.activity.timeBlinker != null) {
                this.activity.timeBlinker.startBlinking();
            }
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist t = this.activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist and is
            // told to update.
            if (t == null || t.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.update();
            } else if (this.activity.playlist.matches(t)) {
                this.activity.playlist = t;
                this.activity.audioService.update();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(t);
                }
            }
            // When selectionPending is set, the list is updated only after the playlists have been
            // reconciled.
            if (this.activity.selectionPending) {
                this.activity.updateList(this.activity.getListView());
            }
        }
        this.activity.updateShuffleIcon(this.activity.getShuffleMode());
        this.activity.updateRepeatIcon(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.serviceBound = false;
    }

}
