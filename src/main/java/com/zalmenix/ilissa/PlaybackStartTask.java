package com.zalmenix.ilissa;

final class PlaybackStartTask implements Runnable {

    final Audio130836 audio;

    final AudioItem item;

    final TrackMetadata loadResult;

    PlaybackStartTask(Audio130836 audio, AudioItem item,
                      TrackMetadata loadResult) {
        this.audio = audio;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public void run() {
        // Touches activity dialogs, so it must run on the UI thread; showingTrackInfo is set
        // before dialog 2 shows.
        audio.removeDialog(3);
        Audio130836.access$3200(audio, item, loadResult);
        Audio130836.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio130836.access$4100(audio, item.getSource());
    }
}
