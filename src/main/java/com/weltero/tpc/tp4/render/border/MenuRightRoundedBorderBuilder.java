/*
 * Builds a border whose right side is open: two left-hand corner images, a top strip, a bottom
 * strip and a left strip. All are loaded by ids stored through setResources and drawn into one new
 * ARGB_8888 bitmap, which is returned as a one-element list. assembleBorderMask copies that bitmap
 * and floods its transparent interior leftward from the last column, working row by row outward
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

public final class MenuRightRoundedBorderBuilder implements BorderAssemblerFactory.BorderBuilder {

    private final ResourceManager resourceManager;

    private String topLeftId;
    private String bottomLeftId;
    private String topLineId;
    private String bottomLineId;
    private String leftLineId;

    public MenuRightRoundedBorderBuilder(ResourceManager resourceManager) {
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

        final Bitmap topLeftCorner = resourceManager.getBitmapFromResource(topLeftId).getBitmap();
        final Bitmap bottomLeftCorner = resourceManager.getBitmapFromResource(bottomLeftId).getBitmap();
        final Bitmap topLine = resourceManager.getBitmapFromResource(topLineId).getBitmap();
        final Bitmap bottomLine = resourceManager.getBitmapFromResource(bottomLineId).getBitmap();
        final Bitmap leftLine = resourceManager.getBitmapFromResource(leftLineId).getBitmap();

        assembleBorder(outBitmap, topLeftCorner, bottomLeftCorner, topLine, bottomLine, leftLine);

        Logger.i("Border %dx%d assemble time: %dms", width, height, System.currentTimeMillis() - start);
        return Arrays.asList(outBitmap);
    }

    private void assembleBorder(Bitmap outBitmap, Bitmap topLeftCorner, Bitmap bottomLeftCorner, Bitmap topLine,
                                Bitmap bottomLine, Bitmap leftLine) {
        final int width = outBitmap.getWidth();
        final int height = outBitmap.getHeight();
        Canvas canvas = new Canvas(outBitmap);

        final int wtrc = topLeftCorner.getWidth();
        final int htrc = topLeftCorner.getHeight();
        final int wbrc = bottomLeftCorner.getWidth();
        final int hbrc = bottomLeftCorner.getHeight();
        final int wtLine = topLine.getHeight();
        final int wbLine = bottomLine.getHeight();
        final int wrLine = leftLine.getWidth();

        // The left corners sit at x 0; the bottom one is raised by its own height so that it ends
        // on the last row.
        canvas.drawBitmap(topLeftCorner, 0, 0, null);//верхняя левая точка
        canvas.drawBitmap(bottomLeftCorner, 0, height - hbrc, null);//нижняя левая точка

        //верхняя сторона
        if (width - wtrc > 0) {
            // wtrc + width - wtrc equals width, so the strip runs from the corner's right edge to
            // the bitmap's right edge. For example, width 200 with a 10-pixel corner covers x 10
            // to 200. The strip is skipped when the corner is as wide as the bitmap or wider.
            Rect dst = new Rect(wtrc, 0, wtrc + width - wtrc, wtLine);
            canvas.drawBitmap(topLine, null, dst, null);
        }

        //нижняя сторона
        if (width - wbrc > 0) {
            Rect dst = new Rect(wbrc, height - wbLine, wbrc + width - wbrc, height);
            canvas.drawBitmap(bottomLine, null, dst, null);
        }

        //левая сторона
        if (height - htrc - hbrc > 0) {
            // The bottom coordinate reduces to height - hbrc, so the left strip spans exactly the
            // gap between the corners and keeps its own image width.
            Rect dst = new Rect(0, htrc, wrLine, htrc + height - htrc - hbrc);
            canvas.drawBitmap(leftLine, null, dst, null);
        }
    }

    /**
     * Returns null for null input. fillInnerArea writes only to the mutable copy, so the caller's
     * border bitmap stays unchanged.
     */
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

    /**
     * Anchored at the last column because the right side has no strip. The scan goes down from the
     * middle row until column width - 1 is opaque, then up from the row above the middle until it
     * is opaque again.
     */
    private void fillInnerArea(Bitmap bmp, int fillColor) {
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();

        int x = width - 1;//последний пиксель по ширине бордюра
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

            // Fills leftward from the right edge until the first opaque pixel, such as the left
            // strip; for example, a 6-pixel left strip stops it at x 5 in the rows between the
            // corners.
            for (int l = x; l >= 0; l--) {//заполнение влево
                if (Color.alpha(bmp.getPixel(l, y)) != 255) {//если прозрачность не 255
                    bmp.setPixel(l, y, fillColor);
                } else {
                    break;
                }
            }

            // The loop starts at width, so with x at width - 1 it never runs.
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
     * The argument order differs from the field order: top strip, top corner, left strip, bottom
     * strip, bottom corner.
     */
    public void setResources(String topLine, String topLeft, String leftLine, String bottomLine, String bottomLeft) {
        this.topLeftId = topLeft;
        this.bottomLeftId = bottomLeft;
        this.topLineId = topLine;
        this.bottomLineId = bottomLine;
        this.leftLineId = leftLine;
    }
}
