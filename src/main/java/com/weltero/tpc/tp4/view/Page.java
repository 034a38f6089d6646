/*
 * Builds a page as stacked layers: regular buttons, ordinary popups, buttons marked above popups,
 * and system or modal popups. Each layer is built with the layer below it, and the page view sits
 * under the lowest. Popups are kept by name, created on first show and reused after that. Shows
 * and hides arrive through the popup listener and move popups between layers. A modality layer
 * sits inside the system layer just below the topmost visible modal popup. powerUp and shutDown,
 * guarded by isAlive, reach every popup and register or drop the page as a popup listener.
 */
package com.weltero.tpc.tp4.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.listeners.PopupListener;

import java.util.List;
import java.util.TreeMap;

/**
 * Represents a page of touch panel
 */
public final class Page extends AbstractPage implements PopupListener {
	/**
	 * Map of popups shown on the page
	 */
	protected final TreeMap<String, Popup> popups = new TreeMap<String, Popup>();

	/**
	 * Layer of regular buttons
	 */
	protected final ViewLayer buttonsLayer;

	/**
	 * Layer of popups 
	 */
	protected final ViewLayer popupsLayer;

	/**
	 * Layer of top (above popup) buttons
	 */
	protected final ViewLayer topButtonsLayer;

	/**
	 * Layer of system and modal popups
	 */
	protected final ViewLayer systemPopupsLayer;
	
	/**
	 * Layer indicating modality of layers below
	 */
	protected final ViewLayer modalityLayer;

	/**
	 * Creates a page. Initializes page components.
	 * 
	 * @param context Android context
	 * @param pageController page controller
	 */
	public Page(Context context, PageController pageController) {
		super(context, pageController);

		buttonsLayer = new ViewLayer(context, model, pageView);
		popupsLayer = new ViewLayer(context, model, buttonsLayer);
		topButtonsLayer = new ViewLayer(context, model, popupsLayer);
		systemPopupsLayer = new ViewLayer(context, model, topButtonsLayer);
		// Not added to the page directly. It lives inside systemPopupsLayer only while a modal
		// popup needs it.
		modalityLayer = new ViewLayer(context, model);
		
		// Add order sets the z-order: layers added later draw above the earlier ones.
		addView(buttonsLayer);
		addView(popupsLayer);
		addView(topButtonsLayer);
		addView(systemPopupsLayer);
		
		// Only the two button layers get hardware layers here; each Popup sets its own in its
		// constructor.
		buttonsLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		topButtonsLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		// Must run after the layers exist, since addControl below adds buttons into them.
		initComponents();
		
		// Shows the popups the popup manager already lists for this page's model.
		initPopups();
	}

