package com.weltero.tpc.tp4.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes objects to and reads them from data streams.
 * @param <O> type of the marshalled object
 */
public interface Marshaller<O> {
	
	/**
	 * unmarshall must read exactly the fields marshall writes, in the same order, or every
	 * following read in the stream is misaligned.
	 */
	public void marshall(final DataOutputStream dos, O object) throws IOException;
	
	public O unmarshall(final DataInputStream dis) throws IOException;

}
