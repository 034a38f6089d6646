/*
 * Reads an image stream in pieces into a reused 16 KiB buffer and hands each piece to the listener
 * as soon as it arrives, without looking for image boundaries. The caller repeats downloadChunk
 * until it returns false. That happens at end of stream, on a read error, or once the byte count
 * passes MAX_IMAGE_SIZE.
 */
package com.weltero.tpc.tp4.resource;

import java.io.IOException;
import java.io.InputStream;

public final class RawDownloader implements ImageDownloader {

    private final byte[] buffer = new byte[16 * 1024];
    private int totalBytes = 0;
    private int imageSize = 0;

    private final DownloadChunkListener chunkListener;
    private InputStream sourceStream;

    public RawDownloader(DownloadChunkListener chunkListener, InputStream sourceStream) {
        if (chunkListener == null) {
            throw new IllegalArgumentException("chunkHandler must not be null");
        }
        this.chunkListener = chunkListener;
        updateSourceStream(sourceStream);
    }

    /**
     * Update source stream
     *
     * @param sourceStream stream of data
     */
    @Override
    public void updateSourceStream(InputStream sourceStream) {
        if (sourceStream == null) {
            throw new IllegalArgumentException("sourceStream must not be null");
        }
        this.sourceStream = sourceStream;
        imageSize = 0;
        totalBytes = 0;
    }

    @Override
    public boolean downloadChunk() {
        boolean result = false;
        /* See if buffer is full */
        if (totalBytes == buffer.length) {
            /* Buffer is full seek beginning */
            totalBytes = 0;
        }
        /* Available buffer space */
        int spaceInBuffer = buffer.length - totalBytes;
        /* Chunk size to read, at most CHUNK_SIZE */
        int sizeToRead = Math.min(CHUNK_SIZE, spaceInBuffer);
        int bytesGrabbed;
        try {
            /* Read at most desired bytes to tail of buffer */
            bytesGrabbed = sourceStream.read(buffer, totalBytes, sizeToRead);
        } catch (IOException e1) {
            // A read error ends the download without telling the listener.
            return result;
        }
        boolean isFinished = (bytesGrabbed == -1);
        if (isFinished) {
            // End of stream is reported as a finished, empty chunk.
            chunkListener.onDataChunk(buffer, 0, 0, true, false);
            result = false;
        } else {
            imageSize += bytesGrabbed;
            // imageSize counts every byte since updateSourceStream. The read that pushes it past 3
            // MiB is still delivered, flagged as an error, and ends the download.
            boolean isTooLarge = imageSize > MAX_IMAGE_SIZE;
            // The slice holds only until the buffer fills and a later read starts again at index
            // 0, so the listener has to use it before then.
            chunkListener.onDataChunk(buffer, totalBytes, bytesGrabbed, false, isTooLarge);
            if (isTooLarge) {
                return result;
            }
            /* Normal operation assemble image */
            totalBytes += bytesGrabbed;
            result = !isFinished;
        }
        return result;
    }
}
