/*
 * Converts a ButtonModel to and from a binary stream. A leading int marks absence (-1) or
 * presence. After it, the fields shared with other models go through a BaseModelMarshaller, and
 * the button's own fields follow in fixed groups: ints, booleans, shorts, nullable strings, enums,
 * then lists, with page flips handed to a PageFlipMarshaller. Nothing tags the fields, so
 * unmarshall must read exactly the order marshall writes. Adding, removing or moving a field in
 * one method means doing the same in the other.
 */
package com.weltero.tpc.tp4.model.controls;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;
import com.weltero.tpc.tp4.model.enums.ButtonType;
import com.weltero.tpc.tp4.model.enums.Feedback;
import com.weltero.tpc.tp4.model.enums.LevelControl;
import com.weltero.tpc.tp4.model.enums.LevelFunction;
import com.weltero.tpc.tp4.model.enums.PageAnimation;
import com.weltero.tpc.tp4.model.enums.TouchStyle;
import com.weltero.tpc.tp4.model.info.PageFlipMarshaller;
import com.weltero.tpc.tp4.render.cursor.Cursor;
import com.weltero.tpc.tp4.render.slider.Slider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ButtonModelMarshaller implements Marshaller<ButtonModel> {

    /**
     * Reused on every call. On the read side it is given the target with setBaseModel and only
     * then reads, so it holds that target between the two calls.
     */
    private BaseModelMarshaller baseModelMarshaller;
    /**
     * Encodes and decodes each element of the pageFlips list; it is passed to the list helpers on
     * both sides.
     */
    private PageFlipMarshaller pageFlipMarshaller;

    public ButtonModelMarshaller() {
        baseModelMarshaller = new BaseModelMarshaller();
        pageFlipMarshaller = new PageFlipMarshaller();
    }

    @Override
    public void marshall(DataOutputStream outputStream, ButtonModel target) throws IOException {
        if (target == null) {
            // -1 is the null marker and nothing follows it, so a null button takes four bytes and
            // unmarshall returns null for it.
            outputStream.writeInt(-1);
        } else {
            // marker for a non-null model
            outputStream.writeInt(0);

            // properties from base model
            baseModelMarshaller.marshall(outputStream, target);

            // int fields
            outputStream.writeInt(target.animTimeUp);
            outputStream.writeInt(target.animTimeDown);
            outputStream.writeInt(target.cursorColor);
            outputStream.writeInt(target.levelControlValue);
            outputStream.writeInt(target.levelControlRepeatTime);
            outputStream.writeInt(target.maxTextLength);
            outputStream.writeInt(target.pageFlipAnimationTime);
            outputStream.writeInt(target.rangeLow);
            outputStream.writeInt(target.rangeHigh);
            outputStream.writeInt(target.rangeDragIncrement);
            outputStream.writeInt(target.rangeUpTime);
            outputStream.writeInt(target.rangeDownTime);
            outputStream.writeInt(target.sliderColor);
            outputStream.writeInt(target.parent);
            outputStream.writeInt(target.passwordProtection);
            outputStream.writeInt(target.levelPortCode);
            // Closes the int group: seventeen writeInt calls at four big-endian bytes each, 68
            // bytes right after the base fields.
            outputStream.writeInt(target.auxLevelPortCode);

            // boolean fields
            outputStream.writeBoolean(target.isAbovePopup);
            outputStream.writeBoolean(target.isAutoRepeat);
            outputStream.writeBoolean(target.isDirHorBargraph);
            outputStream.writeBoolean(target.isDisabled);
            outputStream.writeBoolean(target.isHidden);
            outputStream.writeBoolean(target.isRangeAuxInvert);
            outputStream.writeBoolean(target.isRangeInvert);
            outputStream.writeBoolean(target.isMultiLine);
            outputStream.writeBoolean(target.isFocused);
            // Ten booleans, one byte each, so this group is 10 bytes.
            outputStream.writeBoolean(target.hasDateTimeMarker);

            // short fields
            outputStream.writeShort(target.levelCode);
            outputStream.writeShort(target.auxLevelCode);
            outputStream.writeShort(target.levelPort);
            outputStream.writeShort(target.commandPort);
            // writeShort keeps only the low 16 bits of its argument, and readShort gives them back
            // as a signed value from -32768 to 32767; the five shorts take 10 bytes.
            outputStream.writeShort(target.stringPort);

            // primitive fields with null
            MarshallerUtils.writeString(outputStream, target.inputMask);
            MarshallerUtils.writeString(outputStream, target.parentName);
            // Any of these three strings may be null; the matching readString calls must stay in
            // the same order.
            MarshallerUtils.writeString(outputStream, target.passChar);

            // enum fields
            MarshallerUtils.writeEnum(outputStream, target.cursor);
            // Each enum is read back with its own class at the same position, so reordering these
            // lines without the matching reads would decode one enum's value as another type.
            MarshallerUtils.writeEnum(outputStream, target.pageFlipAnimationId);
            MarshallerUtils.writeEnum(outputStream, target.slider);
            MarshallerUtils.writeEnum(outputStream, target.buttonType);
            MarshallerUtils.writeEnum(outputStream, target.touchStyle);
            MarshallerUtils.writeEnum(outputStream, target.levelControlType);
            MarshallerUtils.writeEnum(outputStream, target.levelFunction);
            MarshallerUtils.writeEnum(outputStream, target.feedback);

            // data collections
            MarshallerUtils.writeList(outputStream, target.pageFlips, pageFlipMarshaller);
            MarshallerUtils.writeList(outputStream, target.strings);
            MarshallerUtils.writeList(outputStream, target.commands);
        }
    }

    @Override
    public ButtonModel unmarshall(DataInputStream inputStream) throws IOException {
        // Only -1 means null; any other marker value, not just 0, is taken as a present model, and
        // the fields after it are read.
        boolean isNull = inputStream.readInt() == -1;

        if (isNull) {
            return null;
        } else {
            ButtonModel result = new ButtonModel();
            // Points the base marshaller at result before it reads. The value its unmarshall
            // returns is not used, so the base properties reach result only through this link.
            baseModelMarshaller.setBaseModel(result);

            // properties from base model
            baseModelMarshaller.unmarshall(inputStream);

            // int fields
            result.animTimeUp = inputStream.readInt();
            result.animTimeDown = inputStream.readInt();
            result.cursorColor = inputStream.readInt();
            result.levelControlValue = inputStream.readInt();
            result.levelControlRepeatTime = inputStream.readInt();
            result.maxTextLength = inputStream.readInt();
            result.pageFlipAnimationTime = inputStream.readInt();
            result.rangeLow = inputStream.readInt();
            result.rangeHigh = inputStream.readInt();
            result.rangeDragIncrement = inputStream.readInt();
            result.rangeUpTime = inputStream.readInt();
            result.rangeDownTime = inputStream.readInt();
            result.sliderColor = inputStream.readInt();
            result.parent = inputStream.readInt();
            result.passwordProtection = inputStream.readInt();
            result.levelPortCode = inputStream.readInt();
            // Reads mirror the writes one for one; a read that falls out of step assigns later
            // bytes to the wrong fields.
            result.auxLevelPortCode = inputStream.readInt();

            // boolean fields
            result.isAbovePopup = inputStream.readBoolean();
            result.isAutoRepeat = inputStream.readBoolean();
            result.isDirHorBargraph = inputStream.readBoolean();
            result.isDisabled = inputStream.readBoolean();
            result.isHidden = inputStream.readBoolean();
            result.isRangeAuxInvert = inputStream.readBoolean();
            result.isRangeInvert = inputStream.readBoolean();
            result.isMultiLine = inputStream.readBoolean();
            result.isFocused = inputStream.readBoolean();
            result.hasDateTimeMarker = inputStream.readBoolean();

            // short fields
            result.levelCode = inputStream.readShort();
            result.auxLevelCode = inputStream.readShort();
            result.levelPort = inputStream.readShort();
            result.commandPort = inputStream.readShort();
            result.stringPort = inputStream.readShort();

            // primitive fields with null
            result.inputMask = MarshallerUtils.readString(inputStream);
            result.parentName = MarshallerUtils.readString(inputStream);
            result.passChar = MarshallerUtils.readString(inputStream);

            // enum fields
            result.cursor = MarshallerUtils.readEnum(inputStream, Cursor.class);
            result.pageFlipAnimationId = MarshallerUtils.readEnum(inputStream, PageAnimation.class);
            result.slider = MarshallerUtils.readEnum(inputStream, Slider.class);
            result.buttonType = MarshallerUtils.readEnum(inputStream, ButtonType.class);
            result.touchStyle = MarshallerUtils.readEnum(inputStream, TouchStyle.class);
            result.levelControlType = MarshallerUtils.readEnum(inputStream, LevelControl.class);
            result.levelFunction = MarshallerUtils.readEnum(inputStream, LevelFunction.class);
            result.feedback = MarshallerUtils.readEnum(inputStream, Feedback.class);

            // data collections
            MarshallerUtils.readList(inputStream, result.pageFlips, pageFlipMarshaller);
            // Nothing is assigned here: readList is handed the lists the new ButtonModel already
            // holds and fills them in place, as it did for pageFlips on the line above through
            // pageFlipMarshaller.
            MarshallerUtils.readList(inputStream, result.strings);
            MarshallerUtils.readList(inputStream, result.commands);

            // Lists come last, so returning here leaves the stream just past this button, where
            // the next value begins, such as the next child of a page.
            return result;
        }
    }
}
