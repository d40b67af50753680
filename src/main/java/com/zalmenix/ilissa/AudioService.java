/*
 * Owns at most one MediaPlayer at a time and moves it through Stopped, Preparing, Playing and
 * Paused. Each change is reported to the playlist and then as a broadcast. Start commands carry
 * the play, pause, stop, previous and next actions, while bound screens call the package-private
 * methods directly. play always releases the old player and prepares the new one asynchronously,
 * so Playing only arrives in onPrepared. At a track's end, onCompletion uses the playlist's repeat
 * mode and cursor to choose the next track or stop.
 */
package com.zalmenix.ilissa;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Plays the playlist a screen hands it with MediaPlayer. The screens bind it
 * (see {@link ServiceBinder}), give it their Playlist with setPlaylist, and
 * control it with the play, pause, stop, previous and next actions. It tells
 * them what it does with the broadcasts their AudioServiceReceiver reads.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String ACTION_PLAY = "com.zalmenix.ilissa.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.zalmenix.ilissa.audio.action.PAUSE";
    static final String ACTION_STOP = "com.zalmenix.ilissa.audio.action.STOP";
    static final String ACTION_PREVIOUS = "com.zalmenix.ilissa.audio.action.PREVIOUS";
    static final String ACTION_NEXT = "com.zalmenix.ilissa.audio.action.NEXT";
    static final String EXTRA_TRACK_INDEX = "com.zalmenix.ilissa.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.zalmenix.ilissa.extra.PLAYER_TYPE";

    static final String STATE_CHANGED = "com.zalmenix.ilissa.broadcast.STATE_CHANGED";
    static final String POSITION_CHANGED = "com.zalmenix.ilissa.broadcast.POSITION_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = "com.zalmenix.ilissa.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String TRACK_CHANGED = "com.zalmenix.ilissa.broadcast.TRACK_CHANGED";
    static final String ERROR = "com.zalmenix.ilissa.broadcast.ERROR";
    static final String EXTRA_STATE = "com.zalmenix.ilissa.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "com.zalmenix.ilissa.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.zalmenix.ilissa.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.zalmenix.ilissa.extra.ERROR_MESSAGE";

    // The cache tasks read these from their background threads.
    private volatile Playlist playlist;
    private volatile AudioItem currentItem;
    private volatile PlayerState state = PlayerState.Stopped;
    private volatile boolean prepared;
    private MediaPlayer player;
    private int playerType;
    private boolean allowPlaylistSwitch;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            // The default is the current playerType, so a PLAY without the extra keeps the last
            // value, and every STATE_CHANGED echoes it.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            Playlist list = playlist;
            // With no index extra, the playlist's current index is used. With no playlist the
            // index is -1, which the next check rejects.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, null != list ? list.getCurrentIndex() : -1);
            if (null != list && list.isValidIndex(index)) {
                list.setCurrentIndex(index);
                AudioItem item = list.getItem(index);
                // A different track, or any track while stopped, starts from the beginning. The
                // same track while paused resumes, and the same track while Playing or Preparing
                // is left alone. For example, PLAY with index 2 while track 2 is paused calls
                // resume, not play.
                if (!AudioItem.sameTrack(item, currentItem) || PlayerState.Stopped == state) {
                    play(item);
                } else if (PlayerState.Paused == state) {
                    resume();
                }
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            // The screens send previous and next only while the service plays their playlist.
            playlist.previous();
            play(playlist.getCurrentItem());
        } else if (ACTION_NEXT.equals(action)) {
            playlist.next(AdvanceReason.MANUAL);
            play(playlist.getCurrentItem());
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed, so playback needs a new command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /** Loads the item into a new MediaPlayer; it starts once prepared. */
    private void play(AudioItem item) {
        // Releasing first keeps one player and one wake lock at a time. It also clears prepared,
        // so position queries return -1 until the new track is ready.
        release();
        // A null item, such as a playlist with no current track, ends in Stopped rather than an
        // error.
        if (null == item) {
            setState(PlayerState.Stopped);
            return;
        }
        currentItem = item;
        // TRACK_CHANGED goes out before loading, so screens learn of the new track even if opening
        // it fails.
        broadcast(new Intent(TRACK_CHANGED));
        player = new MediaPlayer();
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // An asset is in the playlist's folder, as the screens' Track Info opens it.
                String folder = null != playlist ? playlist.getFolder() : null;
                // A folder of "music" and a uri of "a.mp3" give "music/a.mp3". A null or empty
                // folder uses the uri as it is.
                String path = null == folder || 0 == folder.length() ? item.getUri() : folder + "/" + item.getUri();
                AssetFileDescriptor fd = getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            // Preparing is announced before prepareAsync, because onPrepared may follow at any
            // time after that call.
            setState(PlayerState.Preparing);
            broadcast(new Intent(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
            player.prepareAsync();
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so the extra is never null.
            fail(String.valueOf(e.getMessage()));
        }
    }

    private void pause() {
        // Only a Playing player pauses; in Preparing or Stopped the command is ignored.
        if (PlayerState.Playing == state) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    /**
     * Both callers have a prepared player: onPrepared, and PLAY on the paused current track.
     */
    private void resume() {
        player.start();
        setState(PlayerState.Playing);
    }

    private void stop() {
        release();
        setState(PlayerState.Stopped);
    }

    private void release() {
        // prepared is cleared even when there is no player, so the getters never reach a released
        // one.
        prepared = false;
        if (null != player) {
            player.release();
            player = null;
        }
    }

    private void fail(String message) {
        // Stopping first means the screens see Stopped before the ERROR broadcast.
        stop();
        broadcast(new Intent(ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void setState(PlayerState newState) {
        state = newState;
        // The playlist is updated first, so a receiver of STATE_CHANGED that reads the playlist
        // finds it current.
        if (null != playlist) {
            playlist.setPlayerState(newState);
        }
        broadcast(new Intent(STATE_CHANGED).putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepared is set before resume, so getPosition and seekTo already work when the Playing
        // broadcast goes out.
        prepared = true;
        resume();
    }

    /** At the end of a track: the same one again under ONE_TRACK, else the next in play order. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Read once, so the checks below all see the same playlist.
        Playlist list = playlist;
        if (null == list) {
            stop();
        } else if (RepeatMode.ONE_TRACK == list.getRepeatMode()) {
            play(currentItem);
        } else {
            int index = list.getCurrentIndex();
            list.next(AdvanceReason.COMPLETED);
            // Past the last track the cursor stays, unless ALL_TRACKS wraps it.
            if (index == list.getCurrentIndex() && RepeatMode.ALL_TRACKS != list.getRepeatMode()) {
                stop();
            } else {
                play(list.getCurrentItem());
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("MediaPlayer error " + what + " (" + extra + ")");
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the screen's own Playlist object; the screen keeps changing it. */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Brings a playlist just handed over in line with the player's state. */
    void update() {
        if (null != playlist) {
            playlist.setPlayerState(state);
        }
    }

    /** An explicit play, pause, stop or seek passes false: no playlist change is wanted. */
    void setAllowPlaylistSwitch(boolean allow) {
        allowPlaylistSwitch = allow;
    }

    boolean isPlaylistChangeRequested() {
        return allowPlaylistSwitch;
    }

    /** Sets the play order of the playlist being played. */
    void setPlaybackMode(PlayOrder order) {
        if (null != playlist) {
            playlist.setPlayOrder(order);
        }
    }

    PlayerState getState() {
        return state;
    }

    boolean isPrepared() {
        return prepared;
    }

    /** The position in milliseconds, -1 when no track is prepared. */
    int getPosition() {
        // -1 also covers Preparing, when a player exists but is not ready yet.
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** The duration in milliseconds, -1 when no track is prepared. */
    int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    void seekTo(int position) {
        // Ignored until the track is prepared; POSITION_CHANGED only follows an actual seek.
        if (prepared) {
            player.seekTo(position);
            broadcast(new Intent(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
        }
    }

    boolean isPlaying() {
        return PlayerState.Playing == state;
    }

    boolean isPaused() {
        return PlayerState.Paused == state;
    }

    boolean isStopped() {
        return PlayerState.Stopped == state;
    }

    /** True until the service is given its first track to play. */
    boolean isIdle() {
        // Stays false after a stop, because stop leaves currentItem set.
        return null == currentItem;
    }

    /** Whether the current track comes over the network rather than from the app. */
    boolean isStreaming() {
        AudioItem item = currentItem;
        return null != item && item.isLink();
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The current track's title, or its address when it has none. */
    String getNowPlayingText() {
        AudioItem item = currentItem;
        if (null == item) {
            return "";
        }
        String title = item.getTitle();
        // A null or empty title falls back to the uri, so a stream with no title shows its
        // address.
        return null != title && 0 != title.length() ? title : item.getUri();
    }

    void setRepeatMode(RepeatMode mode) {
        if (null != playlist) {
            playlist.setRepeatMode(mode);
        }
    }

    RepeatMode getRepeatMode() {
        // With no playlist, the defaults OFF and SEQUENTIAL are reported, and the matching setters
        // above do nothing.
        return null != playlist ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    PlayOrder getPlayOrder() {
        return null != playlist ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }
}
