/*
 * Describes one intercom connection request: peer address, tx and rx ports, mode, and whether it
 * has been applied. It counts as defined only with a resolved address and both ports in 1..65535.
 * Multicast addresses cannot use BOTH and send on rx instead of tx. Intercom keeps a current and a
 * next instance, compares them with equals, and moves data between them with copyFrom.
 */
package com.weltero.tpc.net.intercom;

import com.weltero.tpc.utils.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IntercomMode {
    /**
     * The three modes accepted by setMode; any other value is stored as AMX_LISTEN.
     */
    public final static int AMX_LISTEN = 0;
    public final static int AMX_TALK = 1;
    public final static int AMX_BOTH = 2;

    public final static int PORT_MAX = 65535;
    public final static int PORT_UNDEFINED = 0;
    public final static int TPC_UNDEFINED = -1;

    private int mode = 0;
    private int tx;
    private int rx;
    private InetAddress ip = null;
    private boolean isApplied = false;

    public boolean isDefined() {
        return (ip != null
                && tx > PORT_UNDEFINED && tx <= PORT_MAX
                && rx > PORT_UNDEFINED && rx <= PORT_MAX);
    }

    /**
     * Coerces the value into a supported mode. For example, 2 with a multicast ip becomes 0, and 5
     * or -1 become 0. The check uses the ip present at call time, which is why setIp runs it
     * again.
     */
    public void setMode(int mode) {
        this.mode = ((mode == AMX_BOTH && ip != null && ip.isMulticastAddress())
                || mode < AMX_LISTEN
                || mode > AMX_BOTH) ?
                AMX_LISTEN : mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Name resolution may involve a lookup. On failure ip becomes null, which makes the mode
     * undefined, and the mode is left as it was.
     */
    public void setIp(String ip) {
        try {
            this.ip = InetAddress.getByName(ip);
            setMode(mode);
        } catch (UnknownHostException e) {
            Logger.d(e.toString());
            this.ip = null;
        }

    }

    public InetAddress getIp() {
        return ip;
    }

    public void setTx(int tx) {
        this.tx = tx;
    }

    public int getTx() {
        return tx;
    }

    /**
     * Returns tx normally and rx for a multicast ip. For example, tx 5000 and rx 6000 on a
     * multicast group send on 6000.
     */
    public int getTalkPort() {
        int port = getTx();

        if (ip != null)
            synchronized (this) {
                if (ip.isMulticastAddress()) port = getRx();
            }

        return port;
    }

    public void setRx(int rx) {
        this.rx = rx;
    }

    public int getRx() {
        return rx;
    }

    /**
     * Leaves isApplied as it is and only resets the address, ports and mode.
     */
    public void clear() {
        mode = AMX_LISTEN;
        ip = null;
        tx = rx = PORT_UNDEFINED;
    }

    /**
     * Static check used without building a mode: the name must resolve and both ports must lie in
     * 1..65535. getCanonicalHostName can trigger a reverse lookup just for the log line.
     */
    public static boolean isCorrectData(String ip, int tx, int rx) {
        boolean result = false;
        try {
            InetAddress address = InetAddress.getByName(ip);
            Logger.v("IntercomMode address [" + address.getCanonicalHostName() + "] checked");
            result = (tx > PORT_UNDEFINED && tx <= PORT_MAX && rx > PORT_UNDEFINED && rx <= PORT_MAX);
        } catch (UnknownHostException e) {
            Logger.d(e.toString());
        }
        return result;
    }

    /**
     * Ignores isApplied, so a mode equal to the current one is not copied again by
     * applyNextIntercomMode.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IntercomMode)) return false;

        IntercomMode intercomMode = (IntercomMode) o;

        return (tx == intercomMode.tx &&
                rx == intercomMode.rx &&
                mode == intercomMode.mode &&
                (ip == null ? intercomMode.ip == null : ip.equals(intercomMode.ip)));
    }

    /**
     * An undefined source clears this instance instead of copying partial data. Otherwise the
     * fields are copied and isApplied is reset, so change will apply the new values.
     */
    public void copyFrom(IntercomMode intercomMode) throws UnknownHostException {
        if (!intercomMode.isDefined()) {
            clear();
            return;
        }

        tx = intercomMode.tx;
        rx = intercomMode.rx;
        mode = intercomMode.mode;
        try {
            // Builds a separate InetAddress from the raw bytes rather than sharing the source's
            // object.
            ip = InetAddress.getByAddress(intercomMode.ip.getAddress());
        } catch (UnknownHostException e) {
            Logger.w(e.toString());
        }
        isApplied = false;
    }

    public void setApplied(boolean applied) {
        isApplied = applied;
    }

    public boolean isApplied() {
        return isApplied;
    }
}
