/*
 * Holds one parsed touch-panel project: scalar settings, palettes and resource tables, the page
 * and popup models, and lookup indexes derived from those models. addPage files a model by kind
 * into pageModelsMap or popupModelsMap, then appends it and each child button (through
 * buildMappings) to the per-port-code and per-port lists. index() replays addPage over both name
 * maps to rebuild those lists after the name maps were filled directly. The derived maps only
 * grow, so each index() call on the same object appends every model again.
 */
package com.weltero.tpc.tp4.model;

import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.info.BorderPalette;
import com.weltero.tpc.tp4.model.info.ColorPalette;
import com.weltero.tpc.tp4.model.info.Font;
import com.weltero.tpc.tp4.model.info.Icon;
import com.weltero.tpc.tp4.model.info.Resource;
import com.weltero.tpc.tp4.model.info.TextEffectPalette;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Tp4Project implements Serializable {
    public int formatVersion;
    public int graphicsVersion;
    public short portCount;
    public short addressCount;
    public short channelCount;
    public short levelCount;
    public int specifyPortCount;
    public int specifyChanCount;

    public int setupPort;
    public int feedbackBlinkRate;
    public int idleTimeout;
    public int extButtonsKey;
    public int screenWidth;
    public int screenHeight;
    public int screenRefresh;
    public int screenRotate;
    public int pageTracking;
    public int cursor;
    public int brightness;
    public int irPortAMX38Emit;
    public int irPortAMX38Recv;
    public int irPortAMX455Emit;
    public int irPortAMX455Recv;
    public int irPortUser1;
    public int irPortUser2;
    public int buildNumber;
    public int activePalette;
    public String fileVersion;
    public String protection;
    public String panelType;

    public String fileRevision;
    public String dealerId;
    public String jobName;
    public String salesOrder;
    public String purchaseOrder;
    public String jobComment;
    public String designerId;
    public String creationDate;
    public String revisionDate;
    public String lastSaveDate;
    public String fileName;
    public String mapFile;
    public String colorFile;
    public String fontFile;
    public String iconFile;
    public String externalButtonFile;
    public String powerUpPage;
    public String startupString;
    public String wakeupString;
    public String sleepString;
    public String idlePage;
    public String uniqueID;
    public String appCreated;
    public String appModified;
    public String buildStatusMod;
    public int buildNumberMod;
    public int voipCommandPort;
    public short lightSensorLevelPort;
    public short lightSensorLevelCode;
    public short lightSensorChannelPort;
    public short lightSensorChannelCode;
    public short motionSensorChannelPort;
    public short motionSensorChannelCode;
    public short batteryLevelPort;
    public short batteryLevelCode;
    public int marqueeSpeed;
    public short cradleChannelPort;
    public short cradleChannelCode;
    public int setupPagesProject;
    public BorderPalette borderPalette;
    public ColorPalette colorPalette;
    public TextEffectPalette textEffectPalette;

    /**
     * The collection fields are final and created empty, so code that loads a project fills them
     * in place instead of assigning new ones.
     */
    public final TreeMap<Integer, PageModel> externalButtonPages = new TreeMap<>();
    public final LinkedList<String> powerUpPopups = new LinkedList<>();
    public final TreeMap<String, Resource> resources = new TreeMap<>();
    public final TreeMap<Integer, Icon> icons = new TreeMap<>();
    public final TreeMap<Integer, Font> fonts = new TreeMap<>();

    public final TreeMap<String, PageModel> pageModelsMap = new TreeMap<>();
    public final TreeMap<String, PageModel> popupModelsMap = new TreeMap<>();

    /**
     * Pages with an address, keyed by getAddressPortCode(); each list is in the order addPage was
     * called.
     */
    public final TreeMap<Integer, ArrayList<PageModel>> pageModels = new TreeMap<>();
    public final TreeMap<Integer, ArrayList<ButtonModel>> buttonModels = new TreeMap<>(); //byPortCode
    /**
     * Every page or button with an address, channel or level, under the port of each; a model
     * whose ports coincide is listed under that port more than once.
     */
    public final TreeMap<Short, ArrayList<BaseModel>> portTree = new TreeMap<>();
    /**
     * Distinct level codes per level port, aux codes included; the TreeSet keeps them sorted and
     * drops duplicates.
     */
    public final TreeMap<Short, TreeSet<Short>> portLevels = new TreeMap<>();

    /**
     * isPopup() is checked first, so a model reporting both kinds lands only in popupModelsMap.
     * Any other model returns before an index is touched, and its buttons stay unmapped. A later
     * model with the same name replaces the earlier one in the name map, while the earlier one
     * stays in the port lists.
     */
    public void addPage(PageModel page) {
        if (page.isPopup()) {
            popupModelsMap.put(page.getName(), page);
        }
        else if (page.isPage()) {
            pageModelsMap.put(page.getName(), page);
        }
        else {
            return;
        }
        // Get-or-create: the list is made for the first model with this key and appended to
        // afterwards; every index below repeats this shape.
        if (page.hasAddress()) {
            Integer addressPortCode = page.getAddressPortCode();

            ArrayList<PageModel> pageModels = this.pageModels.get(addressPortCode);
            if (pageModels == null) {
                pageModels = new ArrayList<>();
                this.pageModels.put(addressPortCode, pageModels);
            }

            pageModels.add(page);
        }
        // Example: a page with address port 2 and channel port 2 is appended to portTree[2] here
        // and again by the channel block below.
        if (page.hasAddress()) {
            short addressPort = page.getAddressPort();

            ArrayList<BaseModel> portModels = portTree.get(addressPort);
            if (portModels == null) {
                portModels = new ArrayList<>();
                portTree.put(addressPort, portModels);
            }

            portModels.add(page);
        }
        if (page.hasChannel()) {
            short channelPort = page.getChannelPort();

            ArrayList<BaseModel> portModels = portTree.get(channelPort);
            if (portModels == null) {
                portModels = new ArrayList<>();
                portTree.put(channelPort, portModels);
            }

            portModels.add(page);
        }

        // Buttons are indexed only through their parent page, so they get entries only if the page
        // passed the kind check above.
        for (ButtonModel button : page.getChildren()) {
            buildMappings(button);
        }
    }

    private void buildMappings(ButtonModel button) {
        if (button.hasAddress()) {
            Integer addressPortCode = button.getAddressPortCode();

            ArrayList<ButtonModel> pageModels = buttonModels.get(addressPortCode);
            if (pageModels == null) {
                pageModels = new ArrayList<>();
                buttonModels.put(addressPortCode, pageModels);
            }

            pageModels.add(button);
        }
        if (button.hasAddress()) {
            short addressPort = button.getAddressPort();

            ArrayList<BaseModel> portModels = portTree.get(addressPort);
            if (portModels == null) {
                portModels = new ArrayList<>();
                portTree.put(addressPort, portModels);
            }

            portModels.add(button);
        }
        if (button.hasChannel()) {
            short channelPort = button.getChannelPort();

            ArrayList<BaseModel> portModels = portTree.get(channelPort);
            if (portModels == null) {
                portModels = new ArrayList<>();
                portTree.put(channelPort, portModels);
            }

            portModels.add(button);
        }
        // Example: a button with level port 5, level code 3 and aux code 7 joins portTree[5] and
        // makes portLevels[5] = {3, 7}; another button with level code 3 on port 5 leaves the set
        // unchanged.
        if (button.hasLevel()) {
            short levelPort = button.getLevelPort();

            ArrayList<BaseModel> portModels = portTree.get(levelPort);
            if (portModels == null) {
                portModels = new ArrayList<>();
                portTree.put(levelPort, portModels);
            }

            portModels.add(button);

            short levelCode = button.getLevelCode();

            TreeSet<Short> levels = portLevels.get(levelPort);
            if (levels == null) {
                levels = new TreeSet<>();
                portLevels.put(levelPort, levels);
            }

            levels.add(levelCode);
            // An aux code is recorded only for buttons that also have a level, under the main
            // level's port.
            if (button.hasAuxLevel()) {
                levels.add(button.getAuxLevelCode());
            }
        }
    }

    /**
     * Pages go first, then popups, so within each port list pages precede popups, each group in
     * key order. Nothing is cleared first, so call this once per loaded project. addPage re-puts
     * each model under getName() into the map being iterated; when that name equals its key this
     * only replaces a value.
     */
    public void index() {
        for (PageModel page : pageModelsMap.values()) {
            addPage(page);
        }

        for (PageModel page : popupModelsMap.values()) {
            addPage(page);
        }
    }
}
