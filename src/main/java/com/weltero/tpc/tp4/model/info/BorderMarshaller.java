/*
 * Writes a Border to a data stream and reads it back, using a leading int as a null marker: -1 for
 * null, 0 otherwise. The stream carries no field tags, so unmarshall must read fields in exactly
 * the order marshall writes them: fill insets, text insets, name, then ID.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;
import com.weltero.tpc.tp4.model.enums.BorderID;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BorderMarshaller implements Marshaller<Border>
{
    @Override
    public void marshall(DataOutputStream dataOutputStream, Border object) throws IOException
    {
        if (object == null)
        {
            dataOutputStream.writeInt(-1);
        }
        else
        {
            dataOutputStream.writeInt(0);

            // Fill insets come before text insets here, the reverse of their declaration order in
            // Border; unmarshall mirrors this.
            dataOutputStream.writeInt(object.fillTop);
            dataOutputStream.writeInt(object.fillLeft);
            dataOutputStream.writeInt(object.fillBottom);
            dataOutputStream.writeInt(object.fillRight);
            dataOutputStream.writeInt(object.textTop);
            dataOutputStream.writeInt(object.textLeft);
            dataOutputStream.writeInt(object.textBottom);
            dataOutputStream.writeInt(object.textRight);

            MarshallerUtils.writeString(dataOutputStream, object.name);

            MarshallerUtils.writeEnum(dataOutputStream, object.borderID);
        }
    }

    @Override
    public Border unmarshall(DataInputStream dataInputStream) throws IOException
    {
        Border border;
        // Only -1 means null; any other marker value is taken as a present border.
        boolean isNull = dataInputStream.readInt() == -1;
        if (isNull)
        {
            border = null;
        }
        else
        {
            // Built through the no-arg constructor, so borderID comes from the stream rather than
            // being derived from the name.
            border = new Border();

            border.fillTop = dataInputStream.readInt();
            border.fillLeft = dataInputStream.readInt();
            border.fillBottom = dataInputStream.readInt();
            border.fillRight = dataInputStream.readInt();
            border.textTop = dataInputStream.readInt();
            border.textLeft = dataInputStream.readInt();
            border.textBottom = dataInputStream.readInt();
            border.textRight = dataInputStream.readInt();

            border.name = MarshallerUtils.readString(dataInputStream);

            border.borderID = MarshallerUtils.readEnum(dataInputStream, BorderID.class);
        }

        return border;
    }
}
