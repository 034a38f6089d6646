/*
 * Writes a TextModel as an int marker, -1 for null and 0 otherwise, then the reset-cursor flag,
 * the editable flag and the source text; unmarshall reads them in the same order. Layout, cursor
 * and prepared text are not stored and are rebuilt by prepareText and measureAndFormat.
 */
package com.weltero.tpc.tp4.model.controls;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextModelMarshaller implements Marshaller<TextModel> {

    @Override
    public void marshall(final DataOutputStream os, final TextModel o) throws IOException {
        if (o == null) {
            os.writeInt(-1);
        } else {
            os.writeInt(0);
            os.writeBoolean(o.resetCursorPos);
            os.writeBoolean(o.isTextEditable);
            MarshallerUtils.writeString(os, o.text);
        }
    }

    @Override
    public TextModel unmarshall(final DataInputStream is) throws IOException {
        // Any marker other than -1 means a model follows.
        final boolean nullMark = is.readInt() == -1;
        TextModel textModel = null;
        if (!nullMark) {
            textModel = new TextModel();
            textModel.resetCursorPos = is.readBoolean();
            textModel.isTextEditable = is.readBoolean();
            textModel.text = MarshallerUtils.readString(is);
        }
        return textModel;
    }

}
