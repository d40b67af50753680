/*
 * A Runnable that replaces the "getting track info" dialog of Audio130989 with the track info
 * dialog. It removes the progress dialog, stores the loaded metadata for the item, sets
 * showingTrackInfo and then shows the dialog.
 */
package com.zalmenix.ilissa;

final class PlaybackStartTask implements Runnable {

    final Audio130989 audio;

    final AudioItem item;

    final TrackMetadata loadResult;

    PlaybackStartTask(Audio130989 audio, AudioItem item,
                      TrackMetadata loadResult) {
        this.audio = audio;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio130989.ID_DIALOG_GETTING_TRACK_INFO);
        audio.setStreamTrackInfo(item, loadResult);
        audio.showingTrackInfo = true;
        audio.showDialog(Audio130989.ID_DIALOG_TRACK_INFO);
    }
}
