package com.weltero.tpc.tp4.resource;

import java.io.InputStream;

/**
 * Pull based: the caller keeps calling downloadChunk, and data arrives through a
 * DownloadChunkListener.
 */
public interface ImageDownloader {

    /** Maximal size of downloaded image */
    int MAX_IMAGE_SIZE = 1024 * 1024 * 3;
    /** Size of updated data at a time */
    int CHUNK_SIZE = 16 * 1024;

    /**
     * Update source stream used for reading data from.
     *
     * @param sourceStream stream of data
     */
    void updateSourceStream(InputStream sourceStream);

    /**
     * Download next chunk from source stream. When no more data is available it should return false.
     *
     * @return true  if more data to download, false otherwise
     */
    boolean downloadChunk();

    /**
     * In the implementations here, error is true once the data read exceeded MAX_IMAGE_SIZE.
     */
    interface DownloadChunkListener {
        /** Called whenever new chunk of data was obtained or image was downloaded */
        void onDataChunk(byte[] bitmapData, int start, int length, boolean finished, boolean error);
    }
}
