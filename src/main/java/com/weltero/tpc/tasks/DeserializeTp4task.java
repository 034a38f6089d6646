/*
 * Reads prj.ser from the given directory on a background thread and rebuilds a Tp4Project through
 * Tp4ProjectMarshaller, the reverse of what SerializeTp4Task writes. A missing file or any
 * exception while unmarshalling is logged and reported through fireOnFailed, and the task then
 * returns null.
 */
package com.weltero.tpc.tasks;

import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.Tp4ProjectMarshaller;
import com.weltero.tpc.utils.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class DeserializeTp4task extends ProgressiveTask<Tp4Project> {

    private final Tp4ProjectMarshaller tp4ProjectMarshaller = new Tp4ProjectMarshaller();
    private final File sourceFile;

    public DeserializeTp4task(File sourceDir) {
        sourceFile = new File(sourceDir, "prj.ser");
    }

    @Override
    protected Tp4Project doInBackground(Void... params) {
        final DataInputStream stream;
        try {
            // A 64 KB buffer keeps the many small DataInputStream reads from going to the file one
            // by one.
            stream = new DataInputStream(new BufferedInputStream(new FileInputStream(sourceFile),
                    64 * 1024));
        } catch (IOException e) {
            Logger.w(e);
            fireOnFailed(e, "Failed to locate serialized project file");
            return null;
        }
        try {
            return tp4ProjectMarshaller.unmarshall(stream);
        } catch (Exception e) {
            Logger.w(e);
            fireOnFailed(e, "Failed to locate or deserialize project file");
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.w(e);
            }
        }
        return null;
    }
}
