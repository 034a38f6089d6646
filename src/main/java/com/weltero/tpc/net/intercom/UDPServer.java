/*
 * Receives audio packets on a datagram socket and plays them through an AudioTrack on its own
 * thread. The constructor opens a multicast socket, holding a Wi-Fi multicast lock and joining the
 * group, for a multicast address, or a plain socket for any other address. It also turns the
 * speakerphone on and creates the track. run decodes each packet with Bar.mulaw2pcm and writes it
 * to the track. When the running flag clears, run releases the socket, lock and track and restores
 * the old speakerphone state. start and destroy launch the thread and join it.
 */
package com.weltero.tpc.net.intercom;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;

import com.weltero.tpc.Application;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

public class UDPServer implements Runnable {

    /**
     * Milliseconds that receive waits, so the loop checks isRunning and pauses playback about once
     * a second when no packets arrive.
     */
    private static final int SOCKET_TIMEOUT = 1000;

    private Thread thread;

    private InetAddress inetAddress = null;
    private int port;

    private WifiManager.MulticastLock mcLock = null;
    private DatagramSocket socket;
    private volatile boolean isRunning = false;
    /**
     * 0 means the constructor never got this far, 1 means the speakerphone was off, and 2 means it
     * was on; run restores it only when the value is not 0.
     */
    private int speakerphoneOld = 0;
    AudioTrack audioTrack;

    /**
     * 172 bytes for a whole packet; the decoded result fills the 160 samples below.
     */
    byte[] bufULAW = new byte[172];
    short[] bufPCM = new short[160];

    public UDPServer(int port, InetAddress inetAddress) {
        this.port = port;
        Logger.v("Creating UDPServer to " + inetAddress.getCanonicalHostName() + ":" + port);

        try {
            if (inetAddress.isMulticastAddress()) {
                WifiManager pWm = (WifiManager) Application.getContext().getSystemService(Context.WIFI_SERVICE);
                if (pWm != null) {
                    mcLock = pWm.createMulticastLock("TPControlLock");
                    mcLock.acquire();
                }
                // A copy of the group address, kept for leaveGroup when run ends.
                this.inetAddress = InetAddress.getByAddress(inetAddress.getAddress());
                socket = new MulticastSocket(port);
                ((MulticastSocket) socket).joinGroup(this.inetAddress);
            } else {
                // A null address marks unicast, so run skips leaveGroup.
                this.inetAddress = null;
                socket = new DatagramSocket(port);
            }
            socket.setSoTimeout(SOCKET_TIMEOUT);
        } catch (Exception e) {
            Logger.d(e.toString());
            // On failure the track is not created and speakerphoneOld stays 0, so run neither
            // plays audio nor changes the speakerphone.
            return;
        }

        AudioManager am = ((AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE));

        speakerphoneOld = am.isSpeakerphoneOn() ? 2 : 1;
        if (speakerphoneOld != 2) {
            //Ensure Speakerphone mode
            am.setSpeakerphoneOn(true);
        }

        int audioStream = AudioManager.STREAM_MUSIC;
        int sampleRate = 8000;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
        audioTrack = new AudioTrack(audioStream, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

        DatagramPacket datagramPacket = new DatagramPacket(bufULAW, bufULAW.length);

        while (isRunning && socket != null) {
            try {
                socket.receive(datagramPacket);
                if (Intercom.spkMute) {
                    // While muted each packet stops the track; the next unmuted packet starts it
                    // again, because the track is then no longer playing.
                    audioTrack.stop();
                } else {
                    Bar.mulaw2pcm(bufULAW, bufPCM);
                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        audioTrack.play();
                    }
                    audioTrack.write(bufPCM, 0, bufPCM.length);
                }
            } catch (SocketTimeoutException e) {
                try {
                    // A silent second pauses the track; the next packet resumes it through the
                    // play-state check.
                    audioTrack.pause();
                } catch (Exception e2) {
                    Logger.w(e2.toString());
                }
            } catch (Exception e) {
                Logger.w(e.toString());
            }
        }
        // Cleanup runs in reverse of setup: the group, then the lock and socket, then the track
        // and speakerphone.
        if (socket != null && inetAddress != null && inetAddress.isMulticastAddress()) {
            try {
                ((MulticastSocket) socket).leaveGroup(inetAddress);
            } catch (IOException e) {
                Logger.w(e.toString());
            }
        }
        if (mcLock != null) {
            mcLock.release();
            mcLock = null;
        }
        if (socket != null) {
            if (!socket.isClosed())
                socket.close();
        }
        socket = null;
        try {
            audioTrack.stop();
            audioTrack.release();
        } catch (Exception e) {
            Logger.w(e.toString());
        }
        try {
            AudioManager am = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (speakerphoneOld != 0) {
                am.setSpeakerphoneOn(speakerphoneOld == 2);
            }
        } catch (Exception e) {
            Logger.w(e.toString());
        }
    }

    public synchronized void setVolume(int percent) {
        float min = AudioTrack.getMinVolume();
        float max = AudioTrack.getMaxVolume();
        // Scales the range linearly. For example, with a minimum of 0 and a maximum of 1, 50 gives
        // 0.5.
        float volume = ((max - min) / 100) * percent;
        audioTrack.setStereoVolume(volume, volume);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public int getPort() {
        return port;
    }

    /**
     * Only the port is compared; a different port destroys this server and returns true.
     */
    protected boolean destroyedForPort(int port) {
        boolean destroyed = false;
        if (this.port != port) {
            this.destroy();
            destroyed = true;
        }
        return destroyed;
    }

    public void start() {
        if (!isRunning) {

            Logger.v("Starting UDPServer thread");
            isRunning = true;

            try {
                thread = new Thread(this);
                thread.start();
            } catch (Exception e) {
                Logger.w(e.toString());
            }
        }
    }

    public void destroy() {
        Intercom.showModeView();
        Logger.v("UDPServer setting flag to finish thread");
        isRunning = false;

        // The join can wait up to SOCKET_TIMEOUT while receive blocks, before run sees the cleared
        // flag and cleans up.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.w(e.toString());
            }
        }
    }
}
