/*
 * Reacts to the loading, expanding, saving and error broadcasts of Audio130989_PlaylistManager.
 * For LOADED and EXPANDED it takes the playlist the manager holds statically, puts the repeat and
 * shuffle modes from preferences on it, and, when the bound service's playlist is absent or
 * matches, copies over the service's current track and player state and hands the playlist to the
 * service. The list and the shuffle and repeat icons are then refreshed. NOT_LOADED starts an
 * expansion, and the progress indicator it shows is hidden by the EXPANDED branch or by an ERROR
 * whose status is ERROR_EXPANDING.
 */
package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio130989$PlaylistManagerReceiver extends BroadcastReceiver {
    public Audio130989$PlaylistManagerReceiver(Audio130989 audio) {
        super();
        activity = audio;
    }

    public void onReceive(Context context, Intent intent) {
        boolean matchesServicePlaylist = false;
        String action = intent.getAction();
        if ("com.zalmenix.ilissa.Audio130989.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // True when a service is bound and its playlist is null or matches the activity's
            // playlist as it was before this broadcast; it must be worked out here, before the
            // assignment below replaces that playlist.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity
                    .playlist)) {
                matchesServicePlaylist = false;
            } else {
                matchesServicePlaylist = true;
            }

            // The stored preferences override whatever repeat and shuffle modes the loaded
            // playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist loadedPlaylist = Audio130989_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity's playlist and the screen as
            // they were.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // Breaking out of this block skips handing the playlist to the service; the screen
                // refresh after it still runs.
                bindPlaylist: {
                    if (activity.audioService != null && activity.playlist != null) {
                        Playlist servicePlaylist = activity.audioService.getPlaylist();
                        if (servicePlaylist != null) {
                            Playlist.sync();
                            // When the service already holds this very object nothing needs
                            // copying; otherwise the new playlist must match the service's one
                            // before it takes over the service's position.
                            if (!servicePlaylist.isSameObject(activity.playlist)) {
                                if (!servicePlaylist.matches(activity.playlist)) {
                                    break bindPlaylist;
                                }

                                // The service's index is kept only if its item is the track the
                                // service is playing; otherwise that item is searched in the new
                                // playlist, first as an item and then by uri, and -1 is used when
                                // nothing plays. Example: the service's index 3 holds track A
                                // while B plays, and B sits at 5 in the new playlist, so the index
                                // becomes 5.
                                int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
                                if (servicePlaylistIndex == -1 || !AudioItem.sameTrack(servicePlaylist.getItem(servicePlaylistIndex), activity.audioService.getCurrentItem())) {
                                    AudioItem currentItem = activity.audioService.getCurrentItem();
                                    if (currentItem != null) {
                                        servicePlaylistIndex = activity.playlist.indexOf(currentItem);
                                        if (servicePlaylistIndex == -1) {
                                            servicePlaylistIndex = activity.playlist.indexOfUri(currentItem.getUri());
                                        }
                                    } else {
                                        servicePlaylistIndex = -1;
                                    }
                                }

                                // -1 or an index outside the new playlist leaves its current index
                                // as loaded.
                                if (activity.playlist.isValidIndex(servicePlaylistIndex)) {
                                    activity.playlist.setCurrentIndex(servicePlaylistIndex);
                                }
                            }

                            activity.playlist.setPlayerState(activity.audioService.getState());
                        }

                        // Also reached when the service has no playlist yet, so it receives this
                        // one.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.update();
                    }
                }

                activity.updateList(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Persists the playlist with the modes just applied, through the manager's SAVE
                // action.
                activity.savePlaylist();
                // Hands over the new playlist when the old one was the service's, including when
                // the block above broke off because the new playlist no longer matches the
                // service's.
                if (matchesServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }

                activity.updateSeekBar();
                // AudioServiceReceiver starts blinking only on a Paused broadcast, so a paused
                // track of the newly bound playlist starts it here.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused && activity.timeBlinker != null) {
                    activity.timeBlinker.startBlinking();
                }
            }
        } else if ("com.zalmenix.ilissa.Audio130989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist starts the manager's EXPAND action and shows the progress indicator.
            activity.expandPlaylist();
        } else if ("com.zalmenix.ilissa.Audio130989.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the LOADED branch, without the save, the seek bar refresh or the blink
            // restart; expandPlaylist sets SAVE_AFTER_EXPANDING on its request.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity
                    .playlist)) {
                matchesServicePlaylist = false;
            } else {
                matchesServicePlaylist = true;
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist loadedPlaylist = Audio130989_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                bindPlaylist: {
                    if (activity.audioService != null && activity.playlist != null) {
                        Playlist servicePlaylist = activity.audioService.getPlaylist();
                        if (servicePlaylist != null) {
                            Playlist.sync();
                            if (!servicePlaylist.isSameObject(activity.playlist)) {
                                if (!servicePlaylist.matches(activity.playlist)) {
                                    break bindPlaylist;
                                }

                                int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
                                if (servicePlaylistIndex == -1 || !AudioItem.sameTrack(servicePlaylist.getItem(servicePlaylistIndex), activity.audioService.getCurrentItem())) {
                                    AudioItem currentItem = activity.audioService.getCurrentItem();
                                    if (currentItem != null) {
                                        servicePlaylistIndex = activity.playlist.indexOf(currentItem);
                                        if (servicePlaylistIndex == -1) {
                                            servicePlaylistIndex = activity.playlist.indexOfUri(currentItem.getUri());
                                        }
                                    } else {
                                        servicePlaylistIndex = -1;
                                    }
                                }

                                if (activity.playlist.isValidIndex(servicePlaylistIndex)) {
                                    activity.playlist.setCurrentIndex(servicePlaylistIndex);
                                }
                            }

                            activity.playlist.setPlayerState(activity.audioService.getState());
                        }

                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.update();
                    }
                }

                activity.updateList(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (matchesServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
            }

            // Runs even when the manager has no playlist, so the indicator shown by expandPlaylist
            // does not stay on.
            activity.hideProgress();
        } else if ("com.zalmenix.ilissa.Audio130989.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to update
        } else if ("com.zalmenix.ilissa.Audio130989.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.zalmenix.ilissa.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for a name that is not a PlaylistStatus constant; a missing
                // status is skipped by the null check.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Expansion is what shows the progress indicator, so only its failure
                        // hides it here.
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Final; set once in the constructor.
     */
    final Audio130989 activity;
}
