/*
 * Holds network settings; fields stay false or null until assigned.
 */
package com.weltero.tpc.net;

public class TPCNetworkInfo {
    public boolean isDhcp = false;
    public String netHost = null;
    public String gateway = null;
    public String netMask = null;
}
