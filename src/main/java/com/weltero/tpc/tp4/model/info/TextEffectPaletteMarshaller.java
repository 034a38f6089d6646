/*
 * Converts a TextEffectPalette to and from a binary stream. After a null marker (-1 for null, 0
 * otherwise), it writes or reads the palette's effect list through MarshallerUtils, using one
 * TextEffectMarshaller for each element.
 */
package com.weltero.tpc.tp4.model.info;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextEffectPaletteMarshaller implements Marshaller<TextEffectPalette>
{
    private final TextEffectMarshaller textEffectMarshaller;

    public TextEffectPaletteMarshaller()
    {
        textEffectMarshaller = new TextEffectMarshaller();
    }

    @Override
    public void marshall(DataOutputStream dos, TextEffectPalette textEffectPalette) throws IOException
    {
        if (textEffectPalette == null)
        {
            dos.writeInt(-1);
        }
        else
        {
            dos.writeInt(0);
            MarshallerUtils.writeList(dos, textEffectPalette.textEffects, textEffectMarshaller);
        }
    }

    @Override
    public TextEffectPalette unmarshall(DataInputStream dis) throws IOException
    {
        final boolean isNull = dis.readInt() == -1;
        final TextEffectPalette textEffectPalette = isNull ? null : new TextEffectPalette();
        if (textEffectPalette != null)
        {
            // readList is given only the list, since the lookup maps are private to the palette,
            // so index must follow before get can find anything.
            MarshallerUtils.readList(dis, textEffectPalette.textEffects, textEffectMarshaller);
            textEffectPalette.index();
        }
        return textEffectPalette;
    }
}
