/*
 * A View bound to one ButtonModel: it sizes and places itself from the model, draws the current
 * state through the shared StateRenderer, and forwards touches to a controller. powerUp subscribes
 * it to model changes and registers the model with the clock and dynamic bitmap managers. shutDown
 * undoes this, and both are guarded by isAlive so repeats are no-ops. Model callbacks redraw or
 * update visibility, enabled state, position and size.
 */
package com.weltero.tpc.tp4.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.AbstractButtonController;
import com.weltero.tpc.tp4.controller.AbstractController;
import com.weltero.tpc.tp4.controller.GeneralButtonController;
import com.weltero.tpc.tp4.controller.MultistateButtonController;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.listeners.ButtonModelListener;
import com.weltero.tpc.tp4.render.StateRenderer;
import com.weltero.tpc.tp4.resource.DynamicBitmapManager;

public class Button extends View implements ButtonModelListener {

    protected final Tp4Fragment tp4Fragment;
    protected final DynamicBitmapManager dynamicBitmapManager;
    protected final StateRenderer stateRenderer;
    protected final AbstractButtonController buttonController;
    protected final ButtonModel model;
    protected final AbstractPage parentPage;
    private boolean isAlive;
    private Paint paint = new Paint();

    public Button(AbstractPage parent, AbstractButtonController buttonController) {
        super(parent.getContext());
        tp4Fragment = parent.controller.tp4Fragment;
        dynamicBitmapManager = tp4Fragment.dynamicBitmapManager;
        stateRenderer = tp4Fragment.stateRenderer;
        this.buttonController = buttonController;
        this.model = buttonController.model;
        this.parentPage = parent;

        setClickable(true);
    }

    @Override
    public void onViewChange() {
        // View changes must arrive on the main thread; any other thread gets an
        // IllegalArgumentException instead of a redraw.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalArgumentException("Wrong thread");
        }
        invalidate();
    }

    @Override
    public void onStateChange(BaseModel model) {
        // Plays the controller's state sound on every state change, then redraws; unlike
        // onViewChange, it does no thread check.
        buttonController.playStateSound();
        invalidate();
    }

    public void init() {
        onVisibilityStateChange();
        // init reads every view property straight from the model, so calling it again resyncs the
        // view.
        setEnabled(!model.isDisabled());
        onPositionChange();
        onSizeChange();
    }

    @Override
    public void onVisibilityStateChange() {
        setVisibility(model.isHidden() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onEnableStateChange() {
        setEnabled(!model.isDisabled());
        // General controllers are turned off when disabled and resynced with their channel when
        // enabled. Other controllers only redraw, which runs the main-thread check.
        if (buttonController instanceof GeneralButtonController) {
            GeneralButtonController controller = (GeneralButtonController) buttonController;
            if (model.isDisabled()) {
                controller.turnOff();
            } else {
                controller.onChannelChange();
            }
        } else {
            onViewChange();
        }
    }

    @Override
    public void onPositionChange() {
        setX(model.getX());
        setY(model.getY());
    }

    @Override
    public void onSizeChange() {
        // requestLayout makes onMeasure read the model's new width and height.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        tp4Fragment.resourceManager.startDrawingTrace();
        stateRenderer.render(canvas, model, model.getCurrentState());

        if (model.hasDateTimeMarker()) {
            paint.setAntiAlias(true);
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.FILL);
            // The marker sits 8 px from the left, vertically centred, with radius 5: a height of
            // 40 puts it at (8, 20).
            canvas.drawCircle(8, model.getHeight() / 2, 5, paint);
        }
        tp4Fragment.resourceManager.stopDrawingTrace();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always takes the model's size.
        setMeasuredDimension(model.getWidth(), model.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AbstractController controller;
        // Draggable buttons inside a Popup send touches to the popup's controller rather than
        // their own.
        if (model.isDraggable() && parentPage instanceof Popup) {
            controller = ((Popup) parentPage).controller;
        } else {
            controller = buttonController;
        }
        // Every touch event, not just a tap, restarts the inactivity timer.
        tp4Fragment.restartInactivityTimer();
        return AbstractController.processMotionEvent(controller, event, true);

    }

    public final void powerUp() {
        if (!isAlive) {
            // init runs before the listener is added, so the view reflects the current model
            // before it starts receiving changes.
            init();

            model.addButtonListener(this);
            tp4Fragment.clockManager.attach(model);
            dynamicBitmapManager.register(model);
            isAlive = true;
            requestLayout();
            if (buttonController instanceof GeneralButtonController) {
                ((GeneralButtonController) buttonController).powerUpForChannel();
            }
        }
    }

    public final void shutDown() {
        if (isAlive) {
            // onRelease runs while the model listener is still attached, so any state change it
            // causes still reaches this view.
            buttonController.onRelease();
            model.removeButtonListener(this);
            tp4Fragment.clockManager.detach(model);
            dynamicBitmapManager.unregister(model);
            isAlive = false;
            requestLayout();
            if (buttonController instanceof MultistateButtonController) {
                ((MultistateButtonController) buttonController).shutDown();
            }
            invalidate();
        }
    }
}
