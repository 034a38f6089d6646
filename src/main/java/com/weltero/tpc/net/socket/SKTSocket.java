/*
 * Runs a TCP listener that collects connected clients on a background thread and sends text to all
 * of them. openSocket binds the port and starts a minimum-priority thread whose loop accepts
 * clients into a shared synchronized list while isRunning is true. closeSocket clears the flag,
 * closes the listener, waits for the thread and then closes every stored client. setPort drives
 * both, and sendMessageToClients walks the same list under its lock.
 */
package com.weltero.tpc.net.socket;

import com.weltero.tpc.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SKTSocket {

    private int socketPort;
    private ServerSocket serverSocket = null;
    /**
     * Shared by the accept thread and by callers of sendMessageToClients and closeSocket;
     * iterating it needs the list's own lock, as both loops here take it.
     */
    private List<Socket> clientList = Collections.synchronizedList(new ArrayList<Socket>());
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private Thread sktThread;

    /**
     * open socket
     */
    public void openSocket() {
        try {
            // If binding fails the error is only logged, isRunning stays false and no thread
            // starts, so isOn reports false.
            serverSocket = new ServerSocket(socketPort);
            isRunning.set(true);
            sktThread = new Thread(runnable);
            sktThread.setPriority(Thread.MIN_PRIORITY);
            sktThread.start();
        } catch (IOException e) {
            Logger.d(e.toString());
        }
    }

    /**
     * close socket
     */
    public void closeSocket() {
        isRunning.set(false);
        try {
            if (serverSocket != null) {
                // Closing the listener makes the blocked accept() throw; the loop logs it, sees
                // isRunning false and ends, so the join below can return.
                serverSocket.close();
            }
        } catch (IOException ioe) {
            Logger.d(ioe);
        }
        try {
            if (sktThread != null) {
                sktThread.join();
            }
        } catch (InterruptedException e) {
            Logger.w(e);
        }
        synchronized (clientList) {
            for (Socket client : clientList) {
                try {
                    client.close();
                } catch (IOException ioe) {
                    Logger.d(ioe);
                }
            }
            clientList.clear();
        }
    }

    /**
     * set socket port
     * @param port - socket port
     */
    public void setPort(int port) {
        // Acts only on 0 or on a port above 1023 that differs from the current one; for example
        // setPort(8080) stores the port, stops and reopens, setPort(0) just stops, and setPort(80)
        // or a repeat of the current port does nothing.
        if ((port == 0 || port > 1023) && socketPort != port) {
            socketPort = port;
            closeSocket();
            if (port != 0)
                openSocket();
        }
    }

    /**
     * Send message to all clients
     *
     * @param msg - client command
     */
    public void sendMessageToClients(String msg) {
        synchronized (clientList) {
            Iterator<Socket> iterator = clientList.iterator();
            while(iterator.hasNext()){
                Socket messageSocket = iterator.next();
                OutputStream out;
                try {
                    out = messageSocket.getOutputStream();
                    BufferedOutputStream bos = new BufferedOutputStream(out, 1024);
                    bos.write(msg.getBytes());
                    bos.flush();
                } catch (SocketException se) {
                    try {
                        messageSocket.close();
                    } catch (IOException ioe) {
                        Logger.d(ioe);
                    }
                    iterator.remove();
                } catch (IOException e) {
                    Logger.d(e.toString());
                }
            }
        }
    }

    /**
     * Get socket status
     * @return socket status
     */
    public boolean isOn() {
        return isRunning.get();
    }

    // Runnable
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (serverSocket != null) {
                while (isRunning.get()) {
                    try {
                        Socket clientSocket = serverSocket.accept();
                        synchronized (clientList) {
                            clientList.add(clientSocket);
                        }
                    } catch (Exception e) {
                        Logger.d(e.toString());
                    }
                }
            }
        }
    };
}
