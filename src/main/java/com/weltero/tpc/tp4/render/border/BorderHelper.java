package com.weltero.tpc.tp4.render.border;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.LinkedList;

/**
 * Helper class for adding border
 *
 */
public final class BorderHelper {

    /**
     * Flood fill method, fills every pixel that is not fully opaque
     *
     * @param bitmap    Source bitmap to fill
     * @param startCoord    Start coordinates for flood fill
     * @param replacementColor  Color to fill with
     */
    public static void fill(final Bitmap bitmap, final Point startCoord, final int replacementColor) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final LinkedList<Point> queue = new LinkedList<Point>();
        queue.add(startCoord);
        while (!queue.isEmpty()) {
            // Taking from the same end the points are added to makes this a stack, so the fill
            // runs depth-first. Each filled pixel adds four entries.
            final Point current = queue.removeLast();

            // Neighbours are queued without a bounds check, so out-of-range points are dropped
            // here.
            if (current.x >= width || current.x < 0 || current.y >= height || current.y < 0) {
                continue;
            }

            final int currentColor = bitmap.getPixel(current.x, current.y);
            final int alphaOfCurrentColor = Color.alpha(currentColor);
            // Only pixels reachable from startCoord through non-opaque pixels are filled, and
            // opaque pixels bound the fill. replacementColor must have alpha 0xff. Otherwise
            // filled pixels pass this test again and the loop never ends.
            if (alphaOfCurrentColor != 0xff) {
                // this color to mask color
                bitmap.setPixel(current.x, current.y, replacementColor);
                // add neighbors pixels
                final Point posXY = new Point(current.x + 1, current.y);
                queue.add(posXY);
                final Point negXY = new Point(current.x - 1, current.y);
                queue.add(negXY);
                final Point posYX = new Point(current.x, current.y + 1);
                queue.add(posYX);
                final Point negYX = new Point(current.x, current.y - 1);
                queue.add(negYX);
            }
        }

    }
}
