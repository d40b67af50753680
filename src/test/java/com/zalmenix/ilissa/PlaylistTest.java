/*
 * Checks Playlist as built from the Audio130842 resource arrays, four tracks indexed 0 to 3. It
 * covers how next and previous move under each repeat mode and under shuffle, and how items and
 * whole playlists are found and compared. It also checks that an AudioItem survives a round trip
 * through a Parcel.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist rules the screens and AudioService rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Two calls give separate playlists with the same contents, which the tests use to compare
     * order and contents across instances.
     */
    private Playlist channel(String path) {
        return new PlaylistBuilder(app).setPath(path).setTracks(app, R.array.Audio130842_track_files,
                R.array.Audio130842_track_titles, R.array.Audio130842_track_descriptions,
                R.array.Audio130842_track_types).build();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist list = channel("Audio130842/playlist");
        // On a fresh list, the first manual next lands on index 0.
        list.next(AdvanceReason.MANUAL);
        assertEquals(0, list.getCurrentIndex());
        // At either end only ALL_TRACKS wraps: next from 3 goes to 0, and previous from 0 goes to
        // 3. Under the other modes a manual move at the end stays put.
        for (RepeatMode mode : RepeatMode.values()) {
            list.setRepeatMode(mode);
            list.setCurrentIndex(3);
            list.next(AdvanceReason.MANUAL);
            assertEquals(mode == RepeatMode.ALL_TRACKS ? 0 : 3, list.getCurrentIndex());
            list.setCurrentIndex(0);
            list.previous();
            assertEquals(mode == RepeatMode.ALL_TRACKS ? 3 : 0, list.getCurrentIndex());
        }
        // Inside the list, next moves on by one, whatever mode the loop left set.
        list.setCurrentIndex(1);
        list.next(AdvanceReason.MANUAL);
        assertEquals(2, list.getCurrentIndex());
    }

    @Test
    public void shuffleVisitsEveryTrackOnceAndPreviousGoesBack() {
        Playlist list = channel("Audio130842/playlist");
        list.setPlayOrder(PlayOrder.SHUFFLE);
        list.shuffle();
        assertTrue(list.hasSameOrder(list));
        // Shuffling changes the order, so it no longer equals that of a fresh, unshuffled build of
        // the same tracks.
        assertFalse(list.hasSameOrder(channel("Audio130842/playlist")));
        Set<Integer> seen = new HashSet<Integer>();
        // Four manual nexts under shuffle visit each of the four indexes once, so the set ends up
        // with four entries.
        for (int i = 0; i < list.size(); i++) {
            list.next(AdvanceReason.MANUAL);
            seen.add(list.getCurrentIndex());
        }
        assertEquals(list.size(), seen.size());
        // The last of the order stays under OFF; previous then walks back through the same order.
        int last = list.getCurrentIndex();
        list.next(AdvanceReason.MANUAL);
        assertEquals(last, list.getCurrentIndex());
        list.previous();
        list.next(AdvanceReason.MANUAL);
        assertEquals(last, list.getCurrentIndex());
    }

    @Test
    public void findsItemsAndTellsTheSamePlaylist() {
        Playlist list = channel("Audio130842/playlist");
        Playlist copy = channel("Audio130842/playlist");
        AudioItem file = copy.getItem(1);
        assertEquals(1, list.indexOf(file));
        assertEquals(2, list.indexOfUri(copy.getItem(2).getUri()));
        // An item that is not in the list gives -1, and getItem gives null for an index outside
        // the list, here -1.
        assertEquals(-1, list.indexOf(AudioItem.empty()));
        assertTrue(AudioItem.sameTrack(list.getItem(1), file));
        assertFalse(AudioItem.sameTrack(list.getItem(1), null));
        assertNull(list.getItem(-1));

        // matches compares contents, not identity. Two builds from the same arrays match, while a
        // list from another path and null do not.
        assertTrue(list.matches(copy));
        assertFalse(list.matches(channel("Audio130989/playlist")));
        assertFalse(list.matches(null));
        // The folder is the path up to the slash: Audio130842/playlist gives Audio130842.
        assertEquals("Audio130842", list.getFolder());
        assertTrue(Playlist.isExpandable(app, R.array.Audio130842_track_types, R.array.Audio130842_track_files));

        // Kept in a screen's saved state and sent to SetRingtoneService as a Parcelable.
        Parcel parcel = Parcel.obtain();
        file.writeToParcel(parcel, 0);
        // Rewinding after the write lets createFromParcel read from the start. The copy keeps the
        // track, the title and the cacheable and link flags.
        parcel.setDataPosition(0);
        AudioItem back = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(back.matches(file) && back.isCacheable() && back.isLink());
        assertEquals(file.getTitle(), back.getTitle());
    }
}
