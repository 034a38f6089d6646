/*
 * Builds a border whose left side is open: two right-hand corner images, a top strip, a bottom
 * strip and a right strip. All are loaded by ids stored through setResources and drawn into one
 * new ARGB_8888 bitmap, which is returned as a one-element list. assembleBorderMask copies that
 * bitmap and floods its transparent interior rightward from column 0, working row by row outward
 * from the middle. It then clears every pixel that is not the fill colour, leaving an opaque mask
 * of the inside. setResources must be called first, because the ids are null until then.
 */
package com.weltero.tpc.tp4.render.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.utils.Logger;

import java.util.Arrays;
import java.util.List;

public final class MenuLeftRoundedBorderBuilder implements BorderAssemblerFactory.BorderBuilder {

    private final ResourceManager resourceManager;

    private String topRightId;
    private String bottomRightId;
    private String topLineId;
    private String rightLineId;
    private String bottomLineId;

    public MenuLeftRoundedBorderBuilder(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Width and height must be positive or createBitmap throws. All five images are fetched on
     * every call, and the elapsed milliseconds are logged.
     */
    @Override
    public List<Bitmap> assembleBorder(int width, int height) {
        long start = System.currentTimeMillis();
        final Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Bitmap topRightCorner = resourceManager.getBitmapFromResource(topRightId).getBitmap();
        final Bitmap bottomRightCorner = resourceManager.getBitmapFromResource(bottomRightId).getBitmap();
        final Bitmap topLine = resourceManager.getBitmapFromResource(topLineId).getBitmap();
        final Bitmap rightLine = resourceManager.getBitmapFromResource(rightLineId).getBitmap();
        final Bitmap bottomLine = resourceManager.getBitmapFromResource(bottomLineId).getBitmap();

        assembleBorder(outBitmap, topRightCorner, bottomRightCorner, topLine, rightLine, bottomLine);

        Logger.i("Border %dx%d assemble time: %dms", width, height, System.currentTimeMillis() - start);
        return Arrays.asList(outBitmap);
    }

    @Override
    public Bitmap assembleBorderMask(Bitmap borderBitmap) {
        long start = System.currentTimeMillis();

        Bitmap maskBitmap = null;
        if (borderBitmap != null) {
            //создание вспомогательного битмапа
            maskBitmap = borderBitmap.copy(Bitmap.Config.ARGB_8888, true);

            fillInnerArea(maskBitmap, 0xFF00FFFF);

            Logger.i("Border mask %dx%d assemble time: %dms", maskBitmap.getWidth(), maskBitmap.getHeight(),
                    System.currentTimeMillis() - start);
        }

        return maskBitmap;
    }

    private void assembleBorder(Bitmap outBitmap, Bitmap topRightCorner, Bitmap bottomRightCorner, Bitmap topLine,
                                Bitmap rightLine, Bitmap bottomLine) {
        final int width = outBitmap.getWidth();
        final int height = outBitmap.getHeight();
        Canvas canvas = new Canvas(outBitmap);

        final int wtrc = topRightCorner.getWidth();
        final int htrc = topRightCorner.getHeight();
        final int wbrc = bottomRightCorner.getWidth();
        final int hbrc = bottomRightCorner.getHeight();
        final int wtLine = topLine.getHeight();
        final int wbLine = bottomLine.getHeight();
        final int wrLine = rightLine.getWidth();

        // Corners are drawn at their natural size and pinned to the right edge; for example, width
        // 200 with a 10-pixel-wide corner puts it at x 190.
        canvas.drawBitmap(topRightCorner, width - wtrc, 0, null);//верхняя правая точка
        canvas.drawBitmap(bottomRightCorner, width - wbrc, height - hbrc, null);//нижняя правая точка

        //верхняя сторона
        if (width - wtrc > 0) {
            // Each horizontal strip is stretched only over the span the corner leaves free. It is
            // skipped when the corner is as wide as the bitmap or wider, which would give an empty
            // or inverted Rect.
            Rect dst = new Rect(0, 0, width - wtrc, wtLine);
            canvas.drawBitmap(topLine, null, dst, null);
        }

        //нижняя сторона
        if (width - wbrc > 0) {
            Rect dst = new Rect(0, height - wbLine, width - wbrc, height);
            canvas.drawBitmap(bottomLine, null, dst, null);
        }

        //правая сторона
        if (height - htrc - hbrc > 0) {
            // The right strip fills the height between the two corners, from the top corner's
            // height down to height minus the bottom corner's height, and keeps its own image
            // width.
            Rect dst = new Rect(width - wrLine, htrc, width, height - hbrc);
            canvas.drawBitmap(rightLine, null, dst, null);
        }
    }

    /**
     * Same scan as in the other builders, but anchored at column 0 because the left side has no
     * strip. A row counts as a border row when column 0 is opaque there, as it is on rows that an
     * opaque top or bottom strip covers.
     */
    private void fillInnerArea(Bitmap bmp, int fillColor) {
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();

        int x = 0;//первый пиксель по ширине бордюра
        int y = height / 2;//посередине высоты бордюра
        int yStep = 1;
        while (y >= 0 && y < height) {
            if (Color.alpha(bmp.getPixel(x, y)) == 255) {//если прозрачность пикселя 255
                if (yStep == -1) {
                    break;
                }
                else {
                    yStep = -1;
                    y = height / 2 - 1;
                }
            }

            // With x at 0, this loop tests column 0 only.
            for (int l = x; l >= 0; l--) {//заполнение влево
                if (Color.alpha(bmp.getPixel(l, y)) != 255) {//если прозрачность не 255
                    bmp.setPixel(l, y, fillColor);
                } else {
                    break;
                }
            }

            // Fills rightward until the first opaque pixel, such as the right strip or a corner.
            // For example, width 200 with a 6-pixel right strip stops at x 194 in the rows between
            // the corners.
            for (int r = x + 1; r < width; r++) {//заполнение вправо
                if (Color.alpha(bmp.getPixel(r, y)) != 255) {//если прозрачность не 255
                    bmp.setPixel(r, y, fillColor);
                } else {
                    break;
                }
            }

            y += yStep;
        }

        //очистка всех пикселей, кроме залитых
        for (int i = 0; i < width; i++) {
            for (int q = 0; q < height; q++) {
                final int color = bmp.getPixel(i, q);
                // Only pixels equal to fillColor survive; the strips and corners become
                // transparent.
                if (color != fillColor) {
                    bmp.setPixel(i, q, Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * The argument order differs from the field order: top strip, top corner, right strip, bottom
     * strip, bottom corner.
     */
    public void setResources(String topLine, String topRight, String rightLine, String bottomLine, String bottomRight) {
        this.topRightId = topRight;
        this.bottomRightId = bottomRight;
        this.topLineId = topLine;
        this.rightLineId = rightLine;
        this.bottomLineId = bottomLine;
    }
}
