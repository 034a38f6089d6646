/*
 * Maps each Cursor kind to one of five renderer instances, created once and reused. Several kinds
 * share an instance: for example ARROW and HAND both use the arrow renderer, and CIRCLE, SPIRAL,
 * TARGET and VIEW_FINDER all use the circle renderer. getRendererFor sets the bitmap names on the
 * shared instance before returning it. A renderer obtained earlier therefore draws the most
 * recently requested kind's bitmap: asking for CIRCLE and then SPIRAL returns one object, which
 * now uses "spiral_alpha". All renderers also draw with the one static Paint declared in
 * CursorRenderer.
 */
package com.weltero.tpc.tp4.render.cursor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.resource.ResourceManager;

public final class CursorRendererFactory {

    private CircleCursorRenderer circleCursorRenderer;
    private ArrowCursorRenderer arrowCursorRenderer;
    private BallCursorRenderer ballCursorRenderer;
    private MetalCursorRenderer metalCursorRenderer;
    private CrosshairCursorRenderer crosshairCursorRenderer;

    /**
     * All five renderers look up bitmaps through the same resource manager.
     */
    public CursorRendererFactory(ResourceManager resourceManager) {
        this.circleCursorRenderer = new CircleCursorRenderer(resourceManager);
        this.arrowCursorRenderer = new ArrowCursorRenderer(resourceManager);
        this.ballCursorRenderer = new BallCursorRenderer(resourceManager);
        this.metalCursorRenderer = new MetalCursorRenderer(resourceManager);
        this.crosshairCursorRenderer = new CrosshairCursorRenderer(resourceManager);
    }

    /**
     * Returns null for a null cursor. Otherwise it reconfigures and returns the shared renderer
     * for that kind.
     */
    public CursorRenderer getRendererFor(Cursor cursor) {
        CursorRenderer renderer = null;
        if (cursor != null) {
            switch (cursor) {
                case ARROW: {
                    // Arrow and hand differ only in their bitmap names.
                    this.arrowCursorRenderer.setResources("arrow", "arrow_alpha");
                    renderer = this.arrowCursorRenderer;
                    break;
                }
                case HAND: {
                    this.arrowCursorRenderer.setResources("hand", "hand_alpha");
                    renderer = this.arrowCursorRenderer;
                    break;
                }
                case BALL: {
                    this.ballCursorRenderer.setResources("ball", "ball_alpha");
                    renderer = this.ballCursorRenderer;
                    break;
                }
                case CIRCLE: {
                    // The circle-like kinds change only the single bitmap name.
                    this.circleCursorRenderer.setResource("circle_alpha");
                    renderer = this.circleCursorRenderer;
                    break;
                }
                case CROSSHAIRS: {
                    // Crosshairs and gunsight share the crosshair renderer.
                    this.crosshairCursorRenderer.setResource("crosshairs_alpha");
                    renderer = this.crosshairCursorRenderer;
                    break;
                }
                case GUNSIGHT: {
                    this.crosshairCursorRenderer.setResource("gunsight_alpha");
                    renderer = this.crosshairCursorRenderer;
                    break;
                }
                case METAL: {
                    // Metal is the only kind that uses the metal renderer.
                    this.metalCursorRenderer.setResource("metal_alpha");
                    renderer = this.metalCursorRenderer;
                    break;
                }
                case SPIRAL: {
                    this.circleCursorRenderer.setResource("spiral_alpha");
                    renderer = this.circleCursorRenderer;
                    break;
                }
                case TARGET: {
                    this.circleCursorRenderer.setResource("target_alpha");
                    renderer = this.circleCursorRenderer;
                    break;
                }
                case VIEW_FINDER:
                    this.circleCursorRenderer.setResource("viewfinder_alpha");
                    renderer = this.circleCursorRenderer;
                    break;
            }
        }
        return renderer;
    }

    /**
     * Contract for drawing a cursor inside a button. value1 and value2 are positions on the
     * horizontal and vertical axes, scaled by each implementation.
     */
    public interface CursorRenderer {

        /**
         * Interface fields are implicitly static, so this one Paint is shared by every renderer,
         * and each render call sets its color filter first.
         */
        public static final Paint paint = new Paint();

        public void render(Canvas canvas, ButtonModel buttonModel, float value1, float value2);

        /**
         * Width and height report the size of the currently configured cursor bitmap.
         */
        public int getCursorWidth();

        public int getCursorHeight();
    }

}
