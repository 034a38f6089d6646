/*
 * Writes a Font as a null marker, its five int fields, then its four strings, and reads them back
 * in the same order. Ints and strings are grouped rather than following Font's declaration order,
 * so any new field must be added at the same spot in both methods.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FontMarshaller implements Marshaller<Font>
{
    @Override
    public void marshall(DataOutputStream dataOutputStream, Font object) throws IOException
    {
        if (object == null)
        {
            dataOutputStream.writeInt(-1);
        }
        else
        {
            dataOutputStream.writeInt(0);

            // Order is number, fileSize, faceIndex, size, usageCount; unmarshall reads in this
            // exact sequence.
            dataOutputStream.writeInt(object.number);
            dataOutputStream.writeInt(object.fileSize);
            dataOutputStream.writeInt(object.faceIndex);
            dataOutputStream.writeInt(object.size);
            dataOutputStream.writeInt(object.usageCount);

            // Strings follow as file, name, subfamilyName, fullName.
            MarshallerUtils.writeString(dataOutputStream, object.file);
            MarshallerUtils.writeString(dataOutputStream, object.name);
            MarshallerUtils.writeString(dataOutputStream, object.subfamilyName);
            MarshallerUtils.writeString(dataOutputStream, object.fullName);
        }
    }

    @Override
    public Font unmarshall(DataInputStream dataInputStream) throws IOException
    {
        Font font;
        // Any marker other than -1 is treated as a present font.
        boolean isNull = dataInputStream.readInt() == -1;
        if (isNull)
        {
            font = null;
        }
        else
        {
            // Uses the no-arg constructor since the number comes from the stream.
            font = new Font();

            font.number = dataInputStream.readInt();
            font.fileSize = dataInputStream.readInt();
            font.faceIndex = dataInputStream.readInt();
            font.size = dataInputStream.readInt();
            font.usageCount = dataInputStream.readInt();

            font.file = MarshallerUtils.readString(dataInputStream);
            font.name = MarshallerUtils.readString(dataInputStream);
            font.subfamilyName = MarshallerUtils.readString(dataInputStream);
            font.fullName = MarshallerUtils.readString(dataInputStream);
        }

        return font;
    }
}
