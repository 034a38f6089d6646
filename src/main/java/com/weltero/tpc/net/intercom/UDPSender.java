/*
 * Captures microphone audio and sends it as numbered, timestamped packets over a datagram socket
 * on its own thread. start sets the running flag and launches run. run records 160 samples at a
 * time at 8000 Hz, encodes them with Bar.pcm2mulaw into an IPacket and sends it through ISocket.
 * destroy clears the flag and joins the thread. run then stops the recorder and closes the socket.
 * Intercom.micMute pauses capture, and the static setVolume scales every sender's samples.
 */
package com.weltero.tpc.net.intercom;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.weltero.tpc.net.Bar;
import com.weltero.tpc.utils.Logger;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UDPSender implements Runnable {

    /**
     * Gain passed to Bar.pcm2mulaw; 1.0 leaves the samples unscaled.
     */
    private static float micLevel = 1.0f;

    private Thread thread;

    private InetAddress inetAddress = null;
    private int port = 0;

    private ISocket rtpSocket = null;
    private volatile boolean isRunning = false;

    public UDPSender(InetAddress inetAddress, int port) {
        Logger.v("Creating UDPSender to %s:%d", inetAddress.getCanonicalHostName(), port);
        try {
            // The local socket binds the same port number it sends to. If binding fails, the
            // socket, address and port stay at their defaults.
            rtpSocket = new ISocket(new DatagramSocket(port), inetAddress, port);
        } catch (SocketException e) {
            Logger.w(e);
            return;
        }
        this.inetAddress = inetAddress;
        this.port = port;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        int sampleRate = 8000;
        // 160 samples at 8000 Hz last 20 ms, which is 50 packets per second.
        int frequency = 50;  // 20ms intervals for 160 sample buffer of 8000 Hz
        int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // Twice the platform minimum, to give the recorder room while a packet is being sent.
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding) * 2;
        int bufferSize = (int) (frequency * 1.5);
        // 160 payload bytes plus 12 more bytes, matching setPayloadLength(160) below.
        byte[] buffer = new byte[160 + 12];
        IPacket datagramPacket = new IPacket(buffer, 0);
        datagramPacket.setPayloadLength(160);

        int sequenceNumber = 0;
        long timestamp = 0;
        int readBytes;
        AudioRecord audioRecord = null;
        // bufferSize is (int)(50 * 1.5) = 75, so this holds 160 * 76 = 12160 samples, though each
        // read fills only the first 160.
        short[] lin = new short[160 * (bufferSize + 1)];
        while (isRunning == true) {
            if (audioRecord == null) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate,
                        channelConfiguration, audioEncoding, minBufferSize);
                // If the recorder cannot be set up, the loop ends and the cleanup below runs.
                if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord = null;
                    break;
                }

                try {
                    audioRecord.startRecording();
                } catch (IllegalStateException e) {
                    audioRecord.release();
                    audioRecord = null;
                    break;
                }
            }

            if (Intercom.micMute) {
                try {
                    audioRecord.stop();
                    // Polls every 100 ms, and also checks isRunning, so destroy can end the thread
                    // while the mic is muted.
                    while (isRunning && Intercom.micMute) {
                        SystemClock.sleep(100);
                    }
                    audioRecord.startRecording();
                } catch (IllegalStateException e) {
                    Logger.d(e.toString());
                }
            }

            readBytes = audioRecord.read(lin, 0, 160);
            // A short read sends nothing, and the sequence number and timestamp do not advance.
            if (readBytes < 160) {
                continue;
            }
            Bar.pcm2mulaw(lin, buffer, micLevel);
            datagramPacket.setSequenceNumber(sequenceNumber++);
            // The timestamp counts samples, so it grows by 160 for each 20 ms packet.
            timestamp += 160;
            datagramPacket.setTimestamp(timestamp);
            try {
                if (rtpSocket != null) rtpSocket.send(datagramPacket);
            } catch (IOException e) {
                Logger.w(e.toString());
            }
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
        if (rtpSocket != null) {
            rtpSocket.close();
            rtpSocket = null;
        }
    }

    /**
     * Also stores the percentage in Intercom.micValue. For example, 75 gives a gain of 0.75 for
     * every sender.
     */
    public static synchronized void setVolume(int percent) {
        Intercom.micValue = percent;
        micLevel = percent / 100f;
    }

    public void start() {
        if (!isRunning) {
            Logger.v("Starting UDPSender thread ");
            isRunning = true;

            try {
                thread = new Thread(this);
                thread.start();
            } catch (Exception e) {
                Logger.w(e.toString());
            }
        }
    }

    /**
     * Destroys this sender when the port differs, or when the stored address is set and differs.
     * It returns whether that happened. For example, the same port with another address destroys
     * it.
     */
    protected boolean destroyedFor(InetAddress inetAddress, int port) {
        boolean destroyed = false;
        if (this.port != port) {
            destroyed = true;
        }
        if (!destroyed && this.inetAddress != null) {
            if (!this.inetAddress.equals(inetAddress)) {
                destroyed = true;
            }
        }
        if (destroyed) this.destroy();
        return destroyed;
    }

    public void destroy() {
        Intercom.showModeView();
        Logger.v("UDPSender setting flag to finish thread");
        isRunning = false;

        // The join blocks the caller until run has left its loop and released the recorder and
        // socket.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.w(e.toString());
            }
        }
    }
}
