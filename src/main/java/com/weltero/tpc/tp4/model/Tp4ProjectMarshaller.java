/*
 * Writes a Tp4Project to a binary data stream and reads it back in one fixed order: a presence
 * marker, a block of ints, a block of shorts, the strings, then the nested collections and
 * palettes. Each nested part goes to its own marshaller or a MarshallerUtils helper. The stream
 * carries no field names, so the read side must mirror every write in count, type and order. The
 * derived lookup maps are not stored; unmarshall rebuilds them with index() once pages and popups
 * are read. One TimingLogger per instance records a split after each section.
 */
package com.weltero.tpc.tp4.model;

import android.util.TimingLogger;

import com.weltero.tpc.tp4.model.controls.PageModelMarshaller;
import com.weltero.tpc.tp4.model.info.BorderPaletteMarshaller;
import com.weltero.tpc.tp4.model.info.ColorPaletteMarshaller;
import com.weltero.tpc.tp4.model.info.FontMarshaller;
import com.weltero.tpc.tp4.model.info.IconMarshaller;
import com.weltero.tpc.tp4.model.info.ResourceMarshaller;
import com.weltero.tpc.tp4.model.info.TextEffectPaletteMarshaller;
import com.weltero.tpc.utils.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One marshaller per nested type is created with the instance and reused on every call;
 * pageModelMarshaller serves external button pages, pages and popups alike.
 */
public class Tp4ProjectMarshaller implements Marshaller<Tp4Project> {

    private final PageModelMarshaller pageModelMarshaller = new PageModelMarshaller();
    private final BorderPaletteMarshaller borderPaletteMarshaller = new BorderPaletteMarshaller();
    private final TextEffectPaletteMarshaller textEffectPaletteMarshaller = new TextEffectPaletteMarshaller();
    private final ColorPaletteMarshaller colorPaletteMarshaller = new ColorPaletteMarshaller();
    private final ResourceMarshaller resourceMarshaller = new ResourceMarshaller();
    private final IconMarshaller iconMarshaller = new IconMarshaller();
    private final FontMarshaller fontMarshaller = new FontMarshaller();
    /**
     * Reset at the start of every marshall and unmarshall, so its splits only ever describe the
     * latest call on this instance.
     */
    private final TimingLogger timingLogger = new TimingLogger("TPControl+", "Marshalling");

