/*
 * Shapes a block of the button's slider colour with two alpha masks, one at each end, with no cap
 * images and no stretching. setResource names the four masks before use; the h pair is used when
 * the model is a horizontal bargraph, the v pair otherwise. The bitmap is the first mask's width
 * by the requested height in the horizontal case, or the requested width by the first mask's
 * height otherwise, and the span between the masks keeps the plain colour.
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

public final class CircleSliderBuilder implements SliderAssemblerFactory.SliderShaderBuilder {

   private final ResourceManager resourceManager;
   private String hFirstAlpha;
   private String hSecondAlpha;
   private String vFirstAlpha;
   private String vSecondAlpha;

   public CircleSliderBuilder(final ResourceManager resourceManager) {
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
   public Bitmap assembleSlider(final ButtonModel button, final int width,
         final int height) {

      final boolean horizontal = button.isDirHorBargraph();
      final Paint dstInPaint = new Paint();
      // DST_IN keeps the fill only where each mask is opaque, which cuts both ends to the masks'
      // shapes.
      dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
      Bitmap firstAlpha = null;
      Bitmap secondAlpha = null;
      Bitmap B = null;

      if (horizontal) {
         firstAlpha = this.resourceManager
               .getBitmapFromResource(this.hFirstAlpha).getBitmap();
         secondAlpha = this.resourceManager
               .getBitmapFromResource(this.hSecondAlpha).getBitmap();
         B = Bitmap
               .createBitmap(firstAlpha.getWidth(), height,
                     Bitmap.Config.ARGB_8888);
      } else {
         firstAlpha = this.resourceManager
               .getBitmapFromResource(this.vFirstAlpha).getBitmap();
         secondAlpha = this.resourceManager
               .getBitmapFromResource(this.vSecondAlpha).getBitmap();
         B = Bitmap.createBitmap(width, firstAlpha.getHeight(),
               Bitmap.Config.ARGB_8888);
      }

      final Matrix matrix = new Matrix();
      matrix.reset();
      matrix.setScale(1, 1);
      final Canvas canvas = new Canvas();
      canvas.setBitmap(B);
      canvas.drawColor(button.getSliderColor());
      // The first mask trims the start at the origin through an identity matrix.
      canvas.drawBitmap(firstAlpha, matrix, dstInPaint);

      if (horizontal) {
         // The second mask is aligned to the far edge: with height 100 and a 20-pixel mask it is
         // drawn at y 80.
         canvas.drawBitmap(secondAlpha, 0, height - secondAlpha.getHeight(),
               dstInPaint);
      } else {
         canvas.drawBitmap(secondAlpha, width - secondAlpha.getWidth(), 0,
               dstInPaint);
      }
      return B;
   }

   /**
    * Thickness in each orientation comes from the first mask of that orientation.
    */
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

}
