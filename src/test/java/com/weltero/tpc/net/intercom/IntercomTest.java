/*
 * Runs the master's intercom commands through the panel's command executor on an app started by
 * Robolectric, with the test playing the other intercom device over local UDP sockets. Each test
 * sends ICS with the address and two free ports, then ICM to pick listening or talking. It then
 * checks either the audio reaching the AudioTrack shadow or the packets leaving the panel's own
 * socket, and ends the call with ICE. The audio is a fixed tone whose 160 samples repeat exactly,
 * so each packet can be compared sample by sample. After each test the intercom instance is
 * destroyed and awaited, and its static flag is cleared so the next test starts the same way.
 */
package com.weltero.tpc.net.intercom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.MainActivityTest;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.view.Button;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import robolectric.Host;

/**
 * The master's ICS, ICM and ICE on the running app, with this test as the other intercom device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IntercomTest.ShadowShortAudioTrack.class)
public class IntercomTest {

    /** Robolectric's AudioTrack takes bytes only; 16-bit samples are handed on as bytes. */
    @Implements(AudioTrack.class)
    public static class ShadowShortAudioTrack extends ShadowAudioTrack {
        /**
         * Packs the shorts into bytes, two per sample, and sends them down the byte write path, so
         * the audio data listeners see them. The byte count returned is halved back into samples:
         * 160 shorts become 320 bytes, and a full write returns 160.
         */
        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
            // Native byte order matches the listener in the listening test, which reads the shorts
            // back in nativeOrder.
            ByteBuffer bytes = ByteBuffer.allocate(sizeInShorts * 2).order(ByteOrder.nativeOrder());
            bytes.asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
            return native_write_byte(bytes.array(), 0, sizeInShorts * 2, format, isBlocking) / 2;
        }
    }

    /** 1 kHz at 8 kHz: 8 samples a period, so each 160-sample packet holds the same samples. */
    private static final short[] TONE = new short[160];

    static {
        // Sample i is round(8000 * sin(2*pi*i/8)), giving 0, 5657, 8000, 5657, 0, -5657 and so on.
        // 160 samples are 20 whole periods, so each packet starts again at phase 0.
        for (int i = 0; i < TONE.length; i++) TONE[i] = (short) Math.round(8000 * Math.sin(2 * Math.PI * i / 8));
    }

    private Tp4Fragment fragment;
    /**
     * Ports that were free when the test set up; the panel binds them itself once ICS names them.
     */
    private int tx, rx;

    @Before
    public void startApp() throws Exception {
        MainActivity activity = MainActivityTest.start(Tp4Fragment.class);
        fragment = (Tp4Fragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        // Both sockets are bound to port 0 at the same time, so the system gives two different
        // free ports. Both are closed again before the app needs to bind them.
        try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0)) {
            tx = a.getLocalPort();
            rx = b.getLocalPort();
        }
    }

    @After
    public void endIntercom() {
        // getInstance(false) can give null here, as the check shows; in that case there is nothing
        // to tear down.
        Intercom intercom = Intercom.getInstance(false);
        if (intercom != null) {
            intercom.destroy();
            // Turns the main looper for up to 5 s until the instance is gone, so the next test
            // does not find the old one.
            Host.runUntil(() -> Intercom.getInstance(false) == null, 5000);
        }
        // The flag is static and outlives the test; it is cleared so that each test begins from
        // the same state.
        Intercom.isDestroyed = false;
    }

    private void master(String command) {
        // Handles the text as if the master had sent it; every command in these tests passes 1 as
        // the second argument.
        fragment.commandExecutor.processCommand(command, (short) 1);
    }

    /** Within half a mu-law step of the tone. */
    private static void assertTone(short[] samples, int offset) {
        for (int i = 0; i < TONE.length; i++) {
            // The allowed error grows with the sample's size, as mu-law steps do, using integer
            // division. At 8000 the limit is 8132/16 = 508; at 0 it is 132/16 = 8.
            assertTrue(i + ": " + samples[offset + i], Math.abs(samples[offset + i] - TONE[i]) <= (Math.abs(TONE[i]) + 132) / 16);
        }
    }

    @Test
    public void listeningPlaysWhatThePeerSendsUntilIce() throws Exception {
        List<Short> played = new ArrayList<>();
        // Turns each byte write back into shorts in native order. played is locked on both sides
        // because the listener may run on the playback thread while the test thread reads the
        // list.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            ByteBuffer bytes = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
            synchronized (played) {
                while (bytes.hasRemaining()) played.add(bytes.getShort());
            }
        });
        byte[] packet = new byte[Intercom.PACKET_SIZE];
        // Encodes the tone at gain 1f into a buffer of the intercom's packet size, ready to be
        // sent unchanged on every poll.
        Bar.pcm2mulaw(TONE, packet, 1f);

        // The last field is 0 here and 1 in the talking test.
        master("ICS-127.0.0.1," + tx + "," + rx + ",0");
        master("ICM-LISTEN");
        try (DatagramSocket peer = new DatagramSocket()) {
            // Sends the same packet again on every poll until two tones' worth, 320 samples, have
            // been played. Packets sent before the panel has bound rx therefore do no harm.
            assertTrue(Host.runUntil(() -> {
                try {
                    peer.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), rx));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                synchronized (played) {
                    return played.size() >= 2 * TONE.length;
                }
            }, 10000));
        }
        // Only the first 320 played samples are checked. Each 160-sample half must match the tone
        // from its first sample on.
        short[] samples = new short[2 * TONE.length];
        synchronized (played) {
            for (int i = 0; i < samples.length; i++) samples[i] = played.get(i);
        }
        assertTone(samples, 0);
        assertTone(samples, TONE.length);
        // The speaker and microphone levels the intercom starts with are shown on port 0.
        assertEquals(100, fragment.levelManager.getLevelInfo(ModelsHelper.createPortCode((short) 0, (short) 9)).getValue());
        assertEquals(100, fragment.levelManager.getLevelInfo(ModelsHelper.createPortCode((short) 0, (short) 10)).getValue());
        // The mode icon shows where the master moved it.
        master("TPCWarnIntercom-posn,120,60");
        master("TPCWarnIntercom-show");
        // Runs the main looper's pending work, so the position and visibility posted by the two
        // commands are applied before getX and getY are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120f, Intercom.getModeView().getX(), 0f);
        assertEquals(60f, Intercom.getModeView().getY(), 0f);

        master("ICE");
        // ICE has taken effect by the time processCommand returns, because the mode is read right
        // away with no wait.
        assertEquals(-1, Intercom.getRunningMode());
        // Binding rx again throws if the intercom still holds the port, so this line checks that
        // ICE released it.
        new DatagramSocket(rx).close();
    }

    @Test
    public void thePanelsOwnButtonsMuteTheSpeakerAndRaiseItsVolumeDuringACall() throws Exception {
        // Counts write calls, not samples; the test only needs to know whether playback goes on.
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.incrementAndGet());
        // The demo's "Channel" button, given port 0 channel 173 (speaker mute).
        Button button = MainActivityTest.find(fragment.getView(), Button.class, new ArrayList<>()).get(1);
        // model is a private field, so it is read by reflection; the channel set on it changes
        // what a press switches.
        ButtonModel model = (ButtonModel) field(button, "model");
        assertEquals("Channel", model.getName());
        model.setChannelPort((short) 0);
        model.setChannelCode((short) 173);
        byte[] packet = new byte[Intercom.PACKET_SIZE];
        master("ICS-127.0.0.1," + tx + "," + rx + ",0");
        master("ICM-LISTEN");
        DatagramSocket peer = new DatagramSocket();
        // Sends the zero-filled packet every 20 ms until peer is closed. Only the packet's arrival
        // matters, not its content. Once peer is closed, send throws and the thread returns.
        Thread sending = new Thread(() -> {
            while (!peer.isClosed()) {
                try {
                    peer.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), rx));
                    Thread.sleep(20);
                } catch (Exception e) {
                    return;
                }
            }
        });
        sending.start();
        try {
            // Playback has to be running before the mute is tried, or the missing writes would
            // prove nothing.
            assertTrue(Host.runUntil(() -> played.get() > 0, 10000));
            touch(button, 0);
            assertTrue(Intercom.spkMute);
            assertTrue(fragment.channelManager.getChannel(ModelsHelper.createPortCode((short) 0, (short) 173)));
            // Each call only turns the looper for 300 ms. The first lets writes already under way
            // finish, and the second shows that no new write arrives while muted.
            Host.runUntil(() -> false, 300);
            int heard = played.get();
            Host.runUntil(() -> false, 300);
            assertEquals(heard, played.get());
            // A second press lets playback go on, shown by played rising past the count taken
            // while muted.
            touch(button, 0);
            assertTrue(Host.runUntil(() -> played.get() > heard, 5000));

            master("ICM-SPEAKERLEVEL,50");
            model.setChannelCode((short) 171);
            // With channel 171 the button is held for 500 ms. The speaker level, set to 50 just
            // before, must be higher afterwards.
            touch(button, 500);
            assertTrue(fragment.levelManager.getLevelInfo(ModelsHelper.createPortCode((short) 0, (short) 9)).getValue() > 50);
        } finally {
            peer.close();
        }
    }

    /** A finger down on the button, held for the time (the main looper turning), and up. */
    private static void touch(Button button, long held) {
        // Both events share the down time now; the up event's time is now plus the hold.
        long now = SystemClock.uptimeMillis();
        // The centre of the button, so both events fall inside its bounds.
        float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        Host.runUntil(() -> false, held);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + held, MotionEvent.ACTION_UP, x, y, 0));
        // A further 100 ms of looper time lets the work posted on release run before the caller
        // checks the result.
        Host.runUntil(() -> false, 100);
    }

    @Test
    public void talkingSendsTheMicrophoneToThePeerUntilIce() throws Exception {
        // Each read sleeps 20 ms, the time 160 samples take at 8 kHz, so the panel is sent packets
        // at a real-time pace and always gets the tone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                System.arraycopy(TONE, 0, audioData, offsetInShorts, sizeInShorts);
                return sizeInShorts;
            }
        });

        master("ICS-127.0.0.1," + tx + "," + rx + ",1");
        master("ICM-TALK");
        // Talk mode starts on the intercom's own thread, so it is polled for rather than read
        // once.
        assertTrue(Host.runUntil(() -> Intercom.getRunningMode() == IntercomMode.AMX_TALK, 5000));
        // The panel sends from port tx to port tx; on one host its packets come back to that
        // same socket, which is read here in the peer's place.
        DatagramSocket socket = (DatagramSocket) field(field(field(Intercom.getInstance(false), "udpSender"), "rtpSocket"), "socket");
        // A packet that never comes then fails the test after 5 s instead of blocking it.
        socket.setSoTimeout(5000);
        // One byte larger than a packet, so a longer datagram would show up in getLength instead
        // of being cut to exactly PACKET_SIZE.
        byte[][] packets = new byte[2][Intercom.PACKET_SIZE + 1];
        for (byte[] packet : packets) {
            DatagramPacket datagram = new DatagramPacket(packet, packet.length);
            socket.receive(datagram);
            assertEquals(Intercom.PACKET_SIZE, datagram.getLength());
        }
        ByteBuffer first = ByteBuffer.wrap(packets[0]), second = ByteBuffer.wrap(packets[1]);
        // Read big-endian, as ByteBuffer does by default. The first int is the content size, the
        // second grows by one from packet to packet, and the third grows by 160, the samples each
        // packet carries.
        assertEquals(Intercom.PACKET_CONTENT_SIZE, first.getInt(0));
        assertEquals(first.getInt(4) + 1, second.getInt(4));
        assertEquals(first.getInt(8) + 160, second.getInt(8));
        short[] samples = new short[TONE.length];
        Bar.mulaw2pcm(packets[1], samples);
        assertTone(samples, 0);

        master("ICE");
        assertEquals(-1, Intercom.getRunningMode());
        // ICE also closes the panel's socket, not only the mode.
        assertTrue(socket.isClosed());
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared on a superclass
     * would not be found.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
