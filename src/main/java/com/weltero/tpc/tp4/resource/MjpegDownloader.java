package com.weltero.tpc.tp4.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Splits a stream into images that run from SOI_MARKER through EOF_MARKER. Pieces are handed to
 * the listener straight from one reused buffer, so the listener must take what it needs before the
 * buffer is reused.
 */
public final class MjpegDownloader implements ImageDownloader {
    // MJPEG constants
    private final byte[] SOI_MARKER = {(byte) 0xFF, (byte) 0xD8};
    private final byte[] EOF_MARKER = {(byte) 0xFF, (byte) 0xD9};

    /**
     * Twice CHUNK_SIZE, so two full reads fill it before it is reused from the start.
     */
    private final byte[] buffer = new byte[32 * 1024];
    private int totalBytes = 0;
    private int position = 0;
    private int imageSize = 0;

    private boolean isWaitingStartMarker = true;
    private boolean isTooLarge;
    /**
     * Last byte from previous chunk, which may be the first byte of a searched sequence. Param does not have to be
     * necessarily set.
     */
    private Byte potentialSequenceStarter = null;
    private final DownloadChunkListener chunkListener;
    private InputStream sourceStream;

    public MjpegDownloader(DownloadChunkListener chunkListener, InputStream sourceStream) {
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
        reset();
    }

    /**
     * Download next chunk of image data directly from source stream
     *
     * @return true if there is more data to obtain
     */
    @Override
    public boolean downloadChunk() {
        // Buffered bytes not yet scanned are processed before reading more. Returns false on end
        // of stream, on a read error, or once the data passes MAX_IMAGE_SIZE.
        if (totalBytes != position || readChunkToBuffer()) {
            if (isWaitingStartMarker) {
                seekForStart();
            } else {
                seekForEnd();
            }
            return true;
        }
        return false;
    }

    private boolean readChunkToBuffer() {
        boolean result = false;
        /* See if buffer is full */
        if (totalBytes == buffer.length) {
            /* Buffer is full seek beginning */
            if (position > 0) {
                /* Data are coming in, store last byte to prevent missing image markers */
                potentialSequenceStarter = buffer[position - 1];
            } else {
                potentialSequenceStarter = null;
            }
            // Reached only after every buffered byte was scanned, since reads happen only when
            // position equals totalBytes, so restarting at 0 drops nothing unreported.
            position = 0;
            totalBytes = 0;
        }
        /* Available buffer space */
        int spaceInBuffer = buffer.length - totalBytes;
        /* Chunk size to read, at most CHUNK_SIZE */
        int sizeToRead = Math.min(CHUNK_SIZE, spaceInBuffer);
        try {
            /* Read at most desired bytes to tail of buffer */
            int bytesGrabbed = sourceStream.read(buffer, totalBytes, sizeToRead);
            if (bytesGrabbed != -1) {
                imageSize += bytesGrabbed;
                if (imageSize > MAX_IMAGE_SIZE) {
                    // The bytes just read are dropped, an image in progress is ended with the size error
                    // flag, the search for a start marker begins again and the call reports no more data.
                    isTooLarge = true;
                    if (!isWaitingStartMarker) {
                        notifyAboutNewData(0, true);
                    }
                    isWaitingStartMarker = true;
                    imageSize = 0;
                } else {
                    /* Normal operation assemble image */
                    totalBytes += bytesGrabbed;
                    result = true;
                }
            }
        } catch (IOException e1) {
            // A read error starts the search for a start marker over; the result stays false.
            reset();
        }
        return result;
    }

    private void reset() {
        // A byte carried over from an earlier stream must not start a marker in the new one.
        potentialSequenceStarter = null;
        isWaitingStartMarker = true;
        imageSize = 0;
        position = 0;
        totalBytes = 0;
    }

    /**
     * Seek for end of assembled image. This method should be called when image must be already somewhere in buffer so
     * it will not overwrite non-downloaded content
     */
    private void seekForEnd() {
        /* Set potential start marker equal to last buffer position, keeping the byte carried over a buffer wrap */
        if (position > 0) {
            potentialSequenceStarter = buffer[position - 1];
        }
        /* Check for end sequence in buffer */
        int index = getEndOfSequence(EOF_MARKER, position, totalBytes - position);
        // index is one past the end marker, so the piece includes the marker. Example: position
        // 10, marker ending at 20 gives index 21 and an 11 byte piece.
        if (index == -1) {
            /* No end of image find, notify about all new data */
            notifyAboutNewData(totalBytes - position, false);
            isWaitingStartMarker = false;
        } else {
            /* Notify only about part, where end marker is located */
            notifyAboutNewData(index - position, true);
            // Scanning for the next start resumes right after the end marker.
            isWaitingStartMarker = true;
        }
    }

