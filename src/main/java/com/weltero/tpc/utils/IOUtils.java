/*
 * Deletes a file, or a directory after recursively deleting everything in it; a null argument does
 * nothing.
 */
package com.weltero.tpc.utils;

import java.io.File;

public class IOUtils {

	public static void deleteRecursive(final File fileOrDirectory) {
		if ((fileOrDirectory != null) && fileOrDirectory.isDirectory()) {
			for (final File child : fileOrDirectory.listFiles()) {
				// Children go first, since File.delete removes a directory only when it is empty.
				deleteRecursive(child);
			}
		}
		if (fileOrDirectory != null) {
			fileOrDirectory.delete();
		}
	}
}
