/*
 * Draws a joystick control in three layers inside the resource manager's drawing trace: the
 * graphic of the current state, then a blue marker dot when the model has a date/time marker, then
 * a cursor when the model has one. The cursor is drawn from the controller's level and aux level
 * values.
 */
package com.weltero.tpc.tp4.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.weltero.tpc.tp4.controller.AbstractButtonController;
import com.weltero.tpc.tp4.render.cursor.Cursor;
import com.weltero.tpc.tp4.render.cursor.CursorRendererFactory;

/**
 * Represents a joystick button
 */
public final class Joystick extends Button {
	/**
	 * Taken from the parent page's fragment at construction. It maps each cursor to the renderer
	 * that draws it.
	 */
	private CursorRendererFactory cursorRendererFactory;

	/**
	 * Creates joystick button
	 * 
	 * @param parentPage parent page
	 * @param buttonController button controller
	 */
	public Joystick(AbstractPage parentPage, AbstractButtonController buttonController) {
		super(parentPage, buttonController);
		this.cursorRendererFactory = parentPage.tp4Fragment.cursorRendererFactory;
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		tp4Fragment.resourceManager.startDrawingTrace();

		stateRenderer.render(canvas, model, model.getCurrentState());

		if (model.hasDateTimeMarker()) {
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.FILL);
			// A filled circle of radius 5 centred 8 pixels from the left edge at half the model
			// height, for example y = 30 for a height of 60.
			canvas.drawCircle(8, model.getHeight()/2, 5f, paint);
		}

		Cursor cursor = model.getCursor();

		// With no cursor only the state and marker are drawn. Otherwise both level values are
		// passed to the cursor's renderer.
		if (cursor != null) {
			float level = buttonController.getLevelValue();
			float auxLevel = buttonController.getAuxLevelValue();

			cursorRendererFactory.getRendererFor(cursor).render(canvas, model, level, auxLevel);
		}

		tp4Fragment.resourceManager.stopDrawingTrace();
	}
}