    /**
     * Retrieves position right after the last byte of specified sequence in buffer. Returns -1 if such sequence was
     * not found. If downloader saved potential sequence start from previous chunk, first it will try to match this
     * sequence with first byte of selected one and then continue with searching.
     *
     * @param sequence sequence of bytes
     * @return index following the last byte of sequence in buffer or -1
     */
    private int getEndOfSequence(byte[] sequence, int offset, int length) {
        /* Number of already matched sequence bytes */
        int match = 0;
        /* Check if potential sequence starter matches first byte of sequence */
        if (potentialSequenceStarter != null && potentialSequenceStarter == sequence[match]) {
            // Lets a marker split across the buffer wrap match: the stored last byte counts as the
            // first sequence byte. Only one byte is carried over, enough for two-byte markers.
            match++;
        }
        for (int i = 0; i < length; i++) {
            if (buffer[offset + i] == sequence[match]) {
                match++;
                if (match == sequence.length) {
                    // Example: a marker matched at indices 4 and 5 returns 6.
                    return offset + i + 1;
                }
            } else {
                match = (buffer[offset + i] == sequence[0]) ? 1 : 0;
            }
        }
        /* No byte sequence was found in this buffer cycle */
        return -1;
    }

    /**
     * Call handler with new data and shift new offset
     */
    private void notifyAboutNewData(int length, boolean finished) {
        // Position advances by the reported length, so each byte is delivered only once.
        chunkListener.onDataChunk(buffer, position, length, finished, isTooLarge);
        position += length;
    }

    /**
     * Seek buffer for the start of MJPEG image and shift buffer start accordingly. If no marker is present whole
     * buffer is scanned and start seek position is set to the end of it.
     */
    private void seekForStart() {
        /* The byte before the scan start may begin the marker; at 0 it is the byte carried over a wrap */
        if (position > 0) {
            potentialSequenceStarter = buffer[position - 1];
        }
        int startIndex = getStartOfSequence(SOI_MARKER, position, totalBytes - position);
        if (startIndex >= 0) {
            // Position points at the start marker's first byte, so the next seekForEnd reports the
            // image including that marker.
            position = startIndex;
            isWaitingStartMarker = false;
            // Only bytes from the start marker on count toward the size of this image.
            imageSize = totalBytes - startIndex;
            // The size error flag is cleared at every new image start.
            isTooLarge = false;
            if (startIndex == 0 && buffer[0] != SOI_MARKER[0]) {
                // The marker's first byte is the carried-over byte, still held at the end of the buffer.
                chunkListener.onDataChunk(buffer, buffer.length - 1, 1, false, isTooLarge);
            }
        } else {
            /* Start beginning of SOI sequence was not found in buffer, set start seek position at end of buffer,
            * so all following data will be appended after this position */
            position = totalBytes;
        }
    }

    /**
     * Get index of first byte from sequence in buffer. When no valid sequence is found, -1 is returned. If downloader
     * saved potential sequence start from previous chunk, first it will try to match this sequence with first byte of
     * selected one and then continue with searching.
     *
     * @param sequence sequence of bytes
     * @return index of first byte of sequence in buffer
     */
    private int getStartOfSequence(byte[] sequence, int offset, int length) {
        /* Match equal how much bytes were already matched */
        int match = 0;
        if (potentialSequenceStarter != null && potentialSequenceStarter == sequence[match]) {
            match++;
        }
        for (int i = 0; i < length; i++) {
            if (buffer[offset + i] == sequence[match]) {
                match++;
                if (match == sequence.length) {
                    // Example: a marker matched at indices 4 and 5 returns 4. A marker begun by the
                    // carried-over byte returns 0.
                    return Math.max(offset + i + 1 - sequence.length, 0);
                }
            } else {
                /* Byte chain missed, the current byte may itself begin the sequence */
                match = (buffer[offset + i] == sequence[0]) ? 1 : 0;
            }
        }
        /* Start of image was not fount in current buffer, there will be no index */
        return -1;
    }
}