	/**
	 * Initializes page popups 
	 */
	private void initPopups() {
		List<PageController> popups = tp4Fragment.popupManager.getPopupsOnPage(model);
		
		for (PageController popupController : popups) {
			onPopupShow(popupController);
		}
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.model.listeners.PopupListener#onPopupShow(com.weltero.tpc.tp4.controller.PageController)
	 */
	@Override
	public void onPopupShow(PageController popupController) {
		String name = popupController.model.getName();
		
		// Popups are keyed by name, so an unnamed popup is ignored.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		
		Popup popup;
       	
		if (popups.containsKey(name)) {
       		popup = popups.get(name);
       	} else {
       		popup = new Popup(getContext(), popupController, this);
       		popups.put(name, popup);
       	}
		
		// Detaching first lets the popup be re-added to the layer that fits its current kind.
		// removeView does nothing when the popup is not a child.
		popupsLayer.removeView(popup);
		
		if (popup.isSystemOrModal()) {
			systemPopupsLayer.removeView(popup);
			
			// The modality layer is moved to the top just before the popup is appended, so it sits
			// directly beneath the popup.
			if (popup.isModal ()) {
				systemPopupsLayer.removeView(modalityLayer);
				systemPopupsLayer.addView(modalityLayer);
			}

			systemPopupsLayer.addView(popup);
			systemPopupsLayer.requestLayout();
		} else {
			// A popup that is no longer system or modal may still sit in the system layer from an
			// earlier show.
			int index = systemPopupsLayer.indexOfChild(popup);
			
			if (index >= 0) {
				// For children [A, M, P] with P at index 2, removing P and M leaves [A]. Since
				// index > 1, A is re-appended after M, giving [M, A]. fixModality then corrects
				// M's place.
				if (index == systemPopupsLayer.getChildCount() - 1) {
					systemPopupsLayer.removeView(popup);
					systemPopupsLayer.removeView(modalityLayer);
					
					if (index > 1) {
						index = systemPopupsLayer.getChildCount() - 1;
						
						if (index >= 0) {
							View view = systemPopupsLayer.getChildAt(index);
							
							systemPopupsLayer.removeView(view);
							systemPopupsLayer.addView(modalityLayer);
							systemPopupsLayer.addView(view);
						}
					}
				} else {
					systemPopupsLayer.removeView(popup);
				}
				
				fixModality();
				systemPopupsLayer.requestLayout();
			}
			
			popupsLayer.addView(popup);
			popupsLayer.requestLayout();
		}
		
		// bringToFront lifts the popup above its siblings in its layer. Popup.powerUp checks
		// isAlive, so showing a live popup again does not re-register it.
		popup.setVisibility(View.VISIBLE);
		popup.bringToFront();
		popup.powerUp();
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.model.listeners.PopupListener#onPopupHide(com.weltero.tpc.tp4.controller.PageController)
	 */
	@Override
	public void onPopupHide(PageController popupController) {
		String name = popupController.model.getName();
		
		if (TextUtils.isEmpty(name)) {
			return;
		}
		
		Popup popup = popups.get(name);
		
       	// Unknown names are ignored. A known popup is shut down, detached from its layer,
       	// forgotten, and the modality layer is re-placed.
       	if (popup != null) {
       		popup.shutDown();        		
       		ViewGroup parent = (ViewGroup) popup.getParent();
       		parent.removeView(popup);
       		popups.remove(name);
       		fixModality();
       	} 
	}

	/**
	 * Adds view of a button on page or in popup.
	 * 
	 * @param buttonModel button model
	 * @param buttonView button view
	 */
	@Override
	protected void addControl(ButtonModel buttonModel, Button buttonView) {
		if (buttonModel.isAbovePopup()) {
			topButtonsLayer.addView(buttonView);
		} else {
			buttonsLayer.addView(buttonView);
		}
	}

	/**
	 * Copies page
	 */
	public Page copy() {
		// The copy is built from the same controller, so its constructor creates fresh layers,
		// buttons and popups. Only the enabled state and layer type are carried over.
		Page page = new Page(getContext(), controller);
		page.setEnabled(this.isEnabled());
		page.setLayerType(this.getLayerType(), null);
		return page;
	}
	
	/**
	 * Fixes modality of page after popup hide/show states
	 */
	private void fixModality() {
		// Scans from the top child down and inserts the modality layer at the index of the first
		// visible modal popup, which puts it just below that popup. With no such popup the layer
		// stays out.
		systemPopupsLayer.removeView(modalityLayer);
		
		int count = systemPopupsLayer.getChildCount();
		
		for (int i = count - 1; i >= 0; --i) {
			View view = systemPopupsLayer.getChildAt(i);
			
			if (view instanceof Popup) {
				Popup popup = (Popup)view;
				
				if (popup.getVisibility() == View.VISIBLE && popup.isModal()) {
					systemPopupsLayer.addView(modalityLayer, i);
					break;
				}
			}
		}
	}
	
	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.view.AbstractPage#powerUp()
	 */
	@Override
	public void powerUp() {
		// The isAlive guard makes a repeated call do nothing.
		if (!isAlive) {
			super.powerUp();
	   		
	   		for (Popup popup : popups.values()) {
	   			popup.powerUp();
	   		}
	   		
	   		tp4Fragment.popupManager.addPopupListener(model, this);
	   		
	   		tp4Fragment.pagingManager.sendPageTrace("PAGE-" + model.getName());
		}
	}
	
	/*
	 * (non-JavaDoc)
	 * 
	 * @see com.weltero.tpc.tp4.view.AbstractPage#shutDown()
	 */
	@Override
	public void shutDown() {
		// Mirrors powerUp and likewise does nothing on a repeated call.
		if (isAlive) { 
			super.shutDown();
			
			for (Popup popup : popups.values()) {
				popup.shutDown ();
			}
			
			tp4Fragment.popupManager.removePopupListener (model, this);
		}
	}
}
