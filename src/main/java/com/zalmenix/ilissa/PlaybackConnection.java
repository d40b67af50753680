/*
 * Binds the screen to the playback service. On connect it stores the service on the activity, sets
 * the seek bar, starts blinking for a paused player, reconciles the shared playlist, retries a
 * pending autoplay and refreshes the shuffle and repeat icons. On disconnect it only lowers the
 * connected flag. ServiceConnection callbacks arrive on the main thread, so the activity fields
 * are written there.
 */
package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Audio130989 activity;

    PlaybackConnection(Audio130989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, or these casts throw
        // ClassCastException.
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceConnected = true;

        // set the current position of seek bar
        activity.updateSeekBar();

        // pause the player if the service is paused
        if (activity.audioService.getState() == PlayerState.Paused) {
            // A paused service starts the time display blinking; nothing here stops it for other
            // states.
            if (activity.timeBlinker != null) activity.timeBlinker.startBlinking();
        }

        // refresh playlist if service playlist has different content
        if (activity.playlist != null && activity.audioService != null) {
            // When the service holds a non-empty playlist with a different id, neither branch runs
            // and the two playlists stay different.
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or missing service playlist takes the local one; otherwise a matching
            // service playlist replaces the local one and the adapter's, so the service's content
            // wins.
            if (playlist == null || playlist.size() == 0) {
                // hand the local playlist to the service if its playlist is empty
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.update();
            } else if (activity.playlist.matches(playlist)) {
                // update the local playlist
                activity.playlist = playlist;
                activity.audioService.update();
                // The cast requires the screen's list to use a PlaylistAdapter, or it throws
                // ClassCastException.
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    // setPlaylist also redraws the rows from the service's copy.
                    adapter.setPlaylist(playlist);
                }
            }

            // updateList retries an autoplay it left pending while unbound, and clears the flag.
            if (activity.pendingAutoPlay) {
                activity.updateList(activity.getListView());
            }
        }

        // Runs last so it sees the final playlist and service state, and runs even when playlist
        // is null.
        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
