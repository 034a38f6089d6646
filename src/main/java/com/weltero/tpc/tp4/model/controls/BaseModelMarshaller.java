/*
 * Writes a BaseModel's fields to a binary stream and reads them back into an instance supplied
 * beforehand through setBaseModel, so setBaseModel must be called before unmarshall. Fields are
 * read in exactly the order they are written: fixed-width ints, shorts and a boolean first, then
 * the name and the state list. Any change to one method must be mirrored in the other.
 */
package com.weltero.tpc.tp4.model.controls;

import com.weltero.tpc.tp4.model.Marshaller;
import com.weltero.tpc.tp4.model.MarshallerUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BaseModelMarshaller implements Marshaller<BaseModel> {

  /**
   * The target that unmarshall fills and returns. It is kept between calls, so repeated calls
   * write into the same object until setBaseModel supplies another.
   */
  private BaseModel baseModel;
  private StateModelMarshaller stateModelMarshaller = new StateModelMarshaller();

  @Override
  public void marshall(DataOutputStream os, BaseModel model) throws IOException {
    os.writeInt(model.stateCount);
    os.writeInt(model.firstStateIndex);
    os.writeInt(model.lastStateIndex);
    os.writeInt(model.id);
    os.writeInt(model.x);
    os.writeInt(model.y);
    os.writeInt(model.width);
    os.writeInt(model.height);
    os.writeInt(model.stateIndex);
    os.writeInt(model.channelPortCode);
    os.writeInt(model.addressPortCode);
    os.writeShort(model.addressPort);
    os.writeShort(model.addressCode);
    os.writeShort(model.channelPort);
    os.writeShort(model.channelCode);
    os.writeBoolean(model.isDraggable);
    os.writeInt(model.draggableGroup);
    MarshallerUtils.writeString(os, model.name);
    MarshallerUtils.writeList(os, model.states, stateModelMarshaller);
  }

  @Override
  public BaseModel unmarshall(DataInputStream is) throws IOException {
    baseModel.stateCount = is.readInt();
    baseModel.firstStateIndex = is.readInt();
    baseModel.lastStateIndex = is.readInt();
    baseModel.id = is.readInt();
    baseModel.x = is.readInt();
    baseModel.y = is.readInt();
    baseModel.width = is.readInt();
    baseModel.height = is.readInt();
    baseModel.stateIndex = is.readInt();
    baseModel.channelPortCode = is.readInt();
    baseModel.addressPortCode = is.readInt();
    baseModel.addressPort = is.readShort();
    baseModel.addressCode = is.readShort();
    baseModel.channelPort = is.readShort();
    baseModel.channelCode = is.readShort();
    baseModel.isDraggable = is.readBoolean();
    baseModel.draggableGroup = is.readInt();
    baseModel.name = MarshallerUtils.readString(is);
    MarshallerUtils.readList(is, baseModel.states, stateModelMarshaller);

    // Registers the model as listener of every state in the list after reading, so state callbacks
    // reach it again.
    for (StateModel state : baseModel.states) {
      state.setListener(baseModel);
    }

    return baseModel;
  }

  public void setBaseModel(BaseModel baseModel) {
    this.baseModel = baseModel;
  }

}
