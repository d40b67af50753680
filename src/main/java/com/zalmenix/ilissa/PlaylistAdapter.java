/*
 * Feeds a ListView from a Playlist: getCount, getItem and getView read it by position, and
 * setPlaylist swaps the source and triggers a redraw. Rows are inflated from rowLayout only when
 * no convertView is offered, and otherwise reused.
 */
package com.zalmenix.ilissa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a screen's track list. The row layout shows the title in android:id/text1 and the
 * description in android:id/text2; the playlist's current track is highlighted while the player
 * is not stopped.
 */
final class PlaylistAdapter extends BaseAdapter {
    private static final int HIGHLIGHT_COLOR = 0x603399FF;

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist gives an empty list, so the list does not ask for items or views.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a row slot, not a track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        // Example: current index 2 with a Paused player highlights row 2; a Stopped player
        // highlights none.
        boolean current = playlist.getCurrentIndex() == position
                && playlist.getPlayerState() != PlayerState.Stopped;
        // Setting the color on every bind, including 0 for other rows, clears a highlight left on
        // a reused row.
        row.setBackgroundColor(current ? HIGHLIGHT_COLOR : 0);
        return row;
    }
}
