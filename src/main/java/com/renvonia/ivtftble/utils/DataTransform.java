package com.renvonia.ivtftble.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DataTransform {

    /**
     * Upper-case hex without separators, e.g. "F001A111".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masked to 0..255 so a negative byte prints as two digits, e.g. -1 gives "FF".
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The value with a fixed number of decimal places, e.g. (1f, 3) gives "1.000".
     */
    public static String getDigitsNum(float value, int digits) {
        // Locale.US keeps "." as the decimal separator whatever the device locale.
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    /**
     * The value rounded to digits significant digits. Plain text for ordinary magnitudes
     * ("12.3", "0.0123"), scientific notation below 1e-3 and from 1e7 up ("1.2345E-7"),
     * "" for NaN or infinity.
     */
    public static String getDigitNum(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "";
        }
        // new BigDecimal(double) takes the exact binary value, so 2.675 at 3 digits gives 2.67,
        // not 2.68.
        BigDecimal bd = new BigDecimal(value).round(new MathContext(digits, RoundingMode.HALF_UP));
        double abs = Math.abs(bd.doubleValue());
        // Zero stays plain. The scientific branch formats the original value, and '#' drops
        // trailing zeros: (1.2e-4, 4) gives "1.2E-4".
        if (abs != 0 && (abs < 1e-3 || abs >= 1e7)) {
            StringBuilder pattern = new StringBuilder("0.");
            for (int i = 1; i < digits; i++) {
                pattern.append('#');
            }
            return scientific(value, pattern.append("E0").toString());
        }
        // Trailing zeros go: (0.0123, 5) gives "0.0123".
        return bd.stripTrailingZeros().toPlainString();
    }

    /**
     * Scientific notation with digits significant digits, e.g. (1.23456e-7, 5) gives
     * "1.2346E-7"; "" for NaN or infinity.
     */
    public static String double2ScientificNotation(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "";
        }
        StringBuilder pattern = new StringBuilder("0.");
        for (int i = 1; i < digits; i++) {
            // '0' keeps trailing zeros: (1e-7, 3) gives "1.00E-7".
            pattern.append('0');
        }
        return scientific(value, pattern.append("E0").toString());
    }

    private static String scientific(double value, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    /**
     * Change of value against base in percent, (value - base) / base * 100; absolute when flag.
     */
    public static double getValueRate(double value, float base, boolean flag) {
        // Example: value 1.1, base 1 gives about 10. A zero base gives Infinity or NaN, not an
        // exception.
        double rate = (value - base) / base * 100;
        return flag ? Math.abs(rate) : rate;
    }

    /**
     * Makes field text parseable: blank, "-", "." and "-." become "0", a trailing "." is dropped.
     */
    public static String checkInputString(String str) {
        if (str == null) {
            return "0";
        }
        str = str.trim();
        // Only one "." is dropped: "." becomes "", "-." becomes "-", and both then return "0".
        if (str.endsWith(".")) {
            str = str.substring(0, str.length() - 1);
        }
        if (str.isEmpty() || str.equals("-")) {
            return "0";
        }
        return str;
    }

    /**
     * Number of decimal places in the text: "0.05" gives 2, "1" gives 0.
     */
    public static int getDigOfNumber(String str) {
        // Trailing zeros count: "-1.50" gives 2; null gives 0.
        int dot = str == null ? -1 : str.indexOf('.');
        return dot < 0 ? 0 : str.length() - dot - 1;
    }
}
