/*
 * Parses a string to a long, returning 0 when parsing throws.
 */
package cn.zalretro.adsuyi.adapter.ksad.util;

/**
 * @Description: 数字工具类
 */
public class NumberUtils {

    public static long parseLongSafely(String number) {
        long result = 0L;
        try {
            // Null, non-numeric or out-of-range input throws here, leaving the 0 default.
            result = Long.parseLong(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
