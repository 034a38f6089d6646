/*
 * Assembles a slider bitmap from two end caps and a middle piece stretched to fill the gap between
 * them, all laid over the model's slider colour. setResource must name the twelve bitmaps first,
 * because getWidth, getHeight and assembleSlider look them up through the ResourceManager on each
 * call. For a horizontal bargraph the pieces stack top to bottom in a bitmap as wide as the first
 * cap; otherwise they run left to right in one as tall as the first cap. A missing piece, a failed
 * allocation or a zero stretch makes assembleSlider return null.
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

public final class BallSliderBuilder implements SliderAssemblerFactory.SliderShaderBuilder {

   private final ResourceManager resourceManager;
   /**
    * The h names are read for horizontal bargraphs and the v names otherwise; each cap has an
    * image and a matching alpha mask.
    */
   private String hFirstAlpha;
   private String hSecondAlpha;
   private String vFirstAlpha;
   private String vSecondAlpha;
   private String hMiddleAlpha;
   private String vMiddleAlpha;
   private String hFirst;
   private String hSecond;
   private String vFirst;
   private String vSecond;
   private String hMiddle;
   private String vMiddle;

   public BallSliderBuilder(final ResourceManager resourceManager) {
      super();
      this.resourceManager = resourceManager;
   }

   public void setResource(final String hFirstAlpha, final String hSecondAlpha,
         final String vFirstAlpha, final String vSecondAlpha,
         final String hMiddleAlpha, final String vMiddleAlpha,
         final String hFirst, final String hSecond, final String vFirst,
         final String vSecond, final String hMiddle, final String vMiddle) {
      this.hFirstAlpha = hFirstAlpha;
      this.hSecondAlpha = hSecondAlpha;
      this.vFirstAlpha = vFirstAlpha;
      this.vSecondAlpha = vSecondAlpha;
      this.hMiddleAlpha = hMiddleAlpha;
      this.vMiddleAlpha = vMiddleAlpha;
      this.hFirst = hFirst;
      this.hSecond = hSecond;
      this.vFirst = vFirst;
      this.vSecond = vSecond;
      this.hMiddle = hMiddle;
      this.vMiddle = vMiddle;
   }

   /**
    * Thickness for the horizontal case comes from the first horizontal mask, not from the cap
    * image.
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

   @Override
   public Bitmap assembleSlider(final ButtonModel model, final int width,
         final int height) {

      final boolean horizontal = model.isDirHorBargraph();
      final Paint dstInPaint = new Paint();
      // DST_IN keeps what is already drawn only where the mask is opaque, so each mask cuts its
      // cap and the fill beneath it to shape.
      dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

      Bitmap firstAlpha = null;
      Bitmap first = null;
      Bitmap secondAlpha = null;
      Bitmap second = null;
      Bitmap middle = null;
      Bitmap B = null;
      if (horizontal) {
         firstAlpha = this.resourceManager
               .getBitmapFromResource(this.hFirstAlpha).getBitmap();
         first = this.resourceManager.getBitmapFromResource(this.hFirst)
               .getBitmap();
         secondAlpha = this.resourceManager
               .getBitmapFromResource(this.hSecondAlpha).getBitmap();
         second = this.resourceManager.getBitmapFromResource(this.hSecond)
               .getBitmap();
         middle = this.resourceManager.getBitmapFromResource(this.hMiddle)
               .getBitmap();
         if (firstAlpha != null && first != null && secondAlpha != null
               && second != null && middle != null) {
            // Only the middle absorbs the requested length; both caps keep their own height.
            B = Bitmap.createBitmap(first.getWidth(), height,
                  Bitmap.Config.ARGB_8888);
            if (B == null) {
               return null;
            }
            final Matrix matrix = new Matrix();
            // Middle piece is stretched between both ends
            final float stretch = (float) (height - first.getHeight() - second.getHeight())
                  / middle.getHeight();
            // Example: height 200, caps 30 and 30 tall and a 10-pixel middle give (200-30-30)/10 =
            // 14, so the middle becomes 140 tall and fills y 30 to 170 exactly.
            matrix.postScale(1, stretch);
            // As in the vertical branch, caps that fill the whole height leave a zero scale, which
            // createBitmap rejects.
            if (stretch == 0) {
               return null;
            }
            // The scaled, filtered copy replaces the original reference and is what gets drawn
            // below.
            middle = Bitmap.createBitmap(middle, 0, 0, middle.getWidth(),
                  middle.getHeight(), matrix, true);
            if (middle == null) {
               return null;
            }
         } else {
            return null;
         }

      } else {
         firstAlpha = this.resourceManager
               .getBitmapFromResource(this.vFirstAlpha).getBitmap();
         first = this.resourceManager.getBitmapFromResource(this.vFirst)
               .getBitmap();
         secondAlpha = this.resourceManager
               .getBitmapFromResource(this.vSecondAlpha).getBitmap();
         second = this.resourceManager.getBitmapFromResource(this.vSecond)
               .getBitmap();
         middle = this.resourceManager.getBitmapFromResource(this.vMiddle)
               .getBitmap();
         if (firstAlpha != null && first != null && secondAlpha != null
               && second != null && middle != null) {
            B = Bitmap.createBitmap(width, first.getHeight(),
                  Bitmap.Config.ARGB_8888);
            if (B == null) {
               return null;
            }
            final Matrix matrix = new Matrix();
            // Image is stretched
            final float stretch = (float) (width - first.getWidth() - second.getWidth())
                  / middle.getWidth();
            // Same along x: width 150, caps 20 and 30 wide and a 5-pixel middle give (150-20-30)/5
            // = 20, so a 100-pixel middle sits at x 20.
            matrix.postScale(stretch, 1);
            if (stretch == 0) {
               return null;
            }
            middle = Bitmap.createBitmap(middle, 0, 0, middle.getWidth(),
                  middle.getHeight(), matrix, true);

            if (middle == null) {
               return null;
            }
         } else {
            return null;
         }
      }

      // A fresh identity matrix, separate from the stretch matrices, so the first cap and its mask
      // land unscaled at the origin.
      final Matrix matrix = new Matrix();
      matrix.reset();
      matrix.setScale(1, 1);
      final Canvas canvas = new Canvas();
      canvas.setBitmap(B);
      canvas.drawColor(model.getSliderColor());
      canvas.drawBitmap(first, matrix, null);
      // The mask must follow its cap, because DST_IN only trims pixels already on the canvas;
      // reversing the two would leave the cap unclipped.
      canvas.drawBitmap(firstAlpha, matrix, dstInPaint);

      if (horizontal) {
         // The second cap and its mask sit flush with the far edge, e.g. at y 200 - 30 = 170.
         canvas.drawBitmap(second, 0, height - second.getHeight(), null);
         canvas.drawBitmap(secondAlpha, 0, height - secondAlpha.getHeight(),
               dstInPaint);
         // The middle goes last and unmasked, starting where the first cap ends.
         canvas.drawBitmap(middle, 0, first.getHeight(), null);
      } else {
         canvas.drawBitmap(second, width - second.getWidth(), 0, null);
         canvas.drawBitmap(secondAlpha, width - second.getWidth(), 0,
               dstInPaint);
         canvas.drawBitmap(middle, first.getWidth(), 0, null);
      }

      return B;
   }
}
