/*
 * Serializes a ColorPalette's index and name maps of packed AARRGGBB ints, each map preceded by a
 * null marker. A private anonymous Integer marshaller handles every map value, so a present color
 * costs two ints on the stream; the map order, indexed then named, must match on both sides.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ColorPaletteMarshaller implements Marshaller<ColorPalette>
{
    private final Marshaller<Integer> integerMarshaller;

    public ColorPaletteMarshaller()
    {
        // Each value is a marker (-1 for null, 0 otherwise) then the raw int, so opaque white
        // 0xFFFFFFFF, which equals -1, still reads back correctly because the marker comes first.
        integerMarshaller = new Marshaller<Integer>()
        {
            @Override
            public void marshall(DataOutputStream objectDataOutputStream, Integer object) throws IOException
            {
                if (object == null)
                {
                    objectDataOutputStream.writeInt(-1);
                }
                else
                {
                    objectDataOutputStream.writeInt(0);

                    objectDataOutputStream.writeInt(object);
                }
            }

            @Override
            public Integer unmarshall(DataInputStream objectDataInputStream) throws IOException
            {
                // Only the marker decides nullness; the payload int is never compared against -1.
                boolean isNull = objectDataInputStream.readInt() == -1;
                if (isNull)
                {
                    return null;
                }
                return objectDataInputStream.readInt();
            }
        };
    }

    @Override
    public void marshall(DataOutputStream dataOutputStream, ColorPalette object) throws IOException
    {
        if (object == null)
        {
            dataOutputStream.writeInt(-1);
        }
        else
        {
            dataOutputStream.writeInt(0);

            MarshallerUtils.writeIndexedMap(dataOutputStream, object.indexedColors, integerMarshaller);
            MarshallerUtils.writeNamedMap(dataOutputStream, object.namedColors, integerMarshaller);
        }
    }

    @Override
    public ColorPalette unmarshall(DataInputStream dataInputStream) throws IOException
    {
        ColorPalette colorPalette;
        boolean isNull = dataInputStream.readInt() == -1;
        if (isNull)
        {
            colorPalette = null;
        }
        else
        {
            // Maps go straight into the package-visible fields of a palette built with the empty
            // constructor, so no palette merging runs on read.
            colorPalette = new ColorPalette();

            MarshallerUtils.readIndexedMap(dataInputStream, colorPalette.indexedColors, integerMarshaller);
            MarshallerUtils.readNamedMap(dataInputStream, colorPalette.namedColors, integerMarshaller);
        }

        return colorPalette;
    }
}
