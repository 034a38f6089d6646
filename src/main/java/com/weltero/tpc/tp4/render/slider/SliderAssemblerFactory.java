/*
 * Hands out a slider builder configured for a given Slider style. One builder of each kind is
 * created up front, all sharing the ResourceManager, and getSliderShaderBuilderFor rewrites the
 * chosen builder's resource names before returning that same instance. Several styles therefore
 * share one object, so a builder obtained earlier switches to the new style's bitmaps as soon as
 * another style of the same kind is requested; callers need to finish with one before asking for
 * the next.
 */
package com.weltero.tpc.tp4.render.slider;

import android.graphics.Bitmap;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.resource.ResourceManager;

public final class SliderAssemblerFactory {

   /**
    * This interface can be used to implement a custom slider builder whenever
    * it's necessary.
    */
   public interface SliderShaderBuilder {
      /**
       * Thickness used when the slider is horizontal, in pixels.
       */
      int getWidth();

      /**
       * Thickness used when the slider is vertical, in pixels.
       */
      int getHeight();

      /**
       * Builds the tinted bitmap at the given size; the ball, precision and rectangle builders
       * return null when a piece is missing or cannot be made, so callers must check.
       */
      Bitmap assembleSlider(final ButtonModel button, int width, int height);

   }

   /**
    * The builders are final and reused, so their configured names persist for the life of the
    * factory.
    */
   private final CircleSliderBuilder circleSliderBuilder;
   private final BallSliderBuilder ballSliderBuilder;
   private final PrecisionSliderBuilder precisionSliderBuilder;
   private final RectangleSliderBuilder rectangleSliderBuilder;
   private final WindowsSliderBuilder windowsSliderBuilder;

   public SliderAssemblerFactory(final ResourceManager resourceManager) {
      super();
      this.circleSliderBuilder = new CircleSliderBuilder(resourceManager);
      this.ballSliderBuilder = new BallSliderBuilder(resourceManager);
      this.precisionSliderBuilder = new PrecisionSliderBuilder(resourceManager);
      this.rectangleSliderBuilder = new RectangleSliderBuilder(resourceManager);
      this.windowsSliderBuilder = new WindowsSliderBuilder(resourceManager);
   }

   /**
    * Returns null for a null slider or a style with no case; the t and b names go to the
    * horizontal slots and the l and r names to the vertical ones.
    */
   public SliderShaderBuilder getSliderShaderBuilderFor(final Slider slider) {
      if (slider != null) {
         switch (slider) {
            case CIRCLE_M:
               this.circleSliderBuilder.setResource("circlem_t_alpha",
                     "circlem_b_alpha", "circlem_l_alpha", "circlem_r_alpha");
               return this.circleSliderBuilder;
            case CIRCLE_S:
               this.circleSliderBuilder.setResource("circles_t_alpha",
                     "circles_b_alpha", "circles_l_alpha", "circles_r_alpha");
               return this.circleSliderBuilder;
            case CIRCLE_L:
               this.circleSliderBuilder.setResource("circlel_t_alpha",
                     "circlel_b_alpha", "circlel_l_alpha", "circlel_r_alpha");
               return this.circleSliderBuilder;
            // The ball and both smart bubbled styles share the ball builder and differ only in the
            // twelve names passed here.
            case BALL:
               this.ballSliderBuilder.setResource(
                     "ball_t_alpha", "ball_b_alpha", "ball_l_alpha",
                     "ball_r_alpha", "ball_h_alpha", "ball_v_alpha", "ball_t",
                     "ball_b", "ball_l", "ball_r", "ball_h", "ball_v");
               return this.ballSliderBuilder;
            case SMART_BUBBLED_L:
               this.ballSliderBuilder.setResource(
                     "aquaL_t_alpha", "aquaL_b_alpha", "aquaL_l_alpha",
                     "aquaL_r_alpha", "aquaL_h_alpha", "aquaL_v_alpha",
                     "aquaL_t", "aquaL_b", "aquaL_l", "aquaL_r", "aquaL_h",
                     "aquaL_v");
               return this.ballSliderBuilder;
            case SMART_BUBBLED_S:
               this.ballSliderBuilder.setResource(
                     "aquaS_t_alpha", "aquaS_b_alpha", "aquaS_l_alpha",
                     "aquaS_r_alpha", "aquaS_h_alpha", "aquaS_v_alpha",
                     "aquaS_t", "aquaS_b", "aquaS_l", "aquaS_r", "aquaS_h",
                     "aquaS_v");
               return this.ballSliderBuilder;
            case PRECISION:
               this.precisionSliderBuilder.setResource("prec_t_alpha",
                     "prec_b_alpha", "prec_l_alpha", "prec_r_alpha");
               return this.precisionSliderBuilder;
            // The three rectangle sizes reuse one builder; the middle name fills hSecond.
            case RECTANGLE_S:
               this.rectangleSliderBuilder.setResources("lines_t", "lines_b",
                     "lines_l");
               return this.rectangleSliderBuilder;
            case RECTANGLE_M:
               this.rectangleSliderBuilder.setResources("linem_t", "linem_b",
                     "linem_l");
               return this.rectangleSliderBuilder;
            case RECTANGLE_L:
               this.rectangleSliderBuilder.setResources("linel_t", "linel_b",
                     "linel_l");
               return this.rectangleSliderBuilder;
            // Both Windows styles configure the same builder with six names each.
            case WINDOWS:
               this.windowsSliderBuilder.setResources("windows_t", "windows_b",
                     "windows_l", "windows_r", "windows_h", "windows_v");
               return this.windowsSliderBuilder;
            case WINDOWS_ACTIVE:
               this.windowsSliderBuilder.setResources("windowactive_t",
                     "windowactive_b", "windowactive_l",
                     "windowactive_r", "windowactive_h", "windowactive_v");
               return this.windowsSliderBuilder;
            default:
               break;
         }
      }
      return null;
   }
}
