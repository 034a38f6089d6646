/*
 * Controller for a page model. Every point is touchable and moves are ignored. The three-argument
 * release delegates to the two-argument one. toString returns the page name. Both password checks
 * are delegated to the fragment's popupManager, passing this controller.
 */
package com.weltero.tpc.tp4.controller;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;

/**
 * Controller for PageModels.
 */
public class PageController extends AbstractController {
	/* ============================================================
	 * Public Fields
	 * ============================================================
	 */
	public final PageModel model;

	/* ============================================================
	 * Constructor
	 * ============================================================
	 */

	/**
	 * Construct a PageController object.
	 *
	 * @param pageModel the PageModel.
	 * @param controller 	the Tp4Fragment.
	 */
	public PageController(PageModel pageModel, Tp4Fragment controller) {
		// Kept as a PageModel-typed field alongside whatever the super constructor stores.
		super(pageModel, controller);
		model = pageModel;
	}

	/* ============================================================
	 * Implemented Methods (TouchableController)
	 * ============================================================
	 */
	@Override
	public boolean isTouchable(float x,
	                           float y) {
		// The whole page accepts touches, regardless of coordinates.
		return true;
	}

	/* ============================================================
	 * Overridden Methods (Controller)
	 * ============================================================
	 */
	@Override
	public void onRelease(float x,
	                      float y,
	                      boolean handleMove) {
		// The handleMove flag is ignored.
		onRelease(x, y);
	}

	/* ============================================================
	 * Public Methods
	 * ============================================================
	 */
	@Override
	public void onMove(
		float x, float y
	) {

	}

	@Override
	public String toString() {
		return this.model.getName();
	}

	/**
	 * Delegates to the popup manager with this page as the subject.
	 */
	public boolean checkPasswordProtection(String password) {
		return tp4Fragment.popupManager.checkPasswordProtection(password, this);
	}

	public boolean isPasswordProtection() {
		return tp4Fragment.popupManager.isPasswordProtection(this);
	}
}
