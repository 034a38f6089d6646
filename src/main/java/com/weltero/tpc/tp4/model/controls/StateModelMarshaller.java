/*
 * Writes a StateModel to a binary data stream and reads it back, field by field in one fixed order
 * that unmarshall must mirror exactly. A leading int of -1 stands for a null model and 0 for a
 * present one; the draw order uses the same idea with a length prefix. Border, text model and text
 * effect are handed to their own marshallers, while enums and strings go through MarshallerUtils.
 */
package com.weltero.tpc.tp4.model.controls;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;
import com.weltero.tpc.tp4.model.enums.Justification;
import com.weltero.tpc.tp4.model.enums.Layer;
import com.weltero.tpc.tp4.model.info.BorderMarshaller;
import com.weltero.tpc.tp4.model.info.TextEffectMarshaller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StateModelMarshaller implements Marshaller<StateModel> {

    /**
     * Nested marshallers are created once per instance and reused for every call.
     */
    private BorderMarshaller borderMarshaller = new BorderMarshaller();
    private TextModelMarshaller textModelMarshaller = new TextModelMarshaller();
    private TextEffectMarshaller textEffectMarshaller = new TextEffectMarshaller();

    @Override
    public void marshall(DataOutputStream dos, StateModel object) throws IOException {
        if (object == null) {
            dos.writeInt(-1);
        } else {
            dos.writeInt(0);

            // The sequence of writes below is the stream format. Adding, removing or reordering
            // any write without the same change in unmarshall shifts every later field, so they
            // would read the wrong bytes.
            dos.writeInt(object.number);
            dos.writeInt(object.textX);
            dos.writeInt(object.textY);
            dos.writeInt(object.bitmapX);
            dos.writeInt(object.bitmapY);
            dos.writeInt(object.iconX);
            dos.writeInt(object.iconY);
            dos.writeInt(object.fontIndex);
            dos.writeInt(object.borderColor);
            dos.writeInt(object.fillColor);
            dos.writeInt(object.textColor);
            dos.writeInt(object.textEffectColor);
            dos.writeInt(object.iconSlot);
            // The raw float is stored, not the clamped byte from getOpacityAsByte, so out-of-range
            // values survive a round trip.
            dos.writeFloat(object.opacity);

            dos.writeBoolean(object.isTextWordWrapped);
            dos.writeBoolean(object.isBitmapDynamic);
            dos.writeBoolean(object.isScaledToFit);

            borderMarshaller.marshall(dos, object.border);

            MarshallerUtils.writeEnum(dos, object.bitmapJustification);
            MarshallerUtils.writeEnum(dos, object.iconJustification);
            MarshallerUtils.writeEnum(dos, object.textJustification);

            MarshallerUtils.writeString(dos, object.sound);
            MarshallerUtils.writeString(dos, object.bitmapName);
            MarshallerUtils.writeString(dos, object.chameleonImageName);

            textModelMarshaller.marshall(dos, object.textModel);
            textEffectMarshaller.marshall(dos, object.textEffect);


            // For example, the default five-layer order is written as the int 5 followed by five
            // enum entries; a null array is written as -1 with no entries.
            Layer[] drawOrder = object.drawOrder;
            if (drawOrder == null) {
                dos.writeInt(-1);
            } else {
                dos.writeInt(drawOrder.length);
                for (Layer layer : drawOrder) {
                    MarshallerUtils.writeEnum(dos, layer);
                }
            }

        }
    }

    @Override
    public StateModel unmarshall(DataInputStream dis) throws IOException {
        // Only an exact -1 means null; any other flag value is read as a present model.
        boolean nullFlag = dis.readInt() == -1;

        StateModel stateModel;

        if (nullFlag) {
            stateModel = null;
        } else {
            // Starts from a fresh model with its defaults and no listener. Fields are then
            // assigned directly, so no setter change checks or callbacks run while loading.
            stateModel = new StateModel();

            stateModel.number = dis.readInt();
            stateModel.textX = dis.readInt();
            stateModel.textY = dis.readInt();
            stateModel.bitmapX = dis.readInt();
            stateModel.bitmapY = dis.readInt();
            stateModel.iconX = dis.readInt();
            stateModel.iconY = dis.readInt();
            stateModel.fontIndex = dis.readInt();
            stateModel.borderColor = dis.readInt();
            stateModel.fillColor = dis.readInt();
            stateModel.textColor = dis.readInt();
            stateModel.textEffectColor = dis.readInt();
            stateModel.iconSlot = dis.readInt();
            stateModel.opacity = dis.readFloat();

            stateModel.isTextWordWrapped = dis.readBoolean();
            stateModel.isBitmapDynamic = dis.readBoolean();
            stateModel.isScaledToFit = dis.readBoolean();

            stateModel.border = borderMarshaller.unmarshall(dis);

            stateModel.bitmapJustification = MarshallerUtils.readEnum(dis, Justification.class);
            stateModel.iconJustification = MarshallerUtils.readEnum(dis, Justification.class);
            stateModel.textJustification = MarshallerUtils.readEnum(dis, Justification.class);

            stateModel.sound = MarshallerUtils.readString(dis);
            stateModel.bitmapName = MarshallerUtils.readString(dis);
            stateModel.chameleonImageName = MarshallerUtils.readString(dis);

            stateModel.textModel = textModelMarshaller.unmarshall(dis);
            stateModel.textEffect = textEffectMarshaller.unmarshall(dis);


            // Any negative length restores a null draw order, and 0 yields an empty array.
            // Otherwise the read length sizes the array and that many enums are read.
            int drawOrderLength = dis.readInt();
            if (drawOrderLength < 0) {
                stateModel.drawOrder = null;
            } else {
                stateModel.drawOrder = new Layer[drawOrderLength];
                for (int i = 0; i < drawOrderLength; i++) {
                    stateModel.drawOrder[i] = MarshallerUtils.readEnum(dis, Layer.class);
                }
            }


        }

        return stateModel;
    }
}
