/*
 * Serialises a manifest reply as four 4-byte ints (id, license-request flag, exists flag, content
 * size) followed by the content bytes.
 */
package com.weltero.tpc.net.tptransfer.answers;

import com.weltero.tpc.net.tptransfer.util.TransferFactory;

import java.nio.ByteBuffer;

public class AnswerManifestID {

    /**
     * id starts as this value and changes only through setId.
     */
    private final int manifestRequestID = 921342123;
    private int id;
    private int isLicenseRequest;
    private int isManifestExists;
    private int manifestSize;
    private ByteBuffer manifestContent;

    private ByteBuffer buffer;

    public AnswerManifestID() {
        id = manifestRequestID;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsLicenseRequest(int isLicenseRequest) {
        this.isLicenseRequest = isLicenseRequest;
    }

    public void setIsManifestExists(int isManifestExists) {
        this.isManifestExists = isManifestExists;
    }

    public void setManifestSize(int manifestSize) {
        this.manifestSize = manifestSize;
    }

    public void setManifestContent(ByteBuffer manifestContent) {
        this.manifestContent = manifestContent;
    }

    public byte[] getBytes() {
        // The size is the content capacity plus 16 bytes for the four ints, e.g. 100 content bytes
        // give 116; manifestContent must be set before this call.
        this.buffer = ByteBuffer.allocate(manifestContent.capacity() + 16);
        // The size field is always recomputed from the content, so a value passed to
        // setManifestSize is overwritten here.
        manifestSize = manifestContent.capacity();
        this.buffer.put(TransferFactory.makeByte4FromInt(id));
        this.buffer.put(TransferFactory.makeByte4FromInt(isLicenseRequest));
        this.buffer.put(TransferFactory.makeByte4FromInt(isManifestExists));
        this.buffer.put(TransferFactory.makeByte4FromInt(manifestSize));
        this.buffer.put(manifestContent.array());
        return this.buffer.array();
    }
}
