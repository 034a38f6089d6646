/*
 * Tints a bar with the button's slider colour and shapes it with one bitmap stretched across the
 * full requested length. setResources stores three names; assembleSlider reads hFirst for
 * horizontal bargraphs and vFirst otherwise, and getWidth and getHeight read the same two. Because
 * the bitmap is drawn only with DST_IN, its alpha decides the shape and its colours never reach
 * the output.
 */
package com.weltero.tpc.tp4.render.slider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.resource.ResourceManager;

public final class RectangleSliderBuilder implements SliderAssemblerFactory.SliderShaderBuilder {

   private final ResourceManager resourceManager;
   private String hFirst;
   private String hSecond;
   private String vFirst;

   public RectangleSliderBuilder(final ResourceManager resourceManager) {
      super();
      this.resourceManager = resourceManager;
   }

   @Override
   public Bitmap assembleSlider(final ButtonModel button, final int width,
         final int height) {
      Bitmap first = null;
      Bitmap B = null;
      final Canvas canvas = new Canvas();

      final Matrix matrix = new Matrix();
      final Paint dstInPaint = new Paint();
      dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
      final boolean horizontal = button.isDirHorBargraph();
      if (horizontal) {
         first = this.resourceManager.getBitmapFromResource(this.hFirst)
               .getBitmap();
         B = Bitmap
               .createBitmap(first.getWidth(), height, Bitmap.Config.ARGB_8888);
         if (B == null) {
            return null;
         }
         // Example: height 90 and a 30-pixel bitmap give stretch 3, so the scaled copy is 90 tall
         // and covers the whole output.
         final float stretch = (float) height / first.getHeight();
         matrix.postScale(1, stretch);
         first = Bitmap.createBitmap(first, 0, 0, first.getWidth(),
               first.getHeight(), matrix, true);
         if (first == null) {
            return null;
         }
      } else {
         first = this.resourceManager.getBitmapFromResource(this.vFirst)
               .getBitmap();
         // Vertical case: the output takes the bitmap's height and the stretch works along x, e.g.
         // width 60 over a 20-pixel bitmap gives 3.
         B = Bitmap.createBitmap(width, first.getHeight(),
               Bitmap.Config.ARGB_8888);
         if (B == null) {
            return null;
         }
         final float stretch = (float) width / first.getWidth();
         matrix.postScale(stretch, 1);
         first = Bitmap.createBitmap(first, 0, 0, first.getWidth(),
               first.getHeight(), matrix, true);
         if (first == null) {
            return null;
         }
      }

      matrix.reset();
      matrix.setScale(1, 1);

      canvas.setBitmap(B);
      // Fill first, then the stretched bitmap trims it; both orientations draw the same way at the
      // origin because the stretch already matches the output size.
      canvas.drawColor(button.getSliderColor());
      if (horizontal) {
         canvas.drawBitmap(first, 0, 0, dstInPaint);
      } else {
         canvas.drawBitmap(first, 0, 0, dstInPaint);
      }

      return B;
   }

   @Override
   public int getWidth() {
      return this.resourceManager.getBitmapFromResource(this.hFirst)
            .getBitmap().getWidth();
   }

   @Override
   public int getHeight() {
      return this.resourceManager.getBitmapFromResource(this.vFirst)
            .getBitmap().getHeight();
   }

   public void setResources(final String hFirst, final String hSecond,
         final String vFirst) {
      this.hFirst = hFirst;
      this.hSecond = hSecond;
      this.vFirst = vFirst;
   }
}
