/*
 * Runs SetRingtoneService synchronously under Robolectric with an intent that carries an
 * AudioItem, a folder name and the ringtone type, then catches the single broadcast it answers
 * with (RINGTONE_SET or ERROR) through a receiver registered before each test. One test serves the
 * track from a local StreamServer and checks that the default ringtone now points at a local copy
 * of the whole file. The other checks that a STREAM item and a file the server answers 404 for
 * both give ERROR and leave the default ringtone unset.
 */
package com.zalmenix.ilissa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import streamserver.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final int PORT = 28767;
    /**
     * File URLs on this port are answered by StreamServer from stubs/files, and names it lacks get
     * a 404.
     */
    private static final String FILES = "http://localhost:" + PORT + "/files/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> answers = new ArrayList<Intent>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(SetRingtoneService.RINGTONE_SET);
        filter.addAction(SetRingtoneService.ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are delivered on the main looper, so nothing lands here until
                // setAsSound idles it.
                answers.add(intent);
            }
        }, filter);
    }

    /**
     * Precondition: answers is empty on entry, since exactly one broadcast per request is
     * asserted; a service that answered twice or not at all fails here.
     */
    private Intent setAsSound(AudioItem item) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.AUDIO_ITEM, item);
        intent.putExtra(SetRingtoneService.AUDIO_FOLDER, "Audio130842");
        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // onHandleIntent is called directly on the test thread, so the service's work has finished
        // before the next line, and any exception it throws fails the test.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        // Delivers the broadcast the service sent, which is queued on the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void fileTrackBecomesTheDefaultRingtone() throws Exception {
        StreamServer server = StreamServer.start(PORT);
        try {
            Intent answer = setAsSound(new AudioItem(FILES + "track130842_morning.mp3", "Morning", "", TrackType.FILE));
            assertEquals(SetRingtoneService.RINGTONE_SET, answer.getAction());
        } finally {
            // The server is stopped before the ringtone is read, so the length check below can
            // only pass if the bytes were already stored locally.
            server.stop();
        }
        // The default ringtone is the copy of the whole file.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        InputStream copy = app.getContentResolver().openInputStream(ringtone);
        assertEquals(new File("stubs/files/track130842_morning.mp3").length(), copy.available());
        copy.close();
    }

    @Test
    public void liveStreamOrMissingFileAnswersWithAnError() throws Exception {
        // Nothing is started on port 8765 in this test, and only an ERROR action with a non-null
        // message is required.
        Intent answer = setAsSound(new AudioItem("http://localhost:8765/stream", "Live", "", TrackType.STREAM));
        assertEquals(SetRingtoneService.ERROR, answer.getAction());
        assertNotNull(answer.getStringExtra(SetRingtoneService.ERROR_MESSAGE));
        // Cleared because setAsSound asserts that the list holds exactly one answer.
        answers.clear();
        StreamServer server = StreamServer.start(PORT);
        try {
            // StreamServer answers 404 for this name, since stubs/files has no such file.
            answer = setAsSound(new AudioItem(FILES + "missing.mp3", "Gone", "", TrackType.FILE));
        } finally {
            server.stop();
        }
        assertEquals(SetRingtoneService.ERROR, answer.getAction());
        // Null shows that neither failed request wrote a default ringtone.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
