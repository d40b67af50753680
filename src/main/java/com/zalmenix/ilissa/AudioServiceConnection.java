/*
 * Links Audio130989 to AudioService when the binding connects. The connection stores the service,
 * refreshes the seek bar and starts the time blinker if playback is paused. It then reconciles the
 * two playlists and refreshes the shuffle and repeat icons. Disconnecting only clears
 * serviceConnected and keeps the service reference.
 */
package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Audio130989 audio;

    AudioServiceConnection(Audio130989 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceConnected = true;

        audio.updateSeekBar();

        // A paused service shows a blinking time display, and only when the blinker exists.
        if (audio.audioService.getState() == PlayerState.Paused) {
            if (audio.timeBlinker != null) audio.timeBlinker.startBlinking();
        }

        if ((audio.playlist != null) && (audio.audioService != null)) {
            Playlist service_playlist = audio.audioService.getPlaylist();

            if ((service_playlist == null) || (service_playlist.size() == 0)) {

                // the service has no tracks yet, hand it our playlist
                audio.audioService.setPlaylist(audio.playlist);

                audio.audioService.update();
            } else {
                // When the service already holds a matching playlist, the service's copy wins and
                // replaces ours.
                if (audio.playlist.matches(service_playlist)) {
                    audio.playlist = service_playlist;
                    audio.audioService.update();

                    /**
                     * Show the service's playlist in the list.
                     */
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(service_playlist);
                    }
                }
            }

            // This runs after the reconciliation, whichever branch ran, and only when the activity
            // has a playlist.
            if (audio.pendingAutoPlay) {
                audio.updateList(audio.getListView());
            }
        }

        // The icons are refreshed on every connect, even when there is no playlist, using the
        // current modes.
        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.serviceConnected = false;
    }
}
