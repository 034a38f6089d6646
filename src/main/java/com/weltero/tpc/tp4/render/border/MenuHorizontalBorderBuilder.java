/*
 * Builds a border made of a top and a bottom strip only, plus a mask of the area between them.
 * assembleBorder loads both strip images by the ids stored through setResources, stretches each
 * one across the full width of a new ARGB_8888 bitmap, and returns that bitmap as a one-element
 * list. assembleBorderMask copies such a bitmap, floods the transparent rows between the strips
 * with an opaque colour starting from the centre, and then clears everything else. setResources
 * must run first, because the ids are null until then.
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

public final class MenuHorizontalBorderBuilder implements BorderAssemblerFactory.BorderBuilder {

    private final ResourceManager resourceManager;

    private String topLineId;
    private String bottomLineId;

    public MenuHorizontalBorderBuilder(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Both sizes must be positive or createBitmap throws. The strip images are fetched again on
     * every call, and the elapsed milliseconds are logged.
     */
    @Override
    public List<Bitmap> assembleBorder(int width, int height) {
        long start = System.currentTimeMillis();
        final Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Bitmap topLine = resourceManager.getBitmapFromResource(topLineId).getBitmap();
        final Bitmap bottomLine = resourceManager.getBitmapFromResource(bottomLineId).getBitmap();

        assembleBorder(outBitmap, topLine, bottomLine);

        Logger.i("Border %dx%d assemble time: %dms", width, height, System.currentTimeMillis() - start);
        return Arrays.asList(outBitmap);
    }

    private void assembleBorder(Bitmap outBitmap, Bitmap topLine, Bitmap bottomLine) {
        final int width = outBitmap.getWidth();
        final int height = outBitmap.getHeight();
        Canvas canvas = new Canvas(outBitmap);

        final int wtLine = topLine.getHeight();
        final int wbLine = bottomLine.getHeight();

        //верхняя сторона
        if (width > 0) {
            Rect dst = new Rect(0, 0, width, wtLine);
            canvas.drawBitmap(topLine, null, dst, null);
        }

        //нижняя сторона
        if (width > 0) {
            // The strip is placed so that its last row lands on the bitmap's last row; for
            // example, height 20 with a 3-pixel strip fills rows 17 to 19.
            Rect dst = new Rect(0, height - wbLine, width, height);
            canvas.drawBitmap(bottomLine, null, dst, null);
        }
    }

    /**
     * Returns null for null input. The copy is made mutable because setPixel in fillInnerArea
     * throws on an immutable bitmap, and the caller's border stays untouched.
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
     * Scan-line fill from the centre column. It walks down from the middle row, filling each row
     * left and right until it meets an opaque pixel. When the centre column turns opaque, it goes
     * up from the row above the middle, and the next opaque centre pixel ends the scan. Example:
     * with height 20 and opaque 3-pixel strips, rows 10 to 16 fill going down, row 17 turns the
     * scan, rows 9 to 3 fill, and row 2 stops it.
     */
    private void fillInnerArea(Bitmap bmp, int fillColor) {
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();

        int x = width / 2;//посередине ширины бордюра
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

            for (int l = x; l >= 0; l--) {//заполнение влево
                if (Color.alpha(bmp.getPixel(l, y)) != 255) {//если прозрачность не 255
                    bmp.setPixel(l, y, fillColor);
                } else {
                    break;
                }
            }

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
                // Every pixel that does not exactly equal fillColor becomes transparent, including
                // the strips, so only the filled interior remains opaque.
                if (color != fillColor) {
                    bmp.setPixel(i, q, Color.TRANSPARENT);
                }
            }
        }
    }

    public void setResources(String topLine, String bottomLine) {
        this.topLineId = topLine;
        this.bottomLineId = bottomLine;
    }
}
