/*
 * Shows project metadata and the device name as text on the panel's info buttons. The constructor
 * keeps a reference to the project's map from port code to button models. Each static key pairs
 * SETUP_PORT with one info address. updateInfo looks up the buttons stored under each key and sets
 * their text. start runs updateInfo once per stop-to-start transition, and stop only clears the
 * running flag, so the panel is refreshed again on the next start after a stop.
 */
package com.weltero.tpc.tp4.manager;

import android.content.Context;

import com.weltero.tpc.net.tptransfer.answers.AnswerSearchV1;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;
import java.util.TreeMap;

public final class PanelInfoManager implements Manager, PortCodeConstants {
    /**
     * Each key is the combined code from createPortCode, not the raw address, so updateInfo finds
     * buttons only if the project's map is keyed by this same combined value.
     */
    private static final Integer ADDRESS_CODE_PANEL_INFO_BUILD_NUMBER_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_BUILD_NUMBER);
    private static final Integer ADDRESS_CODE_PANEL_INFO_DESIGNER_ID_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_DESIGNER_ID);
    private static final Integer ADDRESS_CODE_PANEL_INFO_DEALER_ID_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_DEALER_ID);
    private static final Integer ADDRESS_CODE_PANEL_INFO_JOB_NAME_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_JOB_NAME);
    private static final Integer ADDRESS_CODE_PANEL_INFO_SALES_ORDER_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_SALES_ORDER);
    private static final Integer ADDRESS_CODE_PANEL_INFO_PURCHASE_ORDER_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_PURCHASE_ORDER);
    private static final Integer ADDRESS_CODE_PANEL_INFO_JOB_COMMENT_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_JOB_COMMENT);
    private static final Integer ADDRESS_CODE_PANEL_INFO_CREATION_DATE_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_CREATION_DATE);
    private static final Integer ADDRESS_CODE_PANEL_INFO_REVISION_DATE_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_REVISION_DATE);
    private static final Integer ADDRESS_CODE_PANEL_INFO_LAST_SAVE_DATE_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_LAST_SAVE_DATE);
    private static final Integer ADDRESS_CODE_PANEL_INFO_FILE_NAME_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_FILE_NAME);
    private static final Integer ADDRESS_CODE_PANEL_INFO_FILE_REVISION_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_FILE_REVISION);
    private static final Integer ADDRESS_CODE_PANEL_INFO_BLINK_RATE_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_INFO_BLINK_RATE);
    /**
     * Unlike the other keys, this one is built from a PANEL_ID address, though it still uses the
     * setup port.
     */
    private static final Integer ADDRESS_CODE_PANEL_ID_DEVICE_NAME_KEY =
            ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_PANEL_ID_DEVICE_NAME);

    /**
     * This is the map object the project held in buttonModels when this manager was built, so
     * buttons added to that map later are picked up on the next updateInfo.
     */
    private final TreeMap<Integer, ArrayList<ButtonModel>> addressedButtonModels;
    private final Tp4Project tp4Project;

    /**
     * Guards start so that a second start without an intervening stop does not refresh the text
     * again.
     */
    private boolean isRunning;

    public PanelInfoManager(Tp4Project tp4Project) {
        this.tp4Project = tp4Project;
        this.addressedButtonModels = tp4Project.buttonModels;
    }

    /**
     * Writes fourteen values, one per key, each to every button model found under that key.
     * TreeMap.get returns null for a code with no registered buttons, and that null is passed to
     * setText unchanged. Callers can invoke this directly to refresh the text while running, since
     * it does not check isRunning.
     */
    public void updateInfo() {
        // device name
        ArrayList<ButtonModel> deviceNameButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_ID_DEVICE_NAME_KEY);
        // The device name is read from AnswerSearchV1 at call time rather than from the project,
        // so it reflects whatever that class holds when updateInfo runs.
        String value = AnswerSearchV1.getDeviceWCName();
        ModelsHelper.setText(deviceNameButtonModels, value);

        // build number
        ArrayList<ButtonModel> buildNumberButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_BUILD_NUMBER_KEY);
        // The build number is turned into its decimal text, for example 42 becomes "42", with no
        // empty-text fallback.
        value = String.valueOf(tp4Project.buildNumber);
        ModelsHelper.setText(buildNumberButtonModels, value);

        // designer id
        ArrayList<ButtonModel> designerIdButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_DESIGNER_ID_KEY);
        value = tp4Project.designerId == null ? "" : tp4Project.designerId;
        ModelsHelper.setText(designerIdButtonModels, value);

        // dealer id
        ArrayList<ButtonModel> dealerIdButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_DEALER_ID_KEY);
        value = tp4Project.dealerId == null ? "" : tp4Project.dealerId;
        ModelsHelper.setText(dealerIdButtonModels, value);

        // job name
        ArrayList<ButtonModel> jobNameButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_JOB_NAME_KEY);
        // An absent (null) text is shown as empty.
        value = tp4Project.jobName == null ? "" : tp4Project.jobName;
        ModelsHelper.setText(jobNameButtonModels, value);

        // sales order
        ArrayList<ButtonModel> salesOrderButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_SALES_ORDER_KEY);
        value = tp4Project.salesOrder == null ? "" : tp4Project.salesOrder;
        ModelsHelper.setText(salesOrderButtonModels, value);

        // purchase order
        ArrayList<ButtonModel> purchaseOrderButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_PURCHASE_ORDER_KEY);
        value = tp4Project.purchaseOrder == null ? "" : tp4Project.purchaseOrder;
        ModelsHelper.setText(purchaseOrderButtonModels, value);

        // job comment
        ArrayList<ButtonModel> jobCommentButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_JOB_COMMENT_KEY);
        value = tp4Project.jobComment == null ? "" : tp4Project.jobComment;
        ModelsHelper.setText(jobCommentButtonModels, value);

        // creation date
        ArrayList<ButtonModel> creationDateButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_CREATION_DATE_KEY);
        value = tp4Project.creationDate == null ? "" : tp4Project.creationDate;
        ModelsHelper.setText(creationDateButtonModels, value);

        // revision date
        ArrayList<ButtonModel> revisionDateButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_REVISION_DATE_KEY);
        value = tp4Project.revisionDate == null ? "" : tp4Project.revisionDate;
        ModelsHelper.setText(revisionDateButtonModels, value);

        // last save date
        ArrayList<ButtonModel> lastSaveDateButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_LAST_SAVE_DATE_KEY);
        value = tp4Project.lastSaveDate == null ? "" : tp4Project.lastSaveDate;
        ModelsHelper.setText(lastSaveDateButtonModels, value);

        // file name
        ArrayList<ButtonModel> fileNameButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_FILE_NAME_KEY);
        value = tp4Project.fileName == null ? "" : tp4Project.fileName;
        ModelsHelper.setText(fileNameButtonModels, value);

        // file revision
        ArrayList<ButtonModel> fileRevisionButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_FILE_REVISION_KEY);
        value = tp4Project.fileRevision == null ? "" : tp4Project.fileRevision;
        ModelsHelper.setText(fileRevisionButtonModels, value);

        // blink rate
        ArrayList<ButtonModel> blinkRateButtonModels = addressedButtonModels.get(ADDRESS_CODE_PANEL_INFO_BLINK_RATE_KEY);
        // The blink rate is formatted with String.valueOf like the build number, so its text is
        // the plain number and is not replaced by an empty string.
        value = String.valueOf(tp4Project.feedbackBlinkRate);
        ModelsHelper.setText(blinkRateButtonModels, value);
    }

    @Override
    public void start(Context context) {
        // The Context argument is not used here. Only the first start after construction or after
        // stop triggers updateInfo.
        if (!isRunning) {
            isRunning = true;
            updateInfo();
        }
    }

    @Override
    public void stop() {
        // Stopping leaves the button texts as they are. Nothing is cleared, and the next start
        // overwrites all fourteen fields with current values.
        if (isRunning) {
            isRunning = false;
        }
    }
}
