/*
 * Converts a PageModel to and from a binary stream. It uses the same null marker and group order
 * as ButtonModelMarshaller: base fields, ints, booleans, the nullable group string, the two
 * animation enums, then the child buttons. Children go through a ButtonModelMarshaller, so each
 * child's full record is nested inside the page's record. Write and read order must stay identical
 * in both methods.
 */
package com.weltero.tpc.tp4.model.controls;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;
import com.weltero.tpc.tp4.model.enums.PopupAnimation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PageModelMarshaller implements Marshaller<PageModel> {

    private BaseModelMarshaller baseModelMarshaller;
    /**
     * The button marshaller builds its own BaseModelMarshaller, so reading children does not
     * repoint the one this page uses.
     */
    private ButtonModelMarshaller buttonModelMarshaller;

    public PageModelMarshaller() {
        baseModelMarshaller = new BaseModelMarshaller();
        buttonModelMarshaller = new ButtonModelMarshaller();
    }

    @Override
    public void marshall(DataOutputStream outputStream, PageModel target) throws IOException {
        if (target == null) {
            outputStream.writeInt(-1);
        } else {
            // marker for a non-null model
            outputStream.writeInt(0);

            // properties from base model
            baseModelMarshaller.marshall(outputStream, target);

            // int fields
            outputStream.writeInt(target.showTime);
            outputStream.writeInt(target.hideTime);
            outputStream.writeInt(target.timeout);
            outputStream.writeInt(target.showLocX);
            outputStream.writeInt(target.showLocY);
            outputStream.writeInt(target.hideLocX);
            outputStream.writeInt(target.hideLocY);
            // popupType is stored as a raw int and restored directly, so values outside 0 to 2
            // survive the round trip unchanged.
            outputStream.writeInt(target.popupType);

            // boolean fields
            outputStream.writeBoolean(target.isModal);
            outputStream.writeBoolean(target.resetPos);

            // primitive fields with null
            MarshallerUtils.writeString(outputStream, target.group);

            // enum fields
            MarshallerUtils.writeEnum(outputStream, target.hideEffect);
            MarshallerUtils.writeEnum(outputStream, target.showEffect);

            // data collections
            MarshallerUtils.writeList(outputStream, target.children, buttonModelMarshaller);
        }
    }

    @Override
    public PageModel unmarshall(DataInputStream inputStream) throws IOException {
        // Only -1 means null; any other value counts as a present page.
        boolean isNull = inputStream.readInt() == -1;

        if (isNull) {
            return null;
        } else {
            PageModel result = new PageModel();
            // Must come before the base read so the base properties land on result; the return
            // value of the base unmarshall below is discarded.
            baseModelMarshaller.setBaseModel(result);

            // properties from base model
            baseModelMarshaller.unmarshall(inputStream);

            // int fields
            result.showTime = inputStream.readInt();
            result.hideTime = inputStream.readInt();
            result.timeout = inputStream.readInt();
            result.showLocX = inputStream.readInt();
            result.showLocY = inputStream.readInt();
            result.hideLocX = inputStream.readInt();
            result.hideLocY = inputStream.readInt();
            result.popupType = inputStream.readInt();

            // boolean fields
            result.isModal = inputStream.readBoolean();
            result.resetPos = inputStream.readBoolean();

            // primitive fields with null
            result.group = MarshallerUtils.readString(inputStream);

            // enum fields
            result.hideEffect = MarshallerUtils.readEnum(inputStream, PopupAnimation.class);
            result.showEffect = MarshallerUtils.readEnum(inputStream, PopupAnimation.class);

            // data collections
            MarshallerUtils.readList(inputStream, result.children, buttonModelMarshaller);

            return result;
        }
    }
}
