/*
 * Converts a TextEffect to and from a binary stream in a fixed order: a null marker (-1 for null,
 * 0 otherwise), number, startX, startY, width, height, the cut-out flag, the pixel map and lastly
 * the name. marshall and unmarshall must keep this order in step, since nothing in the stream
 * names the fields.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextEffectMarshaller implements Marshaller<TextEffect>
{

    @Override
    public void marshall(DataOutputStream dos, TextEffect t) throws IOException
    {
        if (t == null)
        {
            dos.writeInt(-1);
        }
        else
        {
            dos.writeInt(0);
            dos.writeInt(t.number);
            dos.writeInt(t.startX);
            dos.writeInt(t.startY);
            dos.writeInt(t.width);
            dos.writeInt(t.height);
            dos.writeBoolean(t.isCutOut);
            // The pixel map gets its own length prefix, with -1 for null; for example {10, 255} is
            // written as 2, 10, 255, and an empty map as just 0.
            if (t.pixelMap == null)
            {
                dos.writeInt(-1);
            }
            else
            {
                dos.writeInt(t.pixelMap.length);
                for (int i : t.pixelMap)
                {
                    dos.writeInt(i);
                }
            }

            MarshallerUtils.writeString(dos, t.name);
        }
    }

    @Override
    public TextEffect unmarshall(DataInputStream dis) throws IOException
    {
        final boolean isNull = dis.readInt() == -1;
        final TextEffect textEffect = isNull ? null : new TextEffect();
        if (textEffect != null)
        {
            textEffect.number = dis.readInt();
            textEffect.startX = dis.readInt();
            textEffect.startY = dis.readInt();
            textEffect.width = dis.readInt();
            textEffect.height = dis.readInt();
            textEffect.isCutOut = dis.readBoolean();

            // Any negative length reads back as null, while 0 gives an empty array, so null and
            // empty maps stay distinct across the round trip.
            int pixelMapSize = dis.readInt();
            if (pixelMapSize < 0)
            {
                textEffect.pixelMap = null;
            }
            else
            {
                textEffect.pixelMap = new int[pixelMapSize];
                for (int i = 0; i < pixelMapSize; ++i)
                {
                    textEffect.pixelMap[i] = dis.readInt();
                }
            }
            textEffect.name = MarshallerUtils.readString(dis);
        }

        return textEffect;
    }
}
