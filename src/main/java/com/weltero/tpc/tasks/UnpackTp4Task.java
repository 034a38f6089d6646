/*
 * Unpacks a block-structured archive into a directory under the app's external cache dir, reading
 * it from a caller's stream, a raw resource or an HTTP response. doInBackground opens the HTTP
 * response when a URL was given (prepareHttpRequest sets stream and fileSize), creates the
 * directory, runs unpack and then disposes. unpack follows two chains of block ids: blocks on the
 * entry chain name a file and start its data chain, and blocks on the data chain append bytes to
 * that file. Progress is published after each block as a pair of percent read and current file
 * name.
 */
package com.weltero.tpc.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.NetHelper;
import com.weltero.tpc.view.ToastMaker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class UnpackTp4Task extends ProgressiveTask<Void> {

	private static final int BLOCK_DATA_SIZE = 512;
	private static final int FILE_PATH_SIZE = 260;
	private static final int BLOCK_NUMBER_SIZE = 4;
	private static final int FILE_ID_SIZE = 8;
	private static final int USED_SIZE = 2;
	/**
	 * Each block is 8 + 4 + 512 + 2 = 526 bytes, read as: an 8-byte id area whose first
	 * little-endian int is the block id, a 4-byte next-block number, a 2-byte used count, then 512
	 * data bytes starting at offset 14.
	 */
	private static final int BLOCK_SIZE = FILE_ID_SIZE + BLOCK_NUMBER_SIZE + BLOCK_DATA_SIZE + USED_SIZE;

	private final byte[] blockNumberBuffer = new byte[BLOCK_NUMBER_SIZE];
	private final byte[] filePathBuffer = new byte[FILE_PATH_SIZE];
	private final byte[] fileDataBuffer = new byte[BLOCK_DATA_SIZE];

    // http
    private final String httpUrl;
    /**
     * When non-null, sent as a form-encoded request body.
     */
    private final List<NameValuePair> httpParams;
    /**
     * tp4 file size
     */
    private int fileSize;
    /**
     * read bytes count
     */
	private int readSize;
    /**
     * Set by the stream and resource constructors, or by prepareHttpRequest for the URL
     * constructors; null until then.
     */
    private DataInputStream stream;
    /**
     * True for a stream handed in by the transfer server, which answers on its socket after the
     * unpack; only streams the task opened itself are closed.
     */
    private boolean keepStreamOpen;

	private final File outputDir;
	/**
	 * Id the next directory-entry block must carry; starts from the header value and follows each
	 * entry's next-block link.
	 */
	private int nextFileEntryBlockNumber;
	/**
	 * Id of the next data block of the file being written; a block matching neither chain is read
	 * and skipped.
	 */
	private int nextFileDataBlockNumber;
	/**
	 * Data blocks still expected for the current file; reaching zero closes it.
	 */
	private int dataBlocksLeft;
    /**
     * file name populated when readFileDefinitionBlock called
     */
	private String fileName;
	/**
	 * Buffered stream to the file being unpacked; null when no file is open or isInsideDir refused
	 * the entry.
	 */
	private OutputStream outputStream = null;

	/**
	 * Reads an archive of known size from a stream the caller owns; dispose leaves that stream
	 * open.
	 */
	public UnpackTp4Task(int fileSize, InputStream inputStreamArg, String unpackDir) {
        this.httpUrl = null;
        this.httpParams = null;
        this.fileSize = fileSize;
        stream = new DataInputStream(new BufferedInputStream(inputStreamArg, 1024 * 1024));
        keepStreamOpen = true;
        outputDir = new File(Application.getContext().getExternalCacheDir(), unpackDir);
    }

    /**
     * Takes available() as the archive size; if it throws, size 0 makes unpack read only the
     * header and no blocks, since readSize is then never below fileSize.
     */
    public UnpackTp4Task(int rawResourceId, String unpackDir) {
        this.httpUrl = null;
        this.httpParams = null;
        Context context = Application.getContext();
        InputStream inputStreamArg = context.getResources().openRawResource(rawResourceId);
        int fileSize;
        try {
            fileSize = inputStreamArg.available();
        } catch (IOException e) {
            Logger.w(e);
            fileSize = 0;
        }
        this.fileSize = fileSize;
        stream = new DataInputStream(new BufferedInputStream(inputStreamArg, 1024 * 1024));
        outputDir = new File(context.getExternalCacheDir(), unpackDir);
    }

    /**
     * stream and fileSize are only set later, by prepareHttpRequest on the background thread.
     */
    public UnpackTp4Task(String downloadArg, String unpackDir) {
        this.httpUrl = downloadArg;
        this.httpParams = null;
        outputDir = new File(Application.getContext().getExternalCacheDir(), unpackDir);
    }

    public UnpackTp4Task(String downloadArg, List<NameValuePair> httpParams, String unpackDir) {
        this.httpUrl = downloadArg;
        this.httpParams = httpParams;
        outputDir = new File(Application.getContext().getExternalCacheDir(), unpackDir);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With no URL the constructor's stream is used; with one, unpacking starts only if
        // prepareHttpRequest opened the response, and that method has already reported any
        // failure.
        if (TextUtils.isEmpty(httpUrl) || (!TextUtils.isEmpty(httpUrl) && prepareHttpRequest())) {
            boolean created;
            if (!outputDir.exists()) {
                created = outputDir.mkdirs();
                Logger.d("%s created: %s", outputDir.getName(), created);
            }
            try {
                unpack(outputDir);
            } catch (IOException e) {
                // Also reached through EOFException when the stream ends inside a block.
                fireOnFailed(e, "Failed to unpack task");
            } finally {
                // Runs on success, failure and cancellation, closing a half-written file and,
                // unless keepStreamOpen, the input.
                dispose();
            }
        }
        return null;
    }

    /**
     * Opens the connection on the background thread and leaves stream and fileSize ready for
     * unpack. Each failing step shows a toast via the main-thread handler, reports through
     * fireOnFailed and returns false, so doInBackground skips the unpack.
     */
    private boolean prepareHttpRequest() {
        URL url;
        try {
            url = new URL(httpUrl);
        } catch (MalformedURLException e) {
            Logger.w(e);
            Application.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastMaker.construct(R.string.cannot_download_demo,
                            ToastMaker.ToastType.INFORMATION, ToastMaker.ToastDuration.SHORT).show();
                }
            });
            fireOnFailed(e, "Wrong http url");
            return false;
        }
        URLConnection urlConnection;
        try {
            urlConnection = url.openConnection();
        } catch (IOException e) {
            Logger.w(e);
            Application.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastMaker.construct(R.string.cannot_download_demo,
                            ToastMaker.ToastType.INFORMATION, ToastMaker.ToastDuration.SHORT).show();
                }
            });
            fireOnFailed(e, "Unable to open url");
            return false;
        }
        // Request headers must be set before getOutputStream or getInputStream connects;
        // setRequestProperty throws IllegalStateException after that.
        urlConnection.setRequestProperty("User-Agent", NetHelper.getHttpHeader());

        if (httpParams != null) {
            String urlParameters = URLEncodedUtils.format(httpParams, "UTF-8");
            // Lets the body be written and, for an HTTP connection, makes the request a POST.
            urlConnection.setDoOutput(true);

            OutputStreamWriter wr;
            try {
                wr = new OutputStreamWriter(urlConnection.getOutputStream());
            } catch (IOException e) {
                Logger.w(e);
                Application.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastMaker.construct(R.string.cannot_download_demo,
                                ToastMaker.ToastType.INFORMATION, ToastMaker.ToastDuration.SHORT).show();
                    }
                });
                fireOnFailed(e, "Unable to write url data");
                return false;
            }
            try {
                wr.write(urlParameters);
                wr.flush();
            } catch (IOException e) {
                Logger.w(e);
                Application.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastMaker.construct(R.string.cannot_download_demo,
                                ToastMaker.ToastType.INFORMATION, ToastMaker.ToastDuration.SHORT).show();
                    }
                });
                fireOnFailed(e, "Unable to write url data");
                return false;
            }
        }
        InputStream is;
        // getInputStream sends the request and waits for the answer; an HTTP error status surfaces
        // here as an IOException.
        try {
            is = urlConnection.getInputStream();
        } catch (IOException e) {
            Logger.w(e);
            Application.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastMaker.construct(R.string.cannot_download_demo,
                            ToastMaker.ToastType.INFORMATION, ToastMaker.ToastDuration.SHORT).show();
                }
            });
            fireOnFailed(e, "Unable to open input stream from url");
            return false;
        }
        // Content-Length bounds the unpack loop; -1 (no Content-Length, e.g. a chunked answer)
        // makes the loop read blocks until the stream ends.
        fileSize = urlConnection.getContentLength();

        stream = new DataInputStream(new BufferedInputStream(is, 1024 * 1024));
        return true;
    }

    /**
     * Reads the header, then consumes whole blocks until readSize reaches fileSize, the stream
     * ends at a block boundary (unknown size only) or the task is cancelled. It always reads from
     * the constructor's or HTTP stream, whatever directory is passed.
     */
    public void unpack(File outputDir) throws IOException {

		readHeader();

		byte[] dataBuffer = new byte[BLOCK_SIZE];
		// reading file data blocks and unpacking files
        publishProgress(new Pair<>(fileSize < 0 ? -1 : Math.round((float) readSize / (float) fileSize), fileName));
        // With a known size the loop stops when readSize reaches it, e.g. a 538-byte header plus
        // 10 blocks stops at 538 + 10 × 526 = 5798.
        while ((fileSize < 0 || readSize < fileSize) && !isCancelled()) {

			if (fileSize < 0) {
				// Unknown size: the end of the stream at a block boundary ends the archive.
				int first = stream.read();
				// -1 means no byte follows the last whole block, a normal end; a stream ending
				// later inside the block still throws from readFully.
				if (first < 0)
					break;
				dataBuffer[0] = (byte) first;
				// The byte already read fills index 0, so the rest of the block goes from index 1.
				stream.readFully(dataBuffer, 1, dataBuffer.length - 1);
			} else {
				stream.readFully(dataBuffer);
			}
			readSize += dataBuffer.length;

			// The wrapper's position advances with each get and ends at offset 14, where
			// readFileDefinitionBlock and readFileDataBlock start reading.
			ByteBuffer dataBufferWrapper = ByteBuffer.wrap(dataBuffer).order(ByteOrder.LITTLE_ENDIAN);
			int id = dataBufferWrapper.getInt();
			dataBufferWrapper.getInt();
			int nextBlockNumber = dataBufferWrapper.getInt();
			// getShort is signed, so counts above 32767 arrive negative and readFileDataBlock
			// rejects them.
			int used = dataBufferWrapper.getShort();

			// The entry chain is tested first, so an id matching both chains is taken as a
			// directory entry.
			if (nextFileEntryBlockNumber == id) {
				nextFileEntryBlockNumber = nextBlockNumber;

				readFileDefinitionBlock(dataBufferWrapper, outputDir);
                if (isCancelled())
                    break;
			} else if (nextFileDataBlockNumber == id) {
				nextFileDataBlockNumber = nextBlockNumber;
				// Decremented before the block is handled, so readFileDataBlock closes the file on
				// its last block.
				dataBlocksLeft -= 1;
				readFileDataBlock(dataBufferWrapper, used);
                if (isCancelled())
                    break;
			}
            // Percentage of the archive read so far, e.g. 52600 of 526000 bytes gives 10.
            // -1 (progress unknown) when the size is unknown.
            publishProgress(new Pair<>(fileSize < 0 ? -1 : Math.round((float) readSize * 100 / (float) fileSize), fileName));
        }
	}

	/**
	 * Header: 8 signature bytes, then the 4-byte number of the first directory-entry block, then
	 * one whole block that is skipped. readSize adds the bytes read.
	 */
	private void readHeader() throws IOException {
		// skipping SignatureBlock
		stream.readFully(new byte[FILE_ID_SIZE]);
		readSize += FILE_ID_SIZE;

		// reading DirectoryEntryFirstBlockNumber
		stream.readFully(blockNumberBuffer);
		readSize += blockNumberBuffer.length;

		nextFileEntryBlockNumber = ByteBuffer
				.wrap(blockNumberBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();

		// skipping rest of the SignatureBlock
		stream.readFully(new byte[BLOCK_SIZE]);
		// The header takes 8 + 4 + 526 = 538 bytes in all.
		readSize += BLOCK_SIZE;
	}

	/**
	 * Reads from offset 14 of the block: 260 path bytes (14 to 273), little-endian ints at 274,
	 * 278 and 282 that are skipped, the first data block id at 286 and the data block count at
	 * 290.
	 */
	private void readFileDefinitionBlock(ByteBuffer dataBufferWrapper, File outputDir) throws IOException {
		// A file whose data chain did not count down to zero is closed before the next one opens.
		closeUnpackingFile();
		dataBufferWrapper.get(filePathBuffer);
		// trim also strips the zero padding, since NUL is below space; a 9-byte name followed by
		// 251 zero bytes gives the 9-character name.
		final String filePath = new String(filePathBuffer, "windows-1252").trim();
		fileName = filePath;

		File outputFile = new File(outputDir, filePath);
		if (isInsideDir(outputDir, outputFile)) {
			FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
			outputStream = new BufferedOutputStream(fileOutputStream);
		} else {
			Logger.i("Entry path outside of unpack directory, ignoring entry");
			outputStream = null;
		}

		// specialIndicator
		dataBufferWrapper.getInt();
		// blockCount
		dataBufferWrapper.getInt();
		// firstNamedEntryBlockNumber
		dataBufferWrapper.getInt();
		// descriptionBlockNumber
		nextFileDataBlockNumber = dataBufferWrapper.getInt();
		dataBlocksLeft = dataBufferWrapper.getInt();
		// A count of zero or less closes the file at once, leaving it empty; blocks that still
		// carry the data id are then read but not written.
		if (dataBlocksLeft <= 0) {
			closeUnpackingFile();
		}
		// left bytes of entry definition are not interesting
	}

	/**
	 * Compares canonical paths with a trailing separator so a sibling sharing the prefix fails:
	 * for dir /c/out, the file /c/outer/a does not start with /c/out/. The directory itself also
	 * fails, as for an entry whose path trims to empty.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * @param used number of data bytes used in the block
	 */
	private void readFileDataBlock(ByteBuffer dataBufferWrapper, int used) throws IOException {
		// Checked even when no file is open, so a bad count ends the unpack through
		// doInBackground's catch.
		if (used < 0 || used > BLOCK_DATA_SIZE)
			throw new IOException("Data block uses " + used + " bytes");

		if (outputStream != null) {
			// Copies only the used prefix of the 512 data bytes, e.g. 100 bytes for a final
			// partial block.
			dataBufferWrapper.get(fileDataBuffer, 0, used);
			outputStream.write(fileDataBuffer, 0, used);
		}

		if (dataBlocksLeft <= 0) {
			closeUnpackingFile();
		}
	}

	/**
	 * Flush and close are tried separately so a failed flush still closes the file; nulling
	 * outputStream makes a second call do nothing and drops later data blocks.
	 */
	private void closeUnpackingFile() {
		if (outputStream != null) {
			try {
				outputStream.flush();
			} catch (IOException e) {
				Logger.d(e);
			}
			try {
				outputStream.close();
			} catch (IOException e) {
				Logger.d(e);
			}
			outputStream = null;
		}
	}

	private void dispose() {
		closeUnpackingFile();
		if (stream != null && !keepStreamOpen) {
			try {
				stream.close();
			} catch (IOException e) {
				Logger.d(e);
			}
		}
	}
}
