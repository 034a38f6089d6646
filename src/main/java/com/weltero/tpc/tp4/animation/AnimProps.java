package com.weltero.tpc.tp4.animation;

import android.graphics.PointF;
import android.graphics.Rect;

import com.weltero.tpc.tp4.model.listeners.PopupAnimationListener;

import java.util.HashSet;

/**
 * Animated state of one popup: position, alpha, clip rectangle and drag position. Position and
 * alpha changes raise onAnimationChange. Clip changes raise onClipRectChanged.
 */
public class AnimProps {

    private float x;
    private float y;

    /**
     * A set, so adding the same listener twice registers it once. Notification order is
     * unspecified.
     */
    private final HashSet<PopupAnimationListener> listeners = new HashSet<>();

    /**
     * Rectangle superimposed over the popup to show only the visible portion when partially traversing the screen
     */
    private final Rect clipRect = new Rect();

    private float alpha = 1.0f;

    /**
     * The final popup position when released from dragging.
     */
    public final PointF dragPosition = new PointF();

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Unlike setX and setY, this notifies even when the value is unchanged.
        this.alpha = alpha;
        fireAnimationChangedEvent();
    }

    /**
     * Add the listener.
     */
    public void addPopupAnimationListener(PopupAnimationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Remove the listener if exists.
     */
    public void removePopupAnimationListener(PopupAnimationListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        // Notifies only on a real change. A NaN never compares equal, so it always notifies.
        if (this.x != x) {
            this.x = x;
            fireAnimationChangedEvent();
        }
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        if (this.y != y) {
            this.y = y;
            fireAnimationChangedEvent();
        }
    }

    /**
     * Copy {@link #clipRect} to the rect.
     *
     * @param clipRect the rect to copy to
     */
    public void getClipRect(Rect clipRect) {
        // Copies into the caller's rect, so the caller cannot alter the internal one.
        clipRect.set(this.clipRect);
    }

    private void fireAnimationChangedEvent() {
        for (PopupAnimationListener l : listeners) {
            l.onAnimationChange(this);
        }
    }

    public void setClipBottom(int clipBottom) {
        // Each single-side setter raises its own clip event. No ordering of left against right or
        // top against bottom is enforced.
        clipRect.bottom = clipBottom;
        fireClipRectChangedEvent();
    }

    public void setClipLeft(int clipLeft) {
        clipRect.left = clipLeft;
        fireClipRectChangedEvent();
    }

    public void setClipRect(int left, int top, int right, int bottom) {
        // Sets all four sides with one clip event instead of four.
        clipRect.set(left, top, right, bottom);
        fireClipRectChangedEvent();
    }

    private void fireClipRectChangedEvent() {
        for (PopupAnimationListener l : listeners) {
            l.onClipRectChanged(this);
        }
    }

    public void setClipRight(int clipRight) {
        clipRect.right = clipRight;
        fireClipRectChangedEvent();
    }

    public void setClipTop(int clipTop) {
        clipRect.top = clipTop;
        fireClipRectChangedEvent();
    }

    /**
     * Call when drag triggers a move event to move the popup.
     *
     * @param dX the x distance the touch move event occurred
     * @param dY the y distance the touch move event occurred
     */
    public void move(float dX, float dY) {
        // no point in the calculations if they are dragging 0px away on either side
        if (Math.abs(dX) > 0F || Math.abs(dY) > 0F) {
            // Offsets accumulate on dragPosition. From (100, 50), move(5, -3) gives x = 105 and y
            // = 47.
            dragPosition.x += dX;
            dragPosition.y += dY;

            // The fields are assigned directly rather than through setX/setY, so a diagonal move
            // raises one event, not two.
            x = dragPosition.x;
            y = dragPosition.y;

            fireAnimationChangedEvent();
        }
    }

    /**
     * Test if a point is inside the clip rectangle
     *
     * @param x x point to test
     * @param y y point to test
     * @return {@code true} if the x, y is inside the clip rectangular
     */
    public boolean isInClipRect(float x, float y) {
        // Rounds to the nearest pixel. Left and top are inclusive, right and bottom exclusive, and
        // an empty rect contains nothing.
        return clipRect.contains(Math.round(x), Math.round(y));
    }

    /**
     * Initialize or reset the {@link #dragPosition} for
     * {@link #move(float, float)}.
     *
     * @param dragPosX The drag position x
     * @param dragPosY The drag position y
     */
    public void resetDragPosition(float dragPosX, float dragPosY) {
        // Changes neither x nor y and notifies no listener; the next move() starts from here.
        dragPosition.set(dragPosX, dragPosY);
    }

}
