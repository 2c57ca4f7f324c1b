// Stand-in for the sskz library's FloatUtil (not served): rounds half-up to a number of decimal
// places; NaN and Infinity pass through unchanged.
package com.sskz.library.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloatUtil {

    public static double getDouble(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
