/*
 * Pairs a datagram socket with one fixed destination address and port, used for every packet sent
 * until close releases the socket.
 */
package com.weltero.tpc.net.intercom;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends intercom packets from a socket to one peer, unicast or multicast.
 */
public class ISocket {
    private final DatagramSocket socket;
    private final InetAddress address;
    private final int port;

    public ISocket(DatagramSocket socket, InetAddress address, int port) {
        this.socket = socket;
        this.address = address;
        this.port = port;
    }

    public void send(IPacket packet) throws IOException {
        // Only the header and the payload length are sent, so bytes past the payload in the array
        // are left out.
        socket.send(new DatagramPacket(packet.buffer, packet.getLength(), address, port));
    }

    public void close() {
        socket.close();
    }
}
