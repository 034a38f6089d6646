package com.weltero.tpc.tp4.view;

import android.graphics.Canvas;

import com.weltero.tpc.tp4.controller.TextInputController;

/**
 * Represents text input from panel (command line) in touch panel. 
 */
public final class TextInput extends Button {
	/**
	 * Creates text input control
	 * 
	 * @param parentPage page, which contains text input
	 * @param buttonController text input controller
	 */
	public TextInput(AbstractPage parentPage, TextInputController buttonController) {
		super(parentPage, buttonController);
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		tp4Fragment.resourceManager.startDrawingTrace();
		// A focused input shows its last state and an unfocused one its first; the model's current
		// state is not used.
		int index = model.isFocused() ? model.getLastStateIndex() : model.getFirstStateIndex();
		stateRenderer.render(canvas, model, model.getState(index));
		tp4Fragment.resourceManager.stopDrawingTrace();
	}
}
