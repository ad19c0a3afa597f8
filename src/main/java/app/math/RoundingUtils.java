package app.math;

/**
 * Both overloads delegate to NumberRounder.roundToInt, which defines the rounding.
 */
public abstract class RoundingUtils extends NumberRounder {
   public static int roundDoubleToInt(double d) {
      return NumberRounder.roundToInt(d);
   }

   public static int roundFloatToInt(float f) {
      return NumberRounder.roundToInt(f);
   }
}
