/*
 * Serializes a BorderPalette as a null marker followed by its three maps, reusing one Border
 * marshaller and one BorderStyle marshaller for every entry. The map order (indexed borders, named
 * borders, then styles) must match between marshall and unmarshall.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BorderPaletteMarshaller implements Marshaller<BorderPalette>
{
    /**
     * Created once in the constructor and reused for every palette; neither holds per-call state.
     */
    private BorderMarshaller borderMarshaller;
    private BorderStyleMarshaller borderStyleMarshaller;

    public BorderPaletteMarshaller()
    {
        borderMarshaller = new BorderMarshaller();
        borderStyleMarshaller = new BorderStyleMarshaller();
    }

    @Override
    public void marshall(DataOutputStream dataOutputStream, BorderPalette object) throws IOException
    {
        if (object == null)
        {
            dataOutputStream.writeInt(-1);
        }
        else
        {
            dataOutputStream.writeInt(0);

            MarshallerUtils.writeIndexedMap(dataOutputStream, object.indexedBorders, borderMarshaller);
            MarshallerUtils.writeNamedMap(dataOutputStream, object.namedBorders, borderMarshaller);
            MarshallerUtils.writeNamedMap(dataOutputStream, object.borderStyles, borderStyleMarshaller);
        }
    }

    @Override
    public BorderPalette unmarshall(DataInputStream dataInputStream) throws IOException
    {
        BorderPalette borderPalette;
        // A marker of -1 yields null without reading any of the maps.
        boolean isNull = dataInputStream.readInt() == -1;
        if (isNull)
        {
            borderPalette = null;
        }
        else
        {
            // The maps are filled in place into the new palette's final fields, which this class
            // can reach because it shares the palette's package.
            borderPalette = new BorderPalette();

            MarshallerUtils.readIndexedMap(dataInputStream, borderPalette.indexedBorders, borderMarshaller);
            MarshallerUtils.readNamedMap(dataInputStream, borderPalette.namedBorders, borderMarshaller);
            MarshallerUtils.readNamedMap(dataInputStream, borderPalette.borderStyles, borderStyleMarshaller);
        }

        return borderPalette;
    }

}
