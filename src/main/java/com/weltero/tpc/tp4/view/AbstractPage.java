/*
 * Base for a page view: it holds a PageView plus one Button per child ButtonModel, clips all child
 * drawing to clipRect, and switches its controls on and off as a group. initComponents builds each
 * Button by the model's button type, hands it to the subclass through addControl, records it and
 * initialises it. powerUp and shutDown are guarded by isAlive, so repeated calls do nothing. They
 * reach only the buttons that initComponents has already added.
 */
package com.weltero.tpc.tp4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.AbstractButtonController;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.controller.TextInputController;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.utils.Logger;

import java.util.HashSet;

public abstract class AbstractPage extends ViewLayer {

    protected final PageView pageView;
    protected final PageController controller;
    protected final Tp4Fragment tp4Fragment;

    protected final HashSet<Button> controls = new HashSet<>();

    protected final Rect clipRect = new Rect();

    protected boolean isAlive;

    protected AbstractPage(Context context, PageController controller) {
        super(context, controller.model);

        this.pageView = new PageView(context, controller);
        this.controller = controller;
        this.tp4Fragment = controller.tp4Fragment;
        // Starts fully visible; the show methods later narrow this rectangle.
        this.clipRect.set(0, 0, model.getWidth(), model.getHeight());
        removeAllViews();
        addView(pageView);
    }

    public PageModel getModel() {
        return model;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping before super.dispatchDraw limits every child, pageView and buttons alike, to
        // the chosen region.
        canvas.clipRect(clipRect);
        super.dispatchDraw(canvas);
    }

    public int getModelHeight() {
        return model.getHeight();
    }

    public int getModelWidth() {
        return model.getWidth();
    }

    protected final void initComponents() {
        for (ButtonModel buttonModel : model.getChildren()) {
            AbstractButtonController buttonController = tp4Fragment.getButtonController(buttonModel);
            Button button;
            switch (buttonModel.getButtonType()) {
                case GENERAL:
                case MULTISTATE_GENERAL:
                    button = new Button(this, buttonController);
                    break;
                case BARGRAPH:
                    button = new Bargraph(this, buttonController);
                    break;
                case MULTISTATE_BARGRAPH:
                    button = new MultistateBargraph(this, buttonController);
                    break;
                case JOYSTICK:
                    button = new Joystick(this, buttonController);
                    break;
                case TEXT_INPUT:
                    // TEXT_INPUT requires the fragment to return a TextInputController for this
                    // model; otherwise the cast throws ClassCastException.
                    button = new TextInput(this, (TextInputController) buttonController);
                    break;
                default:
                    // Unsupported types still get a plain Button so the page builds, with an error
                    // logged.
                    button = new Button(this, buttonController);
                    Logger.e("Element " + model + " is not supported yet.");
            }
            // The subclass places the control first; init then applies visibility, enabled state,
            // position and size from the model.
            addControl(buttonModel, button);
            controls.add(button);
            button.init();
        }
    }

    protected abstract void addControl(ButtonModel buttonModel, Button control);

    public void powerUp() {
        if (!isAlive) {
            isAlive = true;

            // controls is a HashSet, so buttons power up in no fixed order, all before pageView.
            for (Button control : controls) {
                control.powerUp();
            }
            pageView.powerUp();
        }
    }

    public void showAll() {
        clipRect.set(0, 0, model.getWidth(), model.getHeight());
        invalidate();
    }

    public void showBottomHalf() {
        // Integer division: a height of 481 gives a top edge of 240, so the bottom half gets the
        // extra row.
        clipRect.set(0, model.getHeight() / 2, model.getWidth(), model.getHeight());
        invalidate();
    }

    public void showLeftHalf() {
        clipRect.set(0, 0, model.getWidth() / 2, model.getHeight());
        invalidate();
    }

    public void showRightHalf() {
        clipRect.set(model.getWidth() / 2, 0, model.getWidth(), model.getHeight());
        invalidate();
    }

    public void showTopHalf() {
        clipRect.set(0, 0, model.getWidth(), model.getHeight() / 2);
        invalidate();
    }

    public void shutDown() {
        if (isAlive) {
            for (Button control : controls) {
                control.shutDown();
            }
            // Shutdown mirrors powerUp: buttons first, then pageView, and the flag is cleared
            // last.
            pageView.shutDown();
            isAlive = false;
        }
    }
}
