/*
 * Displays a popup page inside a parent Page, adding its buttons directly to itself. Its position,
 * alpha and clipping follow the animation properties of the PopupInfo that the popup manager
 * returns for this controller and the parent page id. powerUp subscribes to the model and the
 * animation, applies the current animation values at once and hands the info to the controller.
 * shutDown drops both subscriptions. Touches the popup consumes schedule or cancel the manager's
 * timeout, and a modality change while visible asks the parent to place the popup again.
 */
package com.weltero.tpc.tp4.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.weltero.tpc.tp4.animation.AnimProps;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.controller.PopupController;
import com.weltero.tpc.tp4.manager.PopupManager;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.listeners.PopupAnimationListener;
import com.weltero.tpc.tp4.model.listeners.PopupModelListener;

/**
 * Represents popup page on the touch panel. 
 */
public final class Popup extends AbstractPage implements PopupModelListener, PopupAnimationListener {
	private final Page parentPage;
	private final PopupController popupController;
	private final PopupManager popupManager;
	private final PopupManager.PopupInfo popupInfo;
	
	/**
	 * @param context Android context
	 * @param popupController popup controller
	 * @param parentPage parent page
	 */
	public Popup(Context context, PageController popupController, Page parentPage) {
		super(context, popupController);
		
		this.parentPage = parentPage;
		// Requires the controller to be a PopupController; any other PageController makes this
		// cast throw ClassCastException.
		this.popupController = (PopupController) popupController;
		
		popupManager = popupController.tp4Fragment.popupManager;
		// Fetched once using the parent page's id and kept for the life of this view.
		popupInfo = popupManager.getPopupInfo(popupController, parentPage.model.getId());

		initComponents();
		
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.model.listeners.PopupModelListener#onModalityChange()
	 */
	@Override
	public void onModalityChange() {
		// Hidden popups are left alone. For a visible one, the parent's onPopupShow moves it into
		// or out of the system layer to match its new modality.
		if (getVisibility() == View.VISIBLE) {
			parentPage.onPopupShow(popupController);
		}
	}
	
	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.view.AbstractPage#addControl(com.weltero.tpc.tp4.model.controls.ButtonModel, com.weltero.tpc.tp4.view.Button)
	 */
	@Override
	protected void addControl(ButtonModel buttonModel, Button buttonView) {
		addView(buttonView);
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The timeout is only touched when a child or this view consumed the event. Because &&
		// binds tighter than ||, a single-pointer UP or any CANCEL schedules it. Every other
		// consumed event, such as DOWN, MOVE or a multi-pointer UP, cancels it.
		if (super.dispatchTouchEvent(event)) {
			// handle timeout
            if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                popupManager.scheduleTimeout(popupInfo);
            } else {
                popupManager.cancelTimeout(popupInfo);
            }
            
            return true;
		}
        
        return false;
	}

	/**
	 * @return true, if popup is modal
	 */
	public boolean isModal() {
		return model.isModal();
	}

	/**
	 * @return true, if popup is system or modal
	 */
	public boolean isSystemOrModal() {
		return model.isSystemOrModal();
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.view.AbstractPage#powerUp()
	 */
	@Override
	public void powerUp() {
		if (!isAlive) {
			super.powerUp();
			model.addPopupListener(this);
   			popupInfo.animProps.addPopupAnimationListener(this);
			// Applies the current position, alpha and clip now instead of waiting for the next
			// animation callback.
			onAnimationChange(popupInfo.animProps);
			onClipRectChanged(popupInfo.animProps);
			popupController.setPopupInfo(popupInfo);
	   		tp4Fragment.pagingManager.sendPageTrace("@PPN-" + model.getName() + ";" + parentPage.model.getName());
		}
	}
	
	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.model.listeners.PopupAnimationListener#onAnimationChange(AnimProps)
	 */
	@Override
	public void onAnimationChange(AnimProps animProps) {
		setX(animProps.getX());

		setY(animProps.getY());

		// Animation alpha is scaled by the state's opacity, for example 0.5 × 0.8 gives 0.4.
		setAlpha(animProps.getAlpha() * model.getCurrentState().getOpacity());
	}
	
	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.model.listeners.PopupAnimationListener#onClipRectChanged(AnimProps)
	 */
	@Override
	public void onClipRectChanged(AnimProps animProps) {
		// The inherited clipRect is filled in place by animProps, and only that area is then
		// redrawn.
		animProps.getClipRect(clipRect);
		invalidate(clipRect);
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.view.AbstractPage#shutDown()
	 */
	@Override
	public void shutDown() {
		// Guarded like powerUp. The @PPF- trace pairs with the @PPN- trace sent on power up.
		if (isAlive) { 
			super.shutDown();
			model.removePopupListener(this);
			popupInfo.animProps.removePopupAnimationListener(this);
	   		tp4Fragment.pagingManager.sendPageTrace ("@PPF-" + model.getName() + ";" + parentPage.model.getName());
		}
	}
}
