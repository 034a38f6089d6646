/*
 * Holds one decoded package as public mutable fields. The header fields come first, then fields
 * for device addressing, channels, levels, a command string and date and time. Which fields carry
 * data depends on the message. toString prints all of them and shows msgCmd in hex.
 */
package com.weltero.tpc.net;

final class NetLinxPackage {

    public byte protocolId;
    /**
     * Stored as a signed short, so values above 0x7FFF read as negative.
     */
    public short msgCmd;
    public int dataLength;
    public short flags;
    public short dstSystem;
    public short dstDevice;
    public short dstPort;
    public short srcSystem;
    public short srcDevice;
    public short srcPort;
    public byte hopCount;
    public short msgId;
    public short device;
    public short port;
    public short system;
    public short channel;
    public short level;
    public int levelValue;
    public String command;
    public int month;
    public int monthDay;
    public int year;
    public int hours;
    public int minutes;
    public int seconds;
    public int weekDay;

    @Override
    public String toString() {
        return "NetLinxPackage{" +
                "protocolId=" + protocolId +
                ", msgCmd=" + Integer.toHexString(msgCmd) +
                ", dataLength=" + dataLength +
                ", flags=" + flags +
                ", dstSystem=" + dstSystem +
                ", dstDevice=" + dstDevice +
                ", dstPort=" + dstPort +
                ", srcSystem=" + srcSystem +
                ", srcDevice=" + srcDevice +
                ", srcPort=" + srcPort +
                ", hopCount=" + hopCount +
                ", msgId=" + msgId +
                ", device=" + device +
                ", port=" + port +
                ", system=" + system +
                ", channel=" + channel +
                ", level=" + level +
                ", levelValue=" + levelValue +
                ", command='" + command + '\'' +
                ", month=" + month +
                ", monthDay=" + monthDay +
                ", year=" + year +
                ", hours=" + hours +
                ", minutes=" + minutes +
                ", seconds=" + seconds +
                ", weekDay=" + weekDay +
                '}';
    }

}
