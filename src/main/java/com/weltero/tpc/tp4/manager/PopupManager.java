/*
 * Tracks which popup pages are shown over which parent pages, and drives their show and hide
 * animations, groups, timeouts and password keyboards. Each popup/parent pair gets one PopupInfo
 * holding its animation, drag position and timeout; showPopup and hidePopup pick between animating
 * (when the parent is the current page) and changing state at once, and both paths update
 * popupsOrder and notify the listeners registered for that parent. Popups sharing a group name
 * hide one another, and draggable groups share a saved drag position per parent. Password and
 * protected-setup requests open either the "_keyboardPrivate" popup or a KeyboardDialog and record
 * what to do in keyboards; checkPasswordProtection and onDialogDismissed later consume those
 * records.
 */
package com.weltero.tpc.tp4.manager;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.animation.AnimProps;
import com.weltero.tpc.tp4.animation.HidePopupAnimation;
import com.weltero.tpc.tp4.animation.PopupAnimation;
import com.weltero.tpc.tp4.animation.ShowPopupAnimation;
import com.weltero.tpc.tp4.controller.AbstractButtonController;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.listeners.PopupListener;
import com.weltero.tpc.utils.ActivityUtils;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.dialogs.KeyboardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class PopupManager implements Manager, KeyboardDialog.DialogListener {

    /**
     * Listeners keyed by parent page model id; they are told when any popup is shown on or hidden
     * from that parent.
     */
    private final TreeMap<Integer, HashSet<PopupListener>> popupsListeners = new TreeMap<Integer, HashSet<PopupListener>>();
    /**
     * Popup names per group name, learned as popups are shown; a group only knows popups that have
     * been shown at least once.
     */
    private final TreeMap<String, HashSet<String>> popupsInGroups = new TreeMap<String, HashSet<String>>();
    /**
     * Popups currently shown on each parent page id, in show order: showing again moves a popup to
     * the end of the list.
     */
    private final TreeMap<Integer, List<PageController>> popupsOrder = new TreeMap<Integer, List<PageController>>();
    /**
     * PopupInfo per popup/parent pair, keyed by the parent id in the high 32 bits and the popup id
     * in the low 32 bits.
     */
    private final TreeMap<Long, PopupInfo> popupsInfoMap = new TreeMap<Long, PopupInfo>();
    /**
     * Last drag position per draggable group, keyed by the parent page id written in front of the
     * group name, so each parent keeps its own position.
     */
    private final TreeMap<String, PointF> groupDragPositions = new TreeMap<String, PointF>();
    private final Tp4Fragment tp4Fragment;
    private boolean isRunning;
    /**
     * Pending keyboard requests, keyed by the name of the popup acting as keyboard or by
     * "KeyboardDialog"; an entry means input is still awaited.
     */
    private final TreeMap<String, KeyboardData> keyboards = new TreeMap<>();
    /**
     * Created lazily on first use and reused; keyboardDialogShowing is set when it is shown and
     * cleared in onDialogDismissed.
     */
    KeyboardDialog keyboardDialog = null;
    boolean keyboardDialogShowing = false;
    public PopupManager(Tp4Fragment tp4Fragment) {
        this.tp4Fragment = tp4Fragment;
    }

    @Override
    public void start(Context context) {
        // Guard so repeated start calls do not show the power-up popups again until stop has been
        // called.
        if (!isRunning) {
            isRunning = true;
            Tp4Project tp4Project = tp4Fragment.tp4Project;
            if (!tp4Project.powerUpPopups.isEmpty()) {
                for (String popupName : tp4Project.powerUpPopups) {
                    // Shown on whatever page is current at start time.
                    showPopup(popupName);
                }
            }
        }
    }

    @Override
    public void stop() {
        // Only clears the flag; popups already shown stay shown, and scheduled timeouts still run.
        if (isRunning) {
            isRunning = false;
        }
    }

    /**
     * Registers a listener for popups shown on or hidden from the given page; a null model or
     * listener is ignored, and the same listener is added once per page.
     */
    public void addPopupListener(PageModel model, PopupListener listener) {
        if (model != null && listener != null) {
            int modelId = model.getId();
            HashSet<PopupListener> listeners = popupsListeners.get(modelId);
            if (listeners == null) {
                listeners = new HashSet<PopupListener>();
                popupsListeners.put(modelId, listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * Returns a copy, so callers can iterate while popups are shown or hidden; an unknown page
     * gives an empty list.
     */
    public List<PageController> getPopupsOnPage(PageModel parentModel) {
        List<PageController> list = popupsOrder.get(parentModel.getId());
        return list == null ? Collections.<PageController>emptyList() : new ArrayList<PageController>(list);
    }

    public void hideAllPopups() {
        // Each page list is copied before iterating because hiding off the current page removes
        // entries from the live list.
        for (Integer parentId : popupsOrder.keySet()) {
            List<PageController> popups = popupsOrder.get(parentId);
            if (popups != null) {
                popups = new ArrayList<PageController>(popups);
                for (PageController popup : popups) {
                    hidePopup(popup, parentId);
                }
            }
        }
    }

    /**
     * Popups on the current page are animated out; on any other page they are removed at once,
     * since nothing there is visible to animate. An animation only reacts when it is heading to
     * visible and has started: a finished show is replaced by a new HidePopupAnimation, and a show
     * still running is reversed. A popup already hiding or never started is left alone.
     */
    private void hidePopup(PageController popup, int parentId) {
        if (popup != null) {
            if (tp4Fragment.pagingManager.getCurrentPage().model.getId() == parentId) {
                PopupInfo popupInfo = getPopupInfo(popup, parentId);
                PopupAnimation animation = popupInfo.animation;
                if (animation.willPopupBeVisible() && animation.isStarted()) {
                    if (animation.isEnded()) {
                        animation = new HidePopupAnimation(popupInfo, this);
                        popupInfo.animation = animation;
                        animation.play();
                    } else {
                        animation.reverse();
                    }
                }
            } else {
                hideImmediatelyPopupOnPage(popup, parentId);
            }
        }
    }

    /**
     * Hides only the modal popups on the given parent, leaving non-modal ones shown.
     */
    public void hideModelPopupsOn(PageController parent) {
        if (parent != null) {
            int parentId = parent.model.getId();
            List<PageController> popups = popupsOrder.get(parentId);
            if (popups != null && !popups.isEmpty()) {
                popups = new ArrayList<PageController>(popups);
                for (PageController popup : popups) {
                    if (popup.model.isModal()) {
                        hidePopup(popup, parentId);
                    }
                }
            }
        }
    }

    /**
     * Gets or creates the state for this pair. Example: parent id 3 and popup id 7 give key 3 <<
     * 32 | 7 = 12884901895. A new entry starts with a ShowPopupAnimation, so the same popup on two
     * parents keeps two independent states.
     */
    public PopupInfo getPopupInfo(PageController popup, int parentId) {
        long combinedId = ((long) parentId << 32) | popup.model.getId();
        PopupInfo popupInfo = popupsInfoMap.get(combinedId);
        if (popupInfo == null) {
            popupInfo = new PopupInfo(popup, parentId);
            popupInfo.animation = new ShowPopupAnimation(popupInfo, this);
            popupsInfoMap.put(combinedId, popupInfo);
        }
        return popupInfo;
    }

    /**
     * Resolves the page by name; an empty name or an unknown page does nothing.
     */
    public void hideAllPopupsOnPage(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            PageController parent = tp4Fragment.getPageController(pageName);
            if (parent != null) {
                hideAllPopupsOnPage(parent.model);
            }
        }
    }

    public void hideAllPopupsOnPage(PageModel parentModel) {
        if (parentModel != null) {
            int parentId = parentModel.getId();
            List<PageController> popups = popupsOrder.get(parentId);
            if (popups != null && !popups.isEmpty()) {
                // Copied for the same reason as in hideAllPopups.
                popups = new ArrayList<PageController>(popups);
                for (PageController popup : popups) {
                    hidePopup(popup, parentId);
                }
            }
        }
    }

    /**
     * Hides every known member of the group on one parent; names without a controller are skipped
     * by hidePopup's null check.
     */
    private void hideGroupPopup(String groupName, int targetParentId) {
        if (!TextUtils.isEmpty(groupName)) {
            HashSet<String> groupPopups = getGroupPopups(groupName);
            for (String popupName : groupPopups) {
                hidePopup(tp4Fragment.getPageController(popupName), targetParentId);
            }
        }
    }

    /**
     * Hides the group's members on every page in the paging stack, not only the current page, so
     * each parent is handled by the animate-or-immediate rule in hidePopup.
     */
    public void hideGroupPopup(String groupName) {
        if (!TextUtils.isEmpty(groupName)) {
            List<PageController> pageStack = tp4Fragment.pagingManager.getPageStack();
            for (PageController pageController : pageStack) {
                PageModel model = pageController.model;
                HashSet<String> groupPopups = getGroupPopups(groupName);
                for (String popupName : groupPopups) {
                    hidePopup(tp4Fragment.getPageController(popupName), model.getId());
                }

            }
        }
    }

    /**
     * Creates and stores an empty set for an unknown group, so callers never get null.
     */
    private HashSet<String> getGroupPopups(String groupName) {
        HashSet<String> list = popupsInGroups.get(groupName);
        if (list == null) {
            list = new HashSet<String>();
            popupsInGroups.put(groupName, list);
        }
        return list;
    }

    /**
     * Always targets the current page; group handling follows in the two-argument overload.
     */
    public void hidePopup(String popupName) {
        String currentPageName = tp4Fragment.pagingManager.getCurrentPage().model.getName();
        hidePopup(currentPageName, popupName);
    }

    /**
     * Drops the popup from the parent's order list, tells that parent's listeners, and cancels its
     * animation into the hidden state without playing it. When the popup model asks for it, the
     * drag position is reset to the model's own x and y, so the next show starts there.
     */
    public void hideImmediatelyPopupOnPage(PageController popup, int targetParentId) {
        if (popup != null) {
            List<PageController> popups = popupsOrder.get(targetParentId);
            if (popups != null) {
                popups.remove(popup);
            }
            HashSet<PopupListener> listeners = popupsListeners.get(targetParentId);
            if (listeners != null) {
                for (PopupListener listener : listeners) {
                    listener.onPopupHide(popup);
                }
            }
            PageModel popupModel = popup.model;
            PopupInfo popupInfo = getPopupInfo(popup, targetParentId);
            if (popupInfo != null) {
                if (popupModel.isResetPos()) {
                    popupInfo.animProps.resetDragPosition(popupModel.getX(), popupModel.getY());
                }
                popupInfo.animation.cancelAndHide();
            }
        }
    }

    /**
     * An empty parent name means the current page; an unknown parent name is logged and nothing is
     * hidden. A popup in a group hides its whole group on that parent rather than just itself.
     */
    public void hidePopup(String parentName, String popupName) {
        PageController popup = tp4Fragment.getPageController(popupName);
        if (popup != null) {
            String groupName = popup.model.getGroup();
            PageModel parentModel;
            if (TextUtils.isEmpty(parentName)) {
                parentModel = tp4Fragment.pagingManager.getCurrentPage().model;
            } else {
                PageController parent = tp4Fragment.getPageController(parentName);
                if (parent == null) {
                    Logger.d(parentName + " - page no in the project");
                    return;
                }
                parentModel = parent.model;
            }
            if (TextUtils.isEmpty(groupName)) {
                hidePopup(popup, parentModel.getId());
            } else {
                hideGroupPopup(groupName, parentModel.getId());
            }
        }
    }

    /**
     * Drops the page's listener set once it is empty, so popupsListeners only holds pages with
     * listeners.
     */
    public void removePopupListener(PageModel model, PopupListener listener) {
        if (model != null && listener != null) {
            int modelId = model.getId();
            HashSet<PopupListener> listeners = popupsListeners.get(modelId);
            if (listeners != null) {
                listeners.remove(listener);
                if (listeners.isEmpty()) {
                    popupsListeners.remove(modelId);
                }
            }
        }
    }

    /**
     * Only grouped popups store a position; the key is built as parentPageId followed by the group
     * name, e.g. parent 12 and group "menu" give "12menu", matching the key showPopup reads back.
     */
    public void saveDragPosition(PopupInfo popupInfo) {
        PageModel model = popupInfo.controller.model;
        String groupName = model.getGroup();
        if (!TextUtils.isEmpty(groupName)) {
            groupName = popupInfo.parentPageId + groupName;
            PointF dragPos = groupDragPositions.get(groupName);
            if (dragPos == null) {
                dragPos = new PointF();
                groupDragPositions.put(groupName, dragPos);
            }
            dragPos.set(popupInfo.animProps.dragPosition);
        }
    }

    /**
     * When the dialog is already showing, new arguments are merged into its existing ones and the
     * dialog refreshed, but only if it is resumed; otherwise the request changes nothing. When not
     * showing, the dialog is created if needed, marked showing before show is called, and given
     * the arguments by merging into any it already holds or by setting them.
     */
    private void showKeyboardDialog(Bundle args) {
        if (keyboardDialogShowing) {
            if (keyboardDialog.isResumed()) {
                if (args != null) {
                    Bundle dialogArgs = keyboardDialog.getArguments();
                    if (dialogArgs != null) {
                        dialogArgs.putAll(args);
                    }
                }
                keyboardDialog.update(null);
            }
        } else {
            if (keyboardDialog == null)
                keyboardDialog = new KeyboardDialog(this);
            keyboardDialogShowing = true;
            if (args != null) {
                Bundle dialogArgs = keyboardDialog.getArguments();
                if (dialogArgs != null) {
                    dialogArgs.putAll(args);
                } else {
                    keyboardDialog.setArguments(args);
                }
            }
            keyboardDialog.show(tp4Fragment.getFragmentManager(), "KeyboardDialog");
        }
    }

    /**
     * Fills the children of a keyboard popup whose address port is 0: address codes 4 and 5
     * receive the text, 6 and 7 the prompt, and other codes are left unchanged.
     */
    private void setTextPrompt(PageController ctrl, String text, String prompt) {
        PageModel model = ctrl.model;
        List<ButtonModel> children = model.getChildren();

        for (ButtonModel btnM : children) {
            if (btnM.getAddressPort() == 0) {
                int addCode = btnM.getAddressCode();
                switch (addCode) {
                    case 4:
                    case 5:
                        btnM.setText(text);
                        break;
                    case 6:
                    case 7:
                        btnM.setText(prompt);
                        break;
                }
            }
        }
    }

    /**
     * A command naming an existing popup shows that popup on the current page, filled with the
     * "text" and "title" arguments, and records it as a pending keyboard with no button and
     * channel 0. A close command hides and forgets every pending popup keyboard and dismisses the
     * dialog if it was recorded. Any other command, including one naming a popup that does not
     * exist, falls through to the KeyboardDialog.
     */
    public void showKeyboard(Bundle args) {
        String popupName = KeyboardDialog.popupNameForCommand(args);
        if (popupName != null) {
            PageController pageController = tp4Fragment.getPageController(popupName);
            if (pageController != null) {
                if (args != null) {
                    String text = args.getString("text");
                    String prompt = args.getString("title");
                    setTextPrompt(pageController, text, prompt);
                }
                showPopup(pageController, tp4Fragment.pagingManager.getCurrentPage().model.getId());
                keyboards.put(popupName, new KeyboardData(null,(short)0));
                return;
            }
        } else if (KeyboardDialog.isCloseDialogCommand(args)) {
            // Keys are copied because entries are removed while looping.
            Set<String> keys = new HashSet<String>(keyboards.keySet());
            for (String key : keys) {
                if (key.equals("KeyboardDialog")) {
                    // The "KeyboardDialog" entry itself is left in keyboards here; only popup
                    // entries are removed.
                    keyboardDialog.dismiss();
                } else {
                    KeyboardData keydata = keyboards.get(key);
                    if (keydata != null) {
                        hidePopup(key);
                        keyboards.remove(key);
                    }
                }
            }
            return;
        }
        keyboards.put("KeyboardDialog", new KeyboardData(null,(short)0));
        showKeyboardDialog(args);
    }

    /**
     * Only protection levels 1 to 5 open a keyboard; other values do nothing. The
     * "_keyboardPrivate" popup is preferred, keyed by its name so checkPasswordProtection can find
     * it; without it the KeyboardDialog is used. The button is stored so a correct password can
     * later run its press logic.
     */
    public void showPopupPassword(AbstractButtonController btn) {
        if (btn == null)
            return;
        int pPass = btn.model.getPasswordProtection();
        if (1 <= pPass && pPass <= 5) {
            String key = "KeyboardDialog";
            PageController pageController = tp4Fragment.getPageController("_keyboardPrivate");
            if (pageController != null) {
                key = pageController.model.getName();;
                showPopup(pageController, tp4Fragment.pagingManager.getCurrentPage().model.getId());
            }else {
                showKeyboardDialog(KeyboardDialog.createBundle(pPass, (short) 0, null, null, null));
            }
            keyboards.put(key, new KeyboardData(btn,(short)0));
        }
    }

    /**
     * The five password-set channels and the protected page-flip channel open a keyboard the same
     * way as showPopupPassword, but store the channel code instead of a button. The plain
     * page-flip setup channel shows the action bar with no password.
     */
    public void showPopupForProtectedSetup(short channelCode) {
        switch (channelCode) {
            case PortCodeConstants.CHANNEL_CODE_PASSWORD1_SET:
            case PortCodeConstants.CHANNEL_CODE_PASSWORD2_SET:
            case PortCodeConstants.CHANNEL_CODE_PASSWORD3_SET:
            case PortCodeConstants.CHANNEL_CODE_PASSWORD4_SET:
            case PortCodeConstants.CHANNEL_CODE_PASSWORD5_SET:
            case PortCodeConstants.CHANNEL_CODE_PageFlip_ProtectedSetup: {
                PageController pageController = tp4Fragment.getPageController("_keyboardPrivate");
                String key = "KeyboardDialog";
                if (pageController != null) {
                    key = pageController.model.getName();;
                    showPopup(pageController, tp4Fragment.pagingManager.getCurrentPage().model.getId());
                }else {
                    showKeyboardDialog(KeyboardDialog.createBundle(0, channelCode, null, null, null));
                }
                keyboards.put(key, new KeyboardData(null,channelCode));
            }
                break;
            case PortCodeConstants.CHANNEL_CODE_PageFlip_Setup:  //show Action Bar
                ActivityUtils.showActionBar(tp4Fragment.getActivity());
                break;
        }
    }

    /**
     * True when the popup is the target of a pending keyboard request.
     */
    public boolean isPasswordProtection(PageController popup) {
        boolean res = false;
        if (popup != null) {
            String key = popup.model.getName();;
            KeyboardData keydata = keyboards.get(key);
            if(keydata!=null){
                res = true;
            }
        }
        return res;
    }

    /**
     * Returns true whenever a pending request exists for the popup, whether or not the password
     * was accepted. Password-set channels store the input as the new password without checking and
     * close the request. The protected page-flip channel needs the password in slot 5. Otherwise
     * the stored button's protection level selects the slot, and a match runs the button's press
     * logic. A wrong password keeps the request, so the user can try again.
     */
    public boolean checkPasswordProtection(String password, PageController popup) {
        boolean res = false;
        if (popup != null) {
            String key = popup.model.getName();;
            KeyboardData keydata = keyboards.get(key);
            if(keydata!=null){
                res = true;
                switch (keydata.protectedSetupChannelCode) {
                    case PortCodeConstants.CHANNEL_CODE_PASSWORD1_SET:
                    case PortCodeConstants.CHANNEL_CODE_PASSWORD2_SET:
                    case PortCodeConstants.CHANNEL_CODE_PASSWORD3_SET:
                    case PortCodeConstants.CHANNEL_CODE_PASSWORD4_SET:
                    case PortCodeConstants.CHANNEL_CODE_PASSWORD5_SET:
                        // Slot number is the distance from PASSWORD1_SET plus one, so
                        // PASSWORD1_SET writes slot 1.
                        int numPass = keydata.protectedSetupChannelCode - PortCodeConstants.CHANNEL_CODE_PASSWORD1_SET + 1;
                        Application.getPrefs().setPassword(numPass, password);
                        keyboards.remove(key);
                        break;
                    case PortCodeConstants.CHANNEL_CODE_PageFlip_ProtectedSetup:
                        if (Application.getPrefs().isCorrectPassword(5, password)) {
                            keyboards.remove(key);
                            ActivityUtils.showActionBar(tp4Fragment.getActivity());
                        }
                        break;
                    default:{
                        if (keydata.buttonProtected != null && Application.getPrefs().isCorrectPassword(keydata.buttonProtected.model.getPasswordProtection(), password)) {
                            keydata.buttonProtected.handlePressLogic();
                            keyboards.remove(key);
                        }
                    }
                        break;
                }
            }
        }
        return res;
    }

    /**
     * Shows on the current page; an unknown name gives a null controller and nothing happens.
     */
    public void showPopup(String popupName) {
        showPopup(tp4Fragment.getPageController(popupName), tp4Fragment.pagingManager.getCurrentPage().model.getId());
    }

    /**
     * Parent resolution matches hidePopup(String, String): empty means current page, an unknown
     * name is logged and ignored.
     */
    public void showPopup(String parentName, String popupName) {
        PageModel parentModel;
        if (TextUtils.isEmpty(parentName)) {
            parentModel = tp4Fragment.pagingManager.getCurrentPage().model;
        } else {
            PageController parent = tp4Fragment.getPageController(parentName);
            if (parent == null) {
                Logger.d(parentName + " - page no in the project");
                return;
            }
            parentModel = parent.model;
        }
        if (parentModel!=null)
            showPopup(tp4Fragment.getPageController(popupName), parentModel.getId());
        else Logger.d(parentName + ";"+ popupName + " - null model");
    }

    public void togglePopup(String popupName) {
        if (TextUtils.isEmpty(popupName)) {
            return;
        }
        togglePopup(tp4Fragment.getPageController(popupName), tp4Fragment.pagingManager.getCurrentPage().model.getId());
    }

    /**
     * A started animation decides by its direction: heading to visible hides, heading to hidden
     * shows. An animation not yet started is shown only when it reports it will be visible.
     */
    private void togglePopup(PageController popup, int parentModelId) {
        if (popup != null) {
            PopupInfo popupInfo = getPopupInfo(popup, parentModelId);
            PopupAnimation animation = popupInfo.animation;
            if (animation.isStarted()) {
                if (animation.willPopupBeVisible()) {
                    hidePopup(popup, parentModelId);
                } else {
                    showPopup(popup, parentModelId);
                }
            } else if (animation.willPopupBeVisible()) {
                showPopup(popup, parentModelId);
            }
        }
    }

    /**
     * Only models marked as popups are shown. Other known members of its group are hidden on the
     * same parent first, then this popup joins the group set, and a draggable group restores the
     * position saved for this parent. The popup is moved to the top of the order list and
     * listeners are told before the animation is handled: an unstarted show is played, a finished
     * show gets its timeout, and a hide in progress is reversed or replaced by a new
     * ShowPopupAnimation once ended.
     */
    private void showPopup(PageController popup, int pageModelId) {
        if (popup != null && popup.model.isPopup()) {
            PopupInfo popupInfo = getPopupInfo(popup, pageModelId);
            String groupName = popup.model.getGroup();
            if (!TextUtils.isEmpty(groupName)) {
                HashSet<String> groupPopups = getGroupPopups(groupName);
                String popupName = popup.model.getName();;
                for (String name : groupPopups) {
                    if (!popupName.equals(name)) {
                        hidePopup(tp4Fragment.getPageController(name), pageModelId);
                    }
                }
                groupPopups.add(popupName);
                if (popup.model.getDraggableGroup() != 0) {
                    // Same key format as saveDragPosition, e.g. parent 12 and group "menu" give
                    // "12menu".
                    groupName = pageModelId + groupName;
                    PointF dragPos = groupDragPositions.get(groupName);
                    if (dragPos != null) {
                        popupInfo.animProps.dragPosition.set(dragPos);
                    }
                }

            }
            showImmediatelyPopupOnPage(popup, pageModelId);
            PopupAnimation animation = popupInfo.animation;
            if (animation.willPopupBeVisible()) {
                if (!animation.isStarted()) {
                    animation.play();
                }
                if(animation.isEnded())
                    scheduleTimeout(popupInfo);
            } else if (animation.isStarted()) {
                if (animation.isEnded()) {
                    animation = new ShowPopupAnimation(popupInfo, this);
                    popupInfo.animation = animation;
                    animation.play();
                } else {
                    animation.reverse();
                }
            }
        }
    }
    /**
     * Removing before adding moves an already shown popup to the end of the list instead of
     * listing it twice. New lists are synchronized because they may be read outside this class.
     */
    public void showImmediatelyPopupOnPage(PageController popup, int targetParentId) {
        if (popup != null) {
            List<PageController> popups = popupsOrder.get(targetParentId);
            if (popups == null) {
                popups = Collections.synchronizedList(new ArrayList<PageController>());
                popupsOrder.put(targetParentId, popups);
            } else {
                popups.remove(popup);
            }
            popups.add(popup);
            HashSet<PopupListener> listeners = popupsListeners.get(targetParentId);
            if (listeners != null) {
                for (PopupListener listener : listeners) {
                    listener.onPopupShow(popup);
                }
            }
        }
    }

    /**
     * The model timeout is in tenths of a second: a value of 30 gives 3000 ms. Zero or negative
     * means no timeout. Any earlier timer is cancelled first so only one is pending; when it
     * fires, the hide is posted to the UI handler so the animation runs on that thread.
     */
    public void scheduleTimeout(final PopupInfo popupInfo) {
        int timeout = popupInfo.controller.model.getTimeout() * 100;
        if (timeout > 0) {
            cancelTimeout(popupInfo);
            popupInfo.timeoutFuture = tp4Fragment.executor.schedule(new Runnable() {
                @Override
                public void run() {
                    tp4Fragment.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hidePopup(popupInfo.controller, popupInfo.parentPageId);
                        }
                    });
                }
            }, timeout, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cancelling with false does not interrupt a hide that is already running.
     */
    public void cancelTimeout(PopupInfo popupInfo) {
        if (popupInfo.timeoutFuture != null) {
            popupInfo.timeoutFuture.cancel(false);
            popupInfo.timeoutFuture = null;
        }
    }

    /**
     * Same parent resolution as showPopup(String, String), without the null-model check.
     */
    public void togglePopup(String parentName, String popupName) {
        PageModel parentModel;
        if (TextUtils.isEmpty(parentName)) {
            parentModel = tp4Fragment.pagingManager.getCurrentPage().model;
        } else {
            PageController parent = tp4Fragment.getPageController(parentName);
            if (parent == null) {
                Logger.d(parentName + " - page no in the project");
                return;
            }
            parentModel = parent.model;
        }
        togglePopup(tp4Fragment.getPageController(popupName), parentModel.getId());
    }

    /**
     * Clears the showing flag first so the next request shows a fresh dialog. Text to send goes
     * out over the NetLinx manager and skips every password branch. A finished password entry runs
     * the stored button's press logic if the password matches its level. The protected page-flip
     * channel shows the action bar. A password-set channel stores the text as that slot's
     * password.
     */
    @Override
    public void onDialogDismissed(boolean isDone, int passwordProtectedKeys, short passwordProtectedChannel, String text, String toSend) {
        Logger.i("isDone=%b,passwordProtected=%d,passwordChannel=%d,text=%s,string=%s",isDone,passwordProtectedKeys,passwordProtectedChannel,text,toSend);
        keyboardDialogShowing = false;
        if (toSend != null) {
            tp4Fragment.netLinxManager.sendString((short) 1, toSend);
        } else if (isDone) {
            if (passwordProtectedKeys != 0) {
                String key = "KeyboardDialog";
                KeyboardData keydata = keyboards.get(key);
                if(keydata!=null && keydata.buttonProtected != null && Application.getPrefs().isCorrectPassword(passwordProtectedKeys, text)) {
                    keydata.buttonProtected.handlePressLogic();
                    keyboards.remove(key);
                }
            } else if (passwordProtectedChannel == PortCodeConstants.CHANNEL_CODE_PageFlip_ProtectedSetup) {
                // Channel 77 is checked against password slot 5.
                if (Application.getPrefs().isCorrectPassword(5, text)) {
                    keyboards.remove("KeyboardDialog");
                    ActivityUtils.showActionBar(tp4Fragment.getActivity());
                }
            } else if (passwordProtectedChannel != 0) {
                // Same slot numbering as in checkPasswordProtection; the "KeyboardDialog" entry is
                // not removed on this path.
                int numPass = passwordProtectedChannel - PortCodeConstants.CHANNEL_CODE_PASSWORD1_SET + 1;
                Application.getPrefs().setPassword(numPass, text);
            }
        }
    }

    /**
     * State for one popup on one parent page; animations and timeouts reach the controller and
     * parent through it.
     */
    public class PopupInfo {
        public final PageController controller;
        public final int parentPageId;
        public final AnimProps animProps;
        public PopupAnimation animation;
        public ScheduledFuture<?> timeoutFuture;

        /**
         * The clip rect covers the whole model and the drag position starts at the model's x and
         * y.
         */
        public PopupInfo(PageController controller, int parentId) {
            this.controller = controller;
            parentPageId = parentId;
            animProps = new AnimProps();
            animation = new ShowPopupAnimation(this, PopupManager.this);
            BaseModel model = controller.model;
            animProps.setClipRect(0, 0, model.getWidth(), model.getHeight());
            animProps.resetDragPosition(model.getX(), model.getY());
        }
    }
    /**
     * A pending keyboard request: either a protected button to press after a correct password, or
     * a protected-setup channel code; channel 0 means a button request or plain text input.
     */
    private class KeyboardData{
        AbstractButtonController buttonProtected;
        short protectedSetupChannelCode;
        public KeyboardData(AbstractButtonController btn, short chCode){
            buttonProtected = btn;
            protectedSetupChannelCode = chCode;
        }
    }

}
