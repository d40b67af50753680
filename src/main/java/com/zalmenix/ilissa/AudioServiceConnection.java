package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Audio130836 audio;

    AudioServiceConnection(Audio130836 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;

        audio.updateSeekBar();

        Audio130836.access$4000();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio130836.access$6800(audio);
        }

        // Without a local playlist, the service's playlist is left untouched.
        if ((audio.playlist != null) && (audio.audioService != null)) {
            Playlist service_playlist = audio.audioService.getPlaylist();

            if ((service_playlist == null) || (service_playlist.size() == 0)) {

                // the service has no tracks yet, hand it our playlist
                audio.audioService.setPlaylist(audio.playlist);

                audio.audioService.loadCurrentTrack();

                audio.audioService.setShuffle(Audio130836.access$4800());
            } else {
                // When the service already holds a different playlist, the service's copy wins and
                // replaces ours.
                if (audio.playlist.differsFrom(service_playlist)) {
                    audio.playlist = service_playlist;
                    audio.audioService.loadCurrentTrack();
                    audio.audioService.setShuffle(Audio130836.access$4800());
                    Audio130836.access$4800();

                    /**
                     * Show the service's playlist in the list.
                     */
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    // The list adapter may be absent; then only the field changes.
                    if (adapter != null) {
                        adapter.setPlaylist(service_playlist);
                    }
                }
            }

            Audio130836.access$4800();

            // Pending sync runs only after the playlists are reconciled above.
            if (audio.playlistSyncPending) {
                Audio130836.access$7600(audio);
                Audio130836.access$7700(audio);
            }
        }

        Audio130836.access$7100(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
