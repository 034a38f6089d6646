/*
 * Named slider styles, each holding the display name used to look it up.
 */
package com.weltero.tpc.tp4.render.slider;

public enum Slider {
   CIRCLE_L("Circle -L"), CIRCLE_M("Circle -M"), CIRCLE_S("Circle -S"),
   BALL("Ball"),
   PRECISION("Precision"), RECTANGLE_S("Rectangle -S"), RECTANGLE_M(
         "Rectangle -M"),
   RECTANGLE_L("Rectangle -L"), WINDOWS("Windows"),
   WINDOWS_ACTIVE("Windows Active"),
   SMART_BUBBLED_L("Smart Button Bubbled Large"),
   SMART_BUBBLED_S("Smart Button Bubbled Small");

   final private String bargraphName;

   /**
    * Matches the display name exactly and case-sensitively; an unknown or null name returns null,
    * since equals(null) is false.
    */
   public static Slider parse(final String name) {
      for (final Slider bargraph : Slider.values())
         if (bargraph.bargraphName.equals(name))
            return bargraph;
      return null;
   }

   Slider(final String bargraphName) {
      this.bargraphName = bargraphName;

   }

}
