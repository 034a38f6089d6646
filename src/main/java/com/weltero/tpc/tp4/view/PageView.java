package com.weltero.tpc.tp4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.weltero.tpc.tp4.controller.AbstractController;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.listeners.ModelListener;
import com.weltero.tpc.tp4.render.StateRenderer;
import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.utils.Logger;

/**
 * Page view implementation. The view class represents main view of the page.
 */
public final class PageView extends View implements ModelListener {
	private final PageController controller;
	private final PageModel model;
	private final ResourceManager resourceManager;
	private final StateRenderer stateRenderer;

	/**
	 * Creates a view
	 * 
	 * @param context
	 *            Android context
	 * @param controller
	 *            page controller
	 */
	public PageView(Context context, PageController controller) {
		super(context);
		this.controller = controller;
		model = controller.model;
		resourceManager = controller.tp4Fragment.resourceManager;
		stateRenderer = controller.tp4Fragment.stateRenderer;
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see
	 * com.weltero.tpc.tp4.model.listeners.ModelListener#onStateChange(
	 * com.weltero.tpc.tp4.model.controls.BaseModel)
	 */
	@Override
	public void onStateChange(BaseModel model) {
		// A state change only needs a redraw.
		invalidate();
	}

	/*
	 * (non - JavaDoc)
	 * 
	 * @see
	 * com.weltero.tpc.tp4.model.listeners.ModelListener#onViewChange()
	 */
	@Override
	public void onViewChange() {
		// Only the main thread may call this; any other thread gets an IllegalArgumentException,
		// while the other callbacks don't check.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			throw new IllegalArgumentException("Wrong thread");
		}

		invalidate();
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see
	 * com.weltero.tpc.tp4.model.listeners.ModelListener#onPositionChange
	 * ()
	 */
	@Override
	public void onPositionChange() {
		// Position and size changes need a new layout pass, not just a redraw.
		requestLayout();
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see
	 * com.weltero.tpc.tp4.model.listeners.ModelListener#onSizeChange()
	 */
	@Override
	public void onSizeChange() {
		requestLayout();
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		resourceManager.startDrawingTrace();

		stateRenderer.render(canvas, model, model.getCurrentState());

		resourceManager.stopDrawingTrace();
	}

	/*
	 * Handles touch events.
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go through the shared controller routine, with dragging allowed only if the
		// model says so.
		return AbstractController.processMotionEvent(controller, event, model.isDraggable());
	}

	/**
	 * Prepares page to show
	 */
	public void powerUp() {
		// Must be paired with shutDown, which removes this listener and unregisters the model's
		// dynamic bitmaps.
		model.addListener(this);
		controller.tp4Fragment.dynamicBitmapManager.register(model);
		StateModel stateModel = model.getCurrentState();

		// With no current state, nothing is played.
		if (stateModel != null) {
			String sound = stateModel.getSound();

			// And if there's a sound and it's not a popup, beep it
			if (sound != null && !model.isPopup()) {
				Logger.v("Playing sound on page - " + model.getName());
				controller.tp4Fragment.mPlayer.beepUser(sound, true);
			}
		}
	}

	/**
	 * Finishes operation of page view
	 */
	public void shutDown() {
		model.removeListener(this);
		controller.tp4Fragment.dynamicBitmapManager.unregister(model);
		// The controller is released last, after the listener and bitmaps are gone.
		controller.onRelease();
	}
}
