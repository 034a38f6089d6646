/*
 * Writes a Tp4Project through Tp4ProjectMarshaller to prj.ser in the output directory on a
 * background thread; this is the file DeserializeTp4task reads back. It publishes one progress
 * value of -1 with no file name. Failures to open, write or close the file are logged and reported
 * through fireOnFailed, and the result is always null.
 */
package com.weltero.tpc.tasks;

import android.util.Pair;

import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.Tp4ProjectMarshaller;
import com.weltero.tpc.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SerializeTp4Task extends ProgressiveTask<Void> {
    private final Tp4ProjectMarshaller tp4ProjectMarshaller = new Tp4ProjectMarshaller();
    private final Tp4Project tp4Project;
    private final File dstFile;
    public SerializeTp4Task(Tp4Project tp4Project, File outputDir) {
        this.tp4Project = tp4Project;
        dstFile = new File(outputDir, "prj.ser");
    }

    @Override protected Void doInBackground(Void... params) {
        // Sent once before writing; no further progress follows for this task.
        publishProgress(Pair.<Integer, String>create(-1, null));
        final DataOutputStream stream;
        try {
            stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dstFile),
                    64 * 1024));
        } catch (IOException e) {
            Logger.w(e);
            fireOnFailed(e, "Can not find file to serialize");
            return null;
        }

        try {
            tp4ProjectMarshaller.marshall(stream, tp4Project);
            // Flushed inside the try, so buffered bytes that fail to write are reported together
            // with a marshalling error.
            stream.flush();
        } catch (IOException e) {
            Logger.w(e);
            fireOnFailed(e, "Can not create file to serialize project file");
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.w(e);
                fireOnFailed(e, "Can not create file to serialize project file");
            }
        }

        return null;
    }
}
