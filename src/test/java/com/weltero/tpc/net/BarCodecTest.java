package com.weltero.tpc.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The intercom's G.711 mu-law codec in the native library, on packets with a 12-byte header.
 */
@RunWith(RobolectricTestRunner.class)
public class BarCodecTest {

    private static int encode(int sample, float level) {
        byte[] packet = new byte[13];
        Arrays.fill(packet, (byte) 0x55);
        Bar.pcm2mulaw(new short[]{(short) sample}, packet, level);
        assertEquals(0x55, packet[11]);
        return packet[12] & 0xFF;
    }

    private static int decode(int code) {
        // The header's zero bytes would decode to -32124.
        byte[] packet = new byte[13];
        packet[12] = (byte) code;
        short[] pcm = new short[1];
        Bar.mulaw2pcm(packet, pcm);
        return pcm[0];
    }

    @Test
    public void zeroAndOneEitherSideGiveTheTwoZeroCodes() {
        assertEquals(0xFF, encode(0, 1f));
        assertEquals(0xFF, encode(1, 1f));
        assertEquals(0x7F, encode(-1, 1f));
        assertEquals(0, decode(0xFF));
        assertEquals(0, decode(0x7F));
    }

    @Test
    public void theExtremesAndLevelsPastThemClipToTheOuterCodes() {
        assertEquals(0x80, encode(32767, 1f));
        assertEquals(0x00, encode(-32768, 1f));
        assertEquals(0x80, encode(30000, 2f));
        assertEquals(0x00, encode(-30000, 2f));
        assertEquals(32124, decode(0x80));
        assertEquals(-32124, decode(0x00));
    }

    @Test
    public void knownCodesAndTheLevelScaling() {
        assertEquals(0xCE, encode(1000, 1f));
        assertEquals(0x4E, encode(-1000, 1f));
        assertEquals(0xCE, encode(2000, 0.5f));
        assertEquals(988, decode(0xCE));
        assertEquals(-988, decode(0x4E));
    }
}