    @Override
    public void marshall(DataOutputStream outputStream, Tp4Project value) throws IOException {
        // A leading int tells null from present: -1 means no project, so a null project takes
        // exactly four bytes, while 0 precedes a real one.
        boolean isNull = (value == null);
        if (isNull) {
            outputStream.writeInt(-1);
        }
        else {
            // start feeds the total elapsed-milliseconds figure logged at the end; the
            // TimingLogger tracks the per-section times on its own.
            long start = System.currentTimeMillis();
            timingLogger.reset("TPControl+", "Marshalling");
            outputStream.writeInt(0);

            // The order of these writes is the wire format. unmarshall reads the same fields in
            // the same order, so adding, removing or moving a field needs the same change on both
            // sides, or every later field is read from the wrong bytes.
            outputStream.writeInt(value.formatVersion);
            outputStream.writeInt(value.graphicsVersion);

            outputStream.writeInt(value.specifyPortCount);
            outputStream.writeInt(value.specifyChanCount);

            outputStream.writeInt(value.setupPort);
            outputStream.writeInt(value.feedbackBlinkRate);
            outputStream.writeInt(value.idleTimeout);
            outputStream.writeInt(value.extButtonsKey);

            outputStream.writeInt(value.screenWidth);
            outputStream.writeInt(value.screenHeight);
            outputStream.writeInt(value.screenRefresh);
            outputStream.writeInt(value.screenRotate);
            outputStream.writeInt(value.pageTracking);
            outputStream.writeInt(value.cursor);

            outputStream.writeInt(value.brightness);

            // The IR ports go out as 38Emit, 455Emit, 38Recv, 455Recv, not in declaration order;
            // unmarshall follows this order, so keep the two matched.
            outputStream.writeInt(value.irPortAMX38Emit);
            outputStream.writeInt(value.irPortAMX455Emit);
            outputStream.writeInt(value.irPortAMX38Recv);
            outputStream.writeInt(value.irPortAMX455Recv);
            outputStream.writeInt(value.irPortUser1);
            outputStream.writeInt(value.irPortUser2);

            // buildNumberMod is an int and is stored here among the ints, though it is declared
            // among the strings.
            outputStream.writeInt(value.buildNumber);
            outputStream.writeInt(value.buildNumberMod);
            outputStream.writeInt(value.activePalette);
            outputStream.writeInt(value.marqueeSpeed);
            outputStream.writeInt(value.setupPagesProject);

            outputStream.writeInt(value.voipCommandPort);

            // After the 4-byte marker, the numeric block is 27 ints and 14 shorts: 27*4 + 14*2 =
            // 136 bytes before the first string. writeShort keeps the low 16 bits and readShort
            // sign-extends, so short fields round-trip exactly.
            outputStream.writeShort(value.lightSensorLevelPort);
            outputStream.writeShort(value.lightSensorLevelCode);
            outputStream.writeShort(value.lightSensorChannelPort);
            outputStream.writeShort(value.lightSensorChannelCode);
            outputStream.writeShort(value.motionSensorChannelPort);
            outputStream.writeShort(value.motionSensorChannelCode);
            outputStream.writeShort(value.batteryLevelPort);
            outputStream.writeShort(value.batteryLevelCode);

            // The four count fields are declared first in Tp4Project but written after the sensor
            // shorts; the wire order, not the declaration order, is what the reader must match.
            outputStream.writeShort(value.portCount);
            outputStream.writeShort(value.addressCount);
            outputStream.writeShort(value.channelCount);
            outputStream.writeShort(value.levelCount);

            outputStream.writeShort(value.cradleChannelPort);
            outputStream.writeShort(value.cradleChannelCode);

            // Twenty-eight strings follow, their encoding left to MarshallerUtils.writeString;
            // counting the 4-byte marker, the first one starts 140 bytes after where this record
            // began.
            MarshallerUtils.writeString(outputStream, value.fileVersion);
            MarshallerUtils.writeString(outputStream, value.protection);
            MarshallerUtils.writeString(outputStream, value.panelType);

            MarshallerUtils.writeString(outputStream, value.fileRevision);
            MarshallerUtils.writeString(outputStream, value.dealerId);
            MarshallerUtils.writeString(outputStream, value.jobName);
            MarshallerUtils.writeString(outputStream, value.salesOrder);
            MarshallerUtils.writeString(outputStream, value.purchaseOrder);
            MarshallerUtils.writeString(outputStream, value.jobComment);
            MarshallerUtils.writeString(outputStream, value.designerId);

            MarshallerUtils.writeString(outputStream, value.creationDate);
            MarshallerUtils.writeString(outputStream, value.revisionDate);
            MarshallerUtils.writeString(outputStream, value.lastSaveDate);

            MarshallerUtils.writeString(outputStream, value.fileName);
            MarshallerUtils.writeString(outputStream, value.mapFile);
            MarshallerUtils.writeString(outputStream, value.colorFile);
            MarshallerUtils.writeString(outputStream, value.fontFile);
            MarshallerUtils.writeString(outputStream, value.iconFile);
            MarshallerUtils.writeString(outputStream, value.externalButtonFile);

            MarshallerUtils.writeString(outputStream, value.powerUpPage);

            MarshallerUtils.writeString(outputStream, value.startupString);
            MarshallerUtils.writeString(outputStream, value.wakeupString);
            MarshallerUtils.writeString(outputStream, value.sleepString);
            MarshallerUtils.writeString(outputStream, value.idlePage);

            MarshallerUtils.writeString(outputStream, value.uniqueID);
            MarshallerUtils.writeString(outputStream, value.appCreated);
            MarshallerUtils.writeString(outputStream, value.appModified);
            MarshallerUtils.writeString(outputStream, value.buildStatusMod);

            // Each split is labelled with the section just finished, so the dumped log shows the
            // time spent on each section.
            timingLogger.addSplit("Done saving info");

            // Indexed maps have Integer keys and named maps String keys; the helper gets the
            // element marshaller to encode each value.
            MarshallerUtils.writeIndexedMap(outputStream, value.externalButtonPages, pageModelMarshaller);
            timingLogger.addSplit("Done saving externalButtonPages");

            // powerUpPopups holds plain strings, so no element marshaller is passed.
            MarshallerUtils.writeList(outputStream, value.powerUpPopups);
            timingLogger.addSplit("Done saving powerUpPopups");

            // Palettes are written directly through their own marshallers, with no marker added
            // here.
            borderPaletteMarshaller.marshall(outputStream, value.borderPalette);
            timingLogger.addSplit("Done saving borderPalette");

            textEffectPaletteMarshaller.marshall(outputStream, value.textEffectPalette);
            timingLogger.addSplit("Done saving textEffectPalette");

            colorPaletteMarshaller.marshall(outputStream, value.colorPalette);
            timingLogger.addSplit("Done saving colorPalette");

            MarshallerUtils.writeNamedMap(outputStream, value.resources, resourceMarshaller);
            timingLogger.addSplit("Done saving resources");

            MarshallerUtils.writeIndexedMap(outputStream, value.icons, iconMarshaller);
            timingLogger.addSplit("Done saving icons");

            MarshallerUtils.writeIndexedMap(outputStream, value.fonts, fontMarshaller);
            timingLogger.addSplit("Done saving fonts");

            // Only the name maps of pages and popups are written; pageModels, buttonModels,
            // portTree and portLevels are left out and rebuilt on load.
            MarshallerUtils.writeNamedMap(outputStream, value.pageModelsMap, pageModelMarshaller);
            timingLogger.addSplit("Done saving pages");

            MarshallerUtils.writeNamedMap(outputStream, value.popupModelsMap, pageModelMarshaller);
            timingLogger.addSplit("Done saving popups");

            // dumpToLog emits the collected splits; Logger.d then logs the overall time measured
            // with currentTimeMillis.
            timingLogger.dumpToLog();
            Logger.d("Serialize time: %sms", System.currentTimeMillis() - start);
        }
    }

