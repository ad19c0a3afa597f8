package app.math;

import kotlin.math.MathKt;

/**
 * Both overloads delegate to Kotlin's roundToInt, which defines the rounding.
 */
public abstract class RoundingUtils {
   public static int roundDoubleToInt(double d) {
      return MathKt.roundToInt(d);
   }

   public static int roundFloatToInt(float f) {
      return MathKt.roundToInt(f);
   }
}
