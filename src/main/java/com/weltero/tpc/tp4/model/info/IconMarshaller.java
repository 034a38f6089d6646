/*
 * Writes an Icon as a null marker, number, dynamic flag and name, and reads them back in that
 * order.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IconMarshaller implements Marshaller<Icon>
{
    @Override
    public void marshall(DataOutputStream dataOutputStream, Icon object) throws IOException
    {
        if (object == null)
        {
            dataOutputStream.writeInt(-1);
        }
        else
        {
            dataOutputStream.writeInt(0);

            dataOutputStream.writeInt(object.number);
            // A boolean takes one byte, so readBoolean must follow the number's readInt exactly or
            // the stream falls out of step.
            dataOutputStream.writeBoolean(object.isDynamic);

            MarshallerUtils.writeString(dataOutputStream, object.name);
        }
    }

    @Override
    public Icon unmarshall(DataInputStream dataInputStream) throws IOException
    {
        Icon icon;
        // -1 means null; a null Icon is written as that marker alone.
        boolean isNull = dataInputStream.readInt() == -1;
        if (isNull)
        {
            icon = null;
        }
        else
        {
            icon = new Icon();

            icon.number = dataInputStream.readInt();
            icon.isDynamic = dataInputStream.readBoolean();

            // Name is read after the flag, mirroring marshall.
            icon.name = MarshallerUtils.readString(dataInputStream);
        }

        return icon;
    }
}
