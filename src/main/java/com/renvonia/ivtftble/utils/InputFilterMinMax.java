package com.renvonia.ivtftble.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an EditText's text a number within min..max with at most n - 1 decimal places, or a list
 * of such numbers split by single spaces (the custom list fields). Partial numbers met while
 * typing ("-" when min < 0, "0.", "-0.") are let through.
 */
public class InputFilterMinMax implements InputFilter {
    private final float min;
    private final float max;
    private final int n;

    public InputFilterMinMax(float min, float max, int n) {
        this.min = min;
        this.max = max;
        this.n = n;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after this edit, checked as a whole.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Limit -1 keeps trailing empty items, so "1 " gives ["1", ""].
        String[] items = result.split(" ", -1);
        for (int i = 0; i < items.length; i++) {
            // Only the last item may be empty: the whole text is empty, or a space was just typed.
            if (items[i].isEmpty() ? i < items.length - 1 : !isValid(items[i])) {
                // "" rejects the edit; returning null below keeps it as typed. Two spaces in a row
                // leave an empty middle item and are rejected.
                return "";
            }
        }
        return null;
    }

    private boolean isValid(String item) {
        // n = 3 allows up to two decimals; n of 1 or less allows no ".".
        String decimals = n > 1 ? "(\\.\\d{0," + (n - 1) + "})?" : "";
        if (!item.matches((min < 0 ? "-?" : "") + "\\d*" + decimals)) {
            return false;
        }
        String digits = item.replace("-", "").replace(".", "");
        if (digits.isEmpty()) {
            return true; // "-", ".", "-." on the way to a number
        }
        // The range check applies to every intermediate text, not only the finished number.
        float value = Float.parseFloat(item);
        return value >= min && value <= max;
    }
}
