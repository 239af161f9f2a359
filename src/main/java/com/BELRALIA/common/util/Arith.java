package com.BELRALIA.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for prices.
 */
public class Arith {

    /**
     * Two decimals, rounded half up, independent of locale: 128.5 gives "128.50".
     */
    public static String convert2Price(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }
}