    /**
     * Reads a project in exactly the order marshall wrote it. Any first int other than -1 counts
     * as present; the value is not checked to be 0.
     */
    @Override
    public Tp4Project unmarshall(DataInputStream inputStream) throws IOException {
        boolean isNull = (inputStream.readInt() == -1);
        if (isNull) {
            return null;
        }
        else {
            long start = System.currentTimeMillis();
            timingLogger.reset("TPControl+", "Unmarshalling");

            // The new object's collection fields start empty and are final, so the read helpers
            // below fill them in place.
            Tp4Project value = new Tp4Project();

            // Each read mirrors one write in marshall. readInt and readShort take whatever bytes
            // come next, so a mismatch shows up later as wrong values or an end-of-stream error
            // rather than here.
            value.formatVersion = inputStream.readInt();
            value.graphicsVersion = inputStream.readInt();

            value.specifyPortCount = inputStream.readInt();
            value.specifyChanCount = inputStream.readInt();

            value.setupPort = inputStream.readInt();
            value.feedbackBlinkRate = inputStream.readInt();
            value.idleTimeout = inputStream.readInt();
            value.extButtonsKey = inputStream.readInt();

            value.screenWidth = inputStream.readInt();
            value.screenHeight = inputStream.readInt();
            value.screenRefresh = inputStream.readInt();
            value.screenRotate = inputStream.readInt();
            value.pageTracking = inputStream.readInt();
            value.cursor = inputStream.readInt();

            value.brightness = inputStream.readInt();

            // Same emit-then-receive order that marshall writes, which differs from the
            // declaration order.
            value.irPortAMX38Emit = inputStream.readInt();
            value.irPortAMX455Emit = inputStream.readInt();
            value.irPortAMX38Recv = inputStream.readInt();
            value.irPortAMX455Recv = inputStream.readInt();
            value.irPortUser1 = inputStream.readInt();
            value.irPortUser2 = inputStream.readInt();

            value.buildNumber = inputStream.readInt();
            value.buildNumberMod = inputStream.readInt();
            value.activePalette = inputStream.readInt();
            value.marqueeSpeed = inputStream.readInt();
            value.setupPagesProject = inputStream.readInt();

            value.voipCommandPort = inputStream.readInt();

            value.lightSensorLevelPort = inputStream.readShort();
            value.lightSensorLevelCode = inputStream.readShort();
            value.lightSensorChannelPort = inputStream.readShort();
            value.lightSensorChannelCode = inputStream.readShort();
            value.motionSensorChannelPort = inputStream.readShort();
            value.motionSensorChannelCode = inputStream.readShort();
            value.batteryLevelPort = inputStream.readShort();
            value.batteryLevelCode = inputStream.readShort();

            value.portCount = inputStream.readShort();
            value.addressCount = inputStream.readShort();
            value.channelCount = inputStream.readShort();
            value.levelCount = inputStream.readShort();

            value.cradleChannelPort = inputStream.readShort();
            value.cradleChannelCode = inputStream.readShort();

            // Strings are read in the same 28-slot order they were written.
            value.fileVersion = MarshallerUtils.readString(inputStream);
            value.protection = MarshallerUtils.readString(inputStream);
            value.panelType = MarshallerUtils.readString(inputStream);

            value.fileRevision = MarshallerUtils.readString(inputStream);
            value.dealerId = MarshallerUtils.readString(inputStream);
            value.jobName = MarshallerUtils.readString(inputStream);
            value.salesOrder = MarshallerUtils.readString(inputStream);
            value.purchaseOrder = MarshallerUtils.readString(inputStream);
            value.jobComment = MarshallerUtils.readString(inputStream);
            value.designerId = MarshallerUtils.readString(inputStream);

            value.creationDate = MarshallerUtils.readString(inputStream);
            value.revisionDate = MarshallerUtils.readString(inputStream);
            value.lastSaveDate = MarshallerUtils.readString(inputStream);

            value.fileName = MarshallerUtils.readString(inputStream);
            value.mapFile = MarshallerUtils.readString(inputStream);
            value.colorFile = MarshallerUtils.readString(inputStream);
            value.fontFile = MarshallerUtils.readString(inputStream);
            value.iconFile = MarshallerUtils.readString(inputStream);
            value.externalButtonFile = MarshallerUtils.readString(inputStream);

            value.powerUpPage = MarshallerUtils.readString(inputStream);

            value.startupString = MarshallerUtils.readString(inputStream);
            value.wakeupString = MarshallerUtils.readString(inputStream);
            value.sleepString = MarshallerUtils.readString(inputStream);
            value.idlePage = MarshallerUtils.readString(inputStream);

            value.uniqueID = MarshallerUtils.readString(inputStream);
            value.appCreated = MarshallerUtils.readString(inputStream);
            value.appModified = MarshallerUtils.readString(inputStream);
            value.buildStatusMod = MarshallerUtils.readString(inputStream);

            timingLogger.addSplit("Done loading info");

            MarshallerUtils.readIndexedMap(inputStream, value.externalButtonPages, pageModelMarshaller);
            timingLogger.addSplit("Done loading externalButtonPages");

            MarshallerUtils.readList(inputStream, value.powerUpPopups);
            timingLogger.addSplit("Done loading powerUpPopups");

            // Palettes come back from their marshallers and are assigned, unlike the maps, which
            // are filled in place.
            value.borderPalette = borderPaletteMarshaller.unmarshall(inputStream);
            timingLogger.addSplit("Done loading borderPalette");

            value.textEffectPalette = textEffectPaletteMarshaller.unmarshall(inputStream);
            timingLogger.addSplit("Done loading textEffectPalette");

            value.colorPalette = colorPaletteMarshaller.unmarshall(inputStream);
            timingLogger.addSplit("Done loading colorPalette");

            MarshallerUtils.readNamedMap(inputStream, value.resources, resourceMarshaller);
            timingLogger.addSplit("Done loading resources");

            MarshallerUtils.readIndexedMap(inputStream, value.icons, iconMarshaller);
            timingLogger.addSplit("Done loading icons");

            MarshallerUtils.readIndexedMap(inputStream, value.fonts, fontMarshaller);
            timingLogger.addSplit("Done loading fonts");

            // Both name maps must be read before index() runs below, since it walks these two
            // maps.
            MarshallerUtils.readNamedMap(inputStream, value.pageModelsMap, pageModelMarshaller);
            timingLogger.addSplit("Done loading pages");

            MarshallerUtils.readNamedMap(inputStream, value.popupModelsMap, pageModelMarshaller);
            timingLogger.addSplit("Done loading popups");

            // Rebuilds pageModels, buttonModels, portTree and portLevels from the maps just read.
            // They are still empty on this fresh object, so this single call fills them from
            // scratch.
            value.index();
            timingLogger.addSplit("Done indexing");

            timingLogger.dumpToLog();
            Logger.d("Deserialize time: %sms", System.currentTimeMillis() - start);

            return value;
        }
    }
}
