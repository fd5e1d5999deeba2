/*
 * Converts dp values to pixels with TypedValue.applyDimension, scaling by the density held in the
 * shared displayMetrics instance. For example, at density 2.0, 16 dp gives 32 px.
 */
package app.config2;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public abstract class DensityUtil {
  /**
   * Shared by every dpToPx call, so results follow whatever density has been written into this
   * instance.
   */
  public static final DisplayMetrics displayMetrics = new DisplayMetrics();

  public static float dpToPx(float dp) {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        displayMetrics
    );
  }

}
