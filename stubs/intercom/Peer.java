/*
 * Stand-in for another intercom device: the panel's peer in an intercom call that the master sets
 * up with ICS-ADDRESS,TX,RX,MODE (the panel listens on port RX and sends to ADDRESS port TX).
 *
 *     java stubs/intercom/Peer.java PANEL TX RX [FILE]
 *
 * sends a 1 kHz tone to PANEL port RX as G.711 mu-law packets, one each 20 ms: 172 bytes, a
 * 12-byte header (payload length, sequence number, timestamp in samples; 4 bytes each, big-endian)
 * and 160 mu-law bytes (20 ms at 8 kHz). What the panel sends to port TX is decoded and written
 * to FILE (peer.wav unless given), 16-bit mono PCM at 8 kHz, whose header is kept up to date so
 * the file can be read at any time. The panel's sending socket is bound to port TX too, so while
 * the panel talks, the peer has to be on another host (or network namespace), as a device is.
 */
package intercom;

import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Peer {
    static final int HEADER = 12, SAMPLES = 160;

    public static void main(String[] args) throws Exception {
        InetAddress panel = InetAddress.getByName(args[0]);
        int tx = Integer.parseInt(args[1]), rx = Integer.parseInt(args[2]);
        String file = args.length > 3 ? args[3] : "peer.wav";
        DatagramSocket socket = new DatagramSocket(tx);
        Thread sender = new Thread(() -> send(socket, panel, rx));
        sender.setDaemon(true);
        sender.start();
        System.out.println("Peer: tone to " + panel.getHostAddress() + ":" + rx + ", panel's audio from port " + tx + " to " + file);

        RandomAccessFile wav = new RandomAccessFile(file, "rw");
        wav.setLength(0);
        wav.write(wavHeader(0));
        byte[] packet = new byte[HEADER + SAMPLES];
        DatagramPacket datagram = new DatagramPacket(packet, packet.length);
        ByteBuffer pcm = ByteBuffer.allocate(SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int received = 1; ; received++) {
            datagram.setLength(packet.length);
            socket.receive(datagram);
            pcm.clear();
            for (int i = HEADER; i < datagram.getLength(); i++) pcm.putShort(decode(packet[i]));
            wav.seek(wav.length());
            wav.write(pcm.array(), 0, pcm.position());
            wav.seek(0);
            wav.write(wavHeader((int) wav.length() - 44));
            if (received % 50 == 1) System.out.println("Peer: " + received + " packets from the panel");
        }
    }

    /** One packet each 20 ms; 1 kHz is 8 samples a period, so every packet carries the same 160. */
    static void send(DatagramSocket socket, InetAddress panel, int port) {
        byte[] packet = new byte[HEADER + SAMPLES];
        ByteBuffer header = ByteBuffer.wrap(packet);
        header.putInt(0, SAMPLES);
        for (int i = 0; i < SAMPLES; i++) packet[HEADER + i] = encode((int) Math.round(8000 * Math.sin(2 * Math.PI * 1000 * i / 8000)));
        long next = System.nanoTime();
        try {
            for (int sequence = 0; ; sequence++) {
                header.putInt(4, sequence);
                header.putInt(8, (sequence + 1) * SAMPLES);
                socket.send(new DatagramPacket(packet, packet.length, panel, port));
                next += 20_000_000L;
                Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
            }
        } catch (Exception e) {
            System.out.println("Peer: sending stopped: " + e);
        }
    }

    static byte encode(int sample) {
        int sign = sample < 0 ? 0x80 : 0, exponent = 7;
        sample = Math.min(Math.abs(sample), 32635) + 0x84;
        while (exponent > 0 && (sample & (0x80 << exponent)) == 0) exponent--;
        return (byte) ~(sign | exponent << 4 | (sample >> (exponent + 3)) & 0x0F);
    }

    static short decode(byte code) {
        int u = ~code & 0xFF, t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
    }

    static byte[] wavHeader(int dataSize) {
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize).array();
    }
}
