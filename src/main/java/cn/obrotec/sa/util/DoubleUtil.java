/*
 * Rounds doubles to a given number of decimal places through BigDecimal, either half up or toward
 * zero, after a first pass at 10 places that clears tiny binary errors.
 */
package cn.obrotec.sa.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 小数位处理
 */
public class DoubleUtil {

    /**
     * 保留 scale 位小数，四舍五入
     */
    public static double getDecimal(double value, int scale) {
        return round(value, scale, RoundingMode.HALF_UP);
    }

    /**
     * 保留 scale 位小数，多余的舍去，如 75.9 取 0 位得 75
     */
    public static double getDecimalDown(double value, int scale) {
        return round(value, scale, RoundingMode.DOWN);
    }

    /**
     * 同 getDecimal，结果为 float（图表用）
     */
    public static float getDecimalFloat(double value, int scale) {
        return (float) getDecimal(value, scale);
    }

    /**
     * Double.toString gives the shortest decimal text of the value, so 2.675 stays 2.675 and half
     * up gives 2.68 rather than 2.67; DOWN cuts toward zero, so -75.9 gives -75.
     */
    private static double round(double value, int scale, RoundingMode mode) {
        // 先按 10 位小数去掉浮点误差，使 0.29 * 100 = 28.999999999999996 按 29 处理
        return new BigDecimal(Double.toString(value)).setScale(10, RoundingMode.HALF_UP)
                .setScale(scale, mode).doubleValue();
    }
}
