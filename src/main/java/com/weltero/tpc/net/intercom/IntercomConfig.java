/*
 * Holds the pending work shared between Intercom's command methods and its worker thread. A port
 * of -1 means no request, and any other value, including Intercom's reset port 0, is a request the
 * thread must handle and then clear. The enable and clear flags interact so that a cleared config
 * refuses re-enabling, while the destroyed flag alone ends the worker loop.
 */
package com.weltero.tpc.net.intercom;

class IntercomConfig {
    private int udpServerPort = -1;
    private int udpSenderPort = -1;
    private boolean isEnable = false;
    private boolean isDestroyed = false;
    private boolean isClear = false;

    /**
     * Leaves isDestroyed untouched; only clearAll also revives the config.
     */
    public void clear() {
        udpServerPort = udpSenderPort = -1;
        isEnable = isClear = false;
    }

    public void clearAll() {
        isDestroyed = false;
        clear();
    }

    public boolean isCreateUDPServer() {
        return udpServerPort != -1;
    }
    
    public void setCreateUDPServer(int port) {
        udpServerPort = port;
    }

    public void clearUDPServer() {
        udpServerPort = -1;
    }

    public int getUDPServerPort() {
        return udpServerPort;
    }

    public boolean isCreateUDPSender() {
        return udpSenderPort != -1;
    }

    public void setCreateUDPSender(int port) {
        udpSenderPort = port;
    }

    public void clearUDPSender() {
        udpSenderPort = -1;
    }

    public int getUDPSenderPort() {
        return udpSenderPort;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Enabling is refused while isClear is set. Otherwise it wipes pending ports first, so a
     * server request on port 5000 becomes -1 when enabling. Disabling only drops the flag.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            if (isClear) return;
            clear();
        }
        isEnable = enable;
    }

    /**
     * true wipes the ports and enable flag, then blocks setEnable(true); false only lifts the
     * block.
     */
    public void setClear(boolean clear) {
        if (clear) clear();
         isClear = clear;
    }

    public boolean isWork() {
        return !isDestroyed;
    }

    public void setDestroy() {
        isDestroyed = true;
    }
}
