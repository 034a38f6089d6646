/*
 * Shapes a block of slider colour with two alpha masks: the first keeps its size at the start and
 * the second is stretched over the rest of the length, so together they span the whole slider.
 * setResource supplies the four mask names; the h pair serves horizontal bargraphs and the v pair
 * the others. A missing second mask, a failed allocation or a zero stretch makes assembleSlider
 * return null.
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

public final class PrecisionSliderBuilder implements SliderAssemblerFactory.SliderShaderBuilder {

   private final ResourceManager resourceManager;
   private String hFirstAlpha;
   private String hSecondAlpha;
   private String vFirstAlpha;
   private String vSecondAlpha;

   public PrecisionSliderBuilder(final ResourceManager resourceManager) {
      super();
      this.resourceManager = resourceManager;
   }

   public void setResource(final String hFirstAlpha, final String hSecondAlpha,
         final String vFirstAlpha, final String vSecondAlpha) {
      this.hFirstAlpha = hFirstAlpha;
      this.hSecondAlpha = hSecondAlpha;
      this.vFirstAlpha = vFirstAlpha;
      this.vSecondAlpha = vSecondAlpha;
   }

   @Override
   public int getWidth() {
      return this.resourceManager.getBitmapFromResource(this.hFirstAlpha)
            .getBitmap().getWidth();
   }

   @Override
   public int getHeight() {
      return this.resourceManager.getBitmapFromResource(this.vFirstAlpha)
            .getBitmap().getHeight();
   }

   @Override
   public Bitmap assembleSlider(final ButtonModel button, final int width,
         final int height) {
      Bitmap firstAlpha = null;
      Bitmap secondAlpha = null;
      Bitmap B = null;

      // One matrix serves first as the stretch for the second mask and later, after a reset, as
      // the identity for drawing the first mask.
      final Matrix matrix = new Matrix();
      final Paint dstInPaint = new Paint();
      dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
      final boolean horizontal = button.isDirHorBargraph();
      if (horizontal) {
         firstAlpha = this.resourceManager
               .getBitmapFromResource(this.hFirstAlpha).getBitmap();
         secondAlpha = this.resourceManager
               .getBitmapFromResource(this.hSecondAlpha).getBitmap();
         B = Bitmap
               .createBitmap(firstAlpha.getWidth(), height,
                     Bitmap.Config.ARGB_8888);
         if (secondAlpha != null && B != null) {
            // Example: height 120, a first mask 40 tall and a second mask 20 tall give (120-40)/20
            // = 4, so the second mask becomes 80 tall and ends exactly at y 120.
            final float stretch = (height + (-firstAlpha.getHeight()))
                  / (float) secondAlpha.getHeight();
            matrix.postScale(1, stretch);
            // A first mask as long as the slider leaves a zero scale, which createBitmap rejects.
            if (stretch == 0) {
               return null;
            }
            // The filtered, scaled copy replaces secondAlpha and is what gets drawn.
            secondAlpha = Bitmap.createBitmap(secondAlpha, 0, 0,
                  secondAlpha.getWidth(), secondAlpha.getHeight(), matrix,
                  true);
            if (secondAlpha == null) {
               return null;
            }
         } else {
            return null;
         }
      } else {
         firstAlpha = this.resourceManager
               .getBitmapFromResource(this.vFirstAlpha).getBitmap();
         secondAlpha = this.resourceManager
               .getBitmapFromResource(this.vSecondAlpha).getBitmap();
         B = Bitmap.createBitmap(width, firstAlpha.getHeight(),
               Bitmap.Config.ARGB_8888);
         if (secondAlpha != null && B != null) {
            // Same along x: width 90, a first mask 30 wide and a second mask 15 wide give
            // (90-30)/15 = 4.
            final float stretch = (width + (-firstAlpha.getWidth()))
                  / (float) secondAlpha.getWidth();
            matrix.postScale(stretch, 1);
            // A first mask as long as the slider leaves a zero scale, which createBitmap rejects.
            if (stretch == 0) {
               return null;
            }
            secondAlpha = Bitmap.createBitmap(secondAlpha, 0, 0,
                  secondAlpha.getWidth(), secondAlpha.getHeight(), matrix,
                  true);
            if (secondAlpha == null) {
               return null;
            }
         } else {
            return null;
         }
      }

      // The reset is required because postScale left the stretch in the matrix; without it the
      // first mask would be drawn stretched too.
      matrix.reset();
      matrix.setScale(1, 1);
      final Canvas canvas = new Canvas();
      canvas.setBitmap(B);
      canvas.drawColor(button.getSliderColor());
      canvas.drawBitmap(firstAlpha, matrix, dstInPaint);

      if (horizontal) {
         // The stretched mask starts where the first one ends, at its height here or at its width
         // in the vertical branch.
         canvas.drawBitmap(secondAlpha, 0, firstAlpha.getHeight(), dstInPaint);
      } else {
         canvas.drawBitmap(secondAlpha, firstAlpha.getWidth(), 0, dstInPaint);
      }

      return B;
   }
}
