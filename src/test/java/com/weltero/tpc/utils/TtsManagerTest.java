/*
 * Exercises the TPCTTS command along three paths. With the music stream up, audio for the text is
 * fetched from the local web server, cached and played from a file; with offline TTS enabled, the
 * device engine speaks it; with music volume 0, a warning toast appears. The app starts from a
 * plain MainActivity and waits for Tp4Fragment. sendQueuePastTheLicenceCheck then swaps in a
 * socketless NetLinxConnection, so each reply to the master can be read from its send queue with
 * nextString. The cached audio is compared byte for byte with the output of the espeak-ng command
 * for the same text, so that program has to be runnable.
 */
package com.weltero.tpc.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.NetLinxConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import robolectric.Host;
import web.ShadowWebUrls;
import web.WebStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebUrls.class)
public class TtsManagerTest {

    /**
     * The & checks that the text arrives whole, both in the fetched audio and at the speech
     * engine.
     */
    private static final String TEXT = "Hello & welcome";

    @Test
    public void tpcttsSpeaksTheTextAndAnswersTheMaster() throws Exception {
        HttpServer web = WebStub.start(Files.createTempDirectory("web"), 0);
        // The shadowed web URLs lead to this server until the finally block clears the static
        // base.
        ShadowWebUrls.base = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
        try {
            Host.setUp();
            List<ShadowMediaPlayer> players = new ArrayList<>();
            // Collects the shadow of every MediaPlayer the app creates, so the one playing the
            // cached file can be found afterwards.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The fragment appears asynchronously; up to 30000 ms is allowed for main_container to
            // hold a Tp4Fragment.
            Host.runUntil(() -> activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof Tp4Fragment, 30000);
            Tp4Fragment fragment = (Tp4Fragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
            // From here on, replies to the master land in sent instead of going out on a socket.
            Queue<ByteBuffer> sent = sendQueuePastTheLicenceCheck(fragment);
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // A music volume of 7, above 0, keeps the volume warning out of the first two cases.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

            // Downloaded: the stand-in's audio for the text is cached and played.
            fragment.commandExecutor.processCommand("TPCTTS-" + TEXT + ";en", (short) 1);
            // TPCTTS-OK; is the reply expected for an accepted request in both spoken cases.
            assertEquals("TPCTTS-OK;", nextString(sent));
            // Picks the player whose source is a file: URI, which is the cached audio rather than
            // any other player.
            ShadowMediaPlayer player = players.stream().filter(p -> p.getSourceUri() != null && "file".equals(p.getSourceUri().getScheme())).findFirst().get();
            assertTrue(player.getState() == ShadowMediaPlayer.State.STARTED || player.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
            Path wav = Files.createTempFile("tts", ".wav");
            // Produces the expected WAV locally with the same voice and text. The -- stops TEXT
            // being read as options, and waitFor blocks until the file is complete.
            new ProcessBuilder("espeak-ng", "-v", "en", "-w", wav.toString(), "--", TEXT).start().waitFor();
            assertArrayEquals(Files.readAllBytes(wav), Files.readAllBytes(Paths.get(player.getSourceUri().getPath())));

            // Offline: the device's engine speaks it.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(R.string.key_enable_offline_tts), true).commit();
            // Registers English with the shadow engine so that the en request can be spoken.
            ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
            fragment.commandExecutor.processCommand("TPCTTS-" + TEXT + ";en", (short) 1);
            assertEquals("TPCTTS-OK;", nextString(sent));
            assertEquals(TEXT, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

            // Music volume 0: a warning instead.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            // With the music stream muted, the test waits for the warning toast and reads no reply
            // from sent.
            fragment.commandExecutor.processCommand("TPCTTS-" + TEXT + ";en", (short) 1);
            String warning = activity.getString(R.string.tts_volume_warning);
            assertTrue(Host.runUntil(() -> warning.equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            // Cleared before the server stops, so the static base never outlives this test.
            ShadowWebUrls.base = null;
            web.stop(0);
        }
    }

    /**
     * The master link as it stands just past the licence check, which the Bar stand-in always
     * refuses: the manager's reconnect loop is stopped and a new connection (running, no socket)
     * takes its place, so what the app sends the master waits in that connection's send queue.
     */
    @SuppressWarnings("unchecked")
    public static Queue<ByteBuffer> sendQueuePastTheLicenceCheck(Tp4Fragment fragment) throws Exception {
        // Stopping the manager first keeps its reconnect loop from replacing the connection set
        // below.
        fragment.netLinxManager.stop();
        NetLinxConnection connection = new NetLinxConnection(fragment.tp4Project);
        // Both private fields are replaced, so the manager sends through the new connection and
        // its protocol together.
        field(fragment.netLinxManager, "netLinxConnection").set(fragment.netLinxManager, connection);
        field(fragment.netLinxManager, "netLinxProtocol").set(fragment.netLinxManager, connection.netLinxProtocol);
        // packageQueue holds the outgoing frames; with no socket, nothing drains it, so the test
        // can read them.
        return (Queue<ByteBuffer>) field(connection, "packageQueue").get(connection);
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field has to be declared there
     * and not inherited.
     */
    private static Field field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The text of the next frame sent, a string (0x008B): address at 22, type, length, text. */
    public static String nextString(Queue<ByteBuffer> sent) {
        // Waits up to 20000 ms for a frame and fails the test if none is queued.
        assertTrue(Host.runUntil(() -> !sent.isEmpty(), 20000));
        ByteBuffer frame = sent.poll();
        // The type word at offset 20 must be 0x008B, the string frame.
        assertEquals(0x008B, frame.getShort(20));
        // Reads the short at 29 as the text length and takes that many bytes from offset 31 as
        // ISO-8859-1, one byte per character; frame.array() needs a buffer backed by an array.
        return new String(frame.array(), 31, frame.getShort(29), StandardCharsets.ISO_8859_1);
    }
}
