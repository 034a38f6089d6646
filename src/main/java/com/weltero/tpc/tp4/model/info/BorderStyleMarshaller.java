/*
 * Writes a BorderStyle as a null marker followed by its on and off borders, each carrying its own
 * marker from BorderMarshaller, and reads them back in the same order.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.Marshaller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BorderStyleMarshaller implements Marshaller<BorderStyle>
{
    /**
     * Nested helper used for both borders of every style.
     */
    private final BorderMarshaller borderMarshaller;

    public BorderStyleMarshaller()
    {
        borderMarshaller = new BorderMarshaller();
    }

    @Override
    public void marshall(DataOutputStream dataOutputStream, BorderStyle borderStyle) throws IOException
    {
        if (borderStyle == null)
        {
            dataOutputStream.writeInt(-1);
        }
        else
        {
            dataOutputStream.writeInt(0);

            // On before off; swapping either side would exchange the two states on read.
            borderMarshaller.marshall(dataOutputStream, borderStyle.onStateBorder);
            borderMarshaller.marshall(dataOutputStream, borderStyle.offStateBorder);
        }
    }

    @Override
    public BorderStyle unmarshall(DataInputStream dataInputStream) throws IOException
    {
        BorderStyle borderStyle;
        // A null style costs one int, while a style with two null borders costs three.
        boolean isNull = dataInputStream.readInt() == -1;
        if (isNull)
        {
            borderStyle = null;
        }
        else
        {
            borderStyle = new BorderStyle();

            borderStyle.onStateBorder = borderMarshaller.unmarshall(dataInputStream);
            borderStyle.offStateBorder = borderMarshaller.unmarshall(dataInputStream);
        }

        return borderStyle;
    }
}
