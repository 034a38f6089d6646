/*
 * Writes a PageFlip as a null marker, its type enum and its value string, and reads them back in
 * that order.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;
import com.weltero.tpc.tp4.model.enums.PageFlipType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PageFlipMarshaller implements Marshaller<PageFlip>
{
    @Override
    public void marshall(DataOutputStream dataOutputStream, PageFlip object) throws IOException
    {
        if (object == null)
        {
            dataOutputStream.writeInt(-1);
        }
        else
        {
            dataOutputStream.writeInt(0);

            // Type goes before value; unmarshall reads them in the same order, or the stream
            // misaligns.
            MarshallerUtils.writeEnum(dataOutputStream, object.type);

            MarshallerUtils.writeString(dataOutputStream, object.value);
        }
    }

    @Override
    public PageFlip unmarshall(DataInputStream dataInputStream) throws IOException
    {
        PageFlip pageFlip;
        // Only -1 marks null, and then neither type nor value is read.
        boolean isNull = dataInputStream.readInt() == -1;
        if (isNull)
        {
            pageFlip = null;
        }
        else
        {
            pageFlip = new PageFlip();

            // The target enum class is passed so the stored constant is resolved as a
            // PageFlipType.
            pageFlip.type = MarshallerUtils.readEnum(dataInputStream, PageFlipType.class);

            pageFlip.value = MarshallerUtils.readString(dataInputStream);
        }

        return pageFlip;
    }
}
