package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the browser screen to the playback service and reconciles the two playlists.
 */
final class PlayerServiceConnection implements ServiceConnection {

    final Audio131302 activity;

    PlayerServiceConnection(Audio131302 a) {
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.refreshPlaybackUi();
        Audio131302 audio131302 = this.activity;
        Audio131302.access$4000();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio131302.access$6800(this.activity);
        }
        // audioService was just assigned, so only a missing playlist skips the sync.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist t = this.activity.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by this screen's playlist. A service
            // playlist with different tracks is left untouched.
            if (t == null || t.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                AudioService audioService = this.activity.audioService;
                Audio131302 originSource = this.activity;
                audioService.setOrigin(Audio131302.access$4800());
            } else if (this.activity.playlist.hasSameTracks(t)) {
                this.activity.playlist = t;
                this.activity.audioService.refreshPlaylist();
                AudioService audioService2 = this.activity.audioService;
                Audio131302 originSource = this.activity;
                audioService2.setOrigin(Audio131302.access$4800());
                Audio131302 refreshSource = this.activity;
                Audio131302.access$4800();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(t);
                }
            }
            Audio131302 notifySource = this.activity;
            Audio131302.access$4800();
            // A pending selection is handled only after the playlists are reconciled.
            if (this.activity.selectionPending) {
                Audio131302.access$7600(this.activity);
                Audio131302.access$7700(this.activity);
            }
        }
        // Runs on every connect, even when there is no playlist.
        Audio131302.access$7100(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; the audioService reference is kept.
        this.activity.serviceBound = false;
    }

}
