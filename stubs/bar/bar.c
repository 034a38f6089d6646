/*
 * Stand-in for the app's native library "Bar" (net/Bar.java loads it with
 * System.loadLibrary("Bar")); the real one is not part of this project.
 *
 * Bar is the app's licence code. In this stand-in the licence functions always refuse or return
 * nothing: cbar, cbar2 and cpp return 0 bytes, mac leaves its buffer empty, decodeDes and
 * encodeDes give an empty string and the arc* functions do nothing. So no key, setting or date
 * passes the licence check.
 *
 * pcm2mulaw and mulaw2pcm are the intercom's audio codec: G.711 mu-law, done for real. Packets
 * have a 12-byte header before their mu-law bytes.
 */
#include <jni.h>

#define HEADER_SIZE 12
#define BIAS 0x84
#define CLIP 32635

static unsigned char linear2ulaw(int sample) {
    int sign = (sample >> 8) & 0x80, exponent = 7, mask = 0x4000, mantissa;
    if (sign) sample = -sample;
    if (sample > CLIP) sample = CLIP;
    sample += BIAS;
    for (; exponent > 0 && !(sample & mask); exponent--) mask >>= 1;
    mantissa = (sample >> (exponent + 3)) & 0x0F;
    return (unsigned char) ~(sign | (exponent << 4) | mantissa);
}

static short ulaw2linear(unsigned char u) {
    int t;
    u = ~u;
    t = ((u & 0x0F) << 3) + BIAS;
    t <<= (u & 0x70) >> 4;
    return (short) ((u & 0x80) ? (BIAS - t) : (t - BIAS));
}

JNIEXPORT jint JNICALL Java_com_weltero_tpc_net_Bar_cbar(JNIEnv *env, jclass c, jbyteArray w) { return 0; }
JNIEXPORT jint JNICALL Java_com_weltero_tpc_net_Bar_cbar2(JNIEnv *env, jclass c, jbyteArray w) { return 0; }
JNIEXPORT jint JNICALL Java_com_weltero_tpc_net_Bar_cpp(JNIEnv *env, jclass c, jbyteArray w) { return 0; }
JNIEXPORT jint JNICALL Java_com_weltero_tpc_net_Bar_mac(JNIEnv *env, jclass c, jbyteArray m) { return 0; }
JNIEXPORT jint JNICALL Java_com_weltero_tpc_net_Bar_arcInitKey(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL Java_com_weltero_tpc_net_Bar_arcDisturbKey(JNIEnv *env, jclass c, jbyteArray k) { return 0; }
JNIEXPORT jint JNICALL Java_com_weltero_tpc_net_Bar_arcSetKey(JNIEnv *env, jclass c, jbyteArray k, jbyteArray a, jbyteArray m) { return 0; }
JNIEXPORT jint JNICALL Java_com_weltero_tpc_net_Bar_arcCrypt(JNIEnv *env, jclass c, jbyteArray d, jint len) { return 0; }
JNIEXPORT jstring JNICALL Java_com_weltero_tpc_net_Bar_decodeDes(JNIEnv *env, jclass c, jstring p) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_com_weltero_tpc_net_Bar_encodeDes(JNIEnv *env, jclass c, jstring p) { return (*env)->NewStringUTF(env, ""); }

/* Encodes the samples into data after its header, scaled by db (1.0 keeps them as they are). */
JNIEXPORT jshort JNICALL Java_com_weltero_tpc_net_Bar_pcm2mulaw(JNIEnv *env, jclass c, jshortArray word, jbyteArray data, jfloat db) {
    jsize n = (*env)->GetArrayLength(env, data) - HEADER_SIZE, i;
    jshort *pcm = (*env)->GetShortArrayElements(env, word, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, data, NULL);
    if (n > (*env)->GetArrayLength(env, word)) n = (*env)->GetArrayLength(env, word);
    for (i = 0; i < n; i++) {
        float s = pcm[i] * db;
        out[HEADER_SIZE + i] = (jbyte) linear2ulaw(s > 32767 ? 32767 : s < -32768 ? -32768 : (int) s);
    }
    (*env)->ReleaseShortArrayElements(env, word, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, data, out, 0);
    return (jshort) n;
}

/* Decodes the mu-law bytes after the header of word into data. */
JNIEXPORT jshort JNICALL Java_com_weltero_tpc_net_Bar_mulaw2pcm(JNIEnv *env, jclass c, jbyteArray word, jshortArray data) {
    jsize n = (*env)->GetArrayLength(env, word) - HEADER_SIZE, i;
    jbyte *in = (*env)->GetByteArrayElements(env, word, NULL);
    jshort *pcm = (*env)->GetShortArrayElements(env, data, NULL);
    if (n > (*env)->GetArrayLength(env, data)) n = (*env)->GetArrayLength(env, data);
    for (i = 0; i < n; i++) pcm[i] = ulaw2linear((unsigned char) in[HEADER_SIZE + i]);
    (*env)->ReleaseByteArrayElements(env, word, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, data, pcm, 0);
    return (jshort) n;
}
