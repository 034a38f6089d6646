/*
 * Reads a block-structured archive from a stream and writes each file it holds into an output
 * folder. After a header that gives the number of the first file-entry block, the body is a run of
 * fixed 526-byte blocks: a 14-byte little-endian header with a sequence number, the next block's
 * number and a used-byte count, then 512 data bytes. Two linked chains are followed by matching
 * sequence numbers: file entries, each opening an output file, and the current file's data blocks.
 * Progress is reported as bytes read over the given total; the caller runs unpack, then dispose.
 */
package com.weltero.tpc.tp4;

import com.weltero.tpc.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Tp4Unpacker {
	/**
	 * Data blocks still expected for the open file; the file is closed when this reaches 0.
	 */
	private int dataBlocksLeft;
	private int nextFileDataBlockNumber;
	private int nextFileEntryBlockNumber;
	private final byte[] blockNumberBuffer = new byte[BLOCK_NUMBER_SIZE];
	private final byte[] filePathBuffer = new byte[FILE_PATH_SIZE];
	private final byte[] fileDataBuffer = new byte[BLOCK_DATA_SIZE];
	private OutputStream outputStream = null; 
	private String fileName = new String();
	/**
	 * Bytes consumed so far, checked against fileSize to end the loop.
	 */
	private int readSize;
	private final ProgressListener listener;
	private final int fileSize;
	private final DataInputStream stream;

	public Tp4Unpacker(int fileSize, InputStream inputStream, ProgressListener listener) {
		this.listener = listener;
		this.fileSize = fileSize;
		// Buffered with 1 MiB.
		this.stream = new DataInputStream(new BufferedInputStream(inputStream, 1024 * 1024));
	}

	public void dispose() {
		// Closes a file left open by a failed unpack before closing the input.
		closeUnpackingFile();
		try {
			stream.close();
		} catch (IOException e) {
			Logger.d(e);
		}
	}

	public void unpack(File outputFolder) throws IOException {
		readHeader();
		byte[] blockData = new byte[BLOCK_SIZE];
		if (listener != null) {
			listener.onProgress(fileName, (readSize/(float)fileSize));
		}
		// readFully throws EOFException if the stream ends before fileSize bytes are read.
		while (fileSize > readSize) {
			stream.readFully(blockData);
			readSize += blockData.length;
			ByteBuffer readBuffer = ByteBuffer.wrap(blockData).order(ByteOrder.LITTLE_ENDIAN);
			// read block header
			int sequenceNumber = readBuffer.getInt();
			@SuppressWarnings("unused")
			int reserved = readBuffer.getInt();
			int nextBlockNumber = readBuffer.getInt();
			// The number of valid data bytes in this block.
			int bytesUsed = readBuffer.getShort();

			// The file-entry chain is checked first; a block that matches neither chain is read
			// and dropped.
			if (nextFileEntryBlockNumber == sequenceNumber) {
				nextFileEntryBlockNumber = nextBlockNumber;
				readFileDefinitionBlock(readBuffer, outputFolder);						
			} else if (nextFileDataBlockNumber == sequenceNumber) {
				nextFileDataBlockNumber = nextBlockNumber;
				--dataBlocksLeft;
				readFileDataBlock(readBuffer, bytesUsed);
			}						
			if (listener != null) {
				listener.onProgress(fileName, (readSize/(float)fileSize));
			}
		}
		closeUnpackingFile();		
	}

	private void readHeader() throws IOException {
		// skip may skip fewer bytes, so the skipped fields are read in full instead.
		stream.readFully(new byte[FILE_ID_SIZE]);
		readSize += FILE_ID_SIZE;
		stream.readFully(blockNumberBuffer);
		readSize += blockNumberBuffer.length;
		nextFileEntryBlockNumber = ByteBuffer.wrap(blockNumberBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
		stream.readFully(new byte[BLOCK_SIZE]);
		readSize += BLOCK_SIZE;
	}

	private void readFileDefinitionBlock(ByteBuffer readBuffer, File outputFolder) throws IOException {
		closeUnpackingFile();
		readBuffer.get(filePathBuffer);
		// The 260-byte name is padded; trim drops the padding characters and spaces.
		fileName = new String(filePathBuffer, "windows-1252").trim();
		File outputFile = new File(outputFolder, fileName);
		// Entries that would be written outside the output folder are skipped
		if (!outputFile.getCanonicalPath().startsWith(outputFolder.getCanonicalPath() + File.separator)) {
			Logger.i("%s is outside of the output folder, skipped", fileName);
			outputStream = null;
		} else {
			FileOutputStream fileOutputStream = new FileOutputStream(outputFile);				
			outputStream = new BufferedOutputStream(fileOutputStream);				
		}
		// skip unused fields
		readBuffer.getInt();
		readBuffer.getInt();
		readBuffer.getInt();
		nextFileDataBlockNumber = readBuffer.getInt();
		dataBlocksLeft = readBuffer.getInt();
	}

	private void readFileDataBlock(ByteBuffer readBuffer, int bytesUsed) throws IOException {
		if (outputStream != null) { 
			readBuffer.get(fileDataBuffer, 0, bytesUsed);
			outputStream.write(fileDataBuffer, 0, bytesUsed);
		}
		// When the count reaches 0 the output is closed even if no stream was open.
		if (dataBlocksLeft <= 0) {						
			closeUnpackingFile();													
		}
	}	

	public void closeUnpackingFile() {
		// Flush and close failures are only logged; outputStream becomes null so repeated calls do
		// nothing.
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

	public interface ProgressListener {
		/**
		 * progress is bytes read divided by the total size given to the constructor.
		 */
		void onProgress(String fileName, float progress);
	}

	private static final int FILE_PATH_SIZE = 260;
	private static final int FILE_ID_SIZE = 8;
	private static final int BLOCK_NUMBER_SIZE = 4;		
	private static final int USED_SIZE = 2;
	private static final int BLOCK_DATA_SIZE = 512;
	/**
	 * 512 + 4 + 4 + 4 + 2 = 526 bytes per block.
	 */
	private static final int BLOCK_SIZE = BLOCK_DATA_SIZE + BLOCK_NUMBER_SIZE + BLOCK_NUMBER_SIZE + BLOCK_NUMBER_SIZE + USED_SIZE;
}
