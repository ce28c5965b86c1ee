package com.renvonia.ivtftble.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import java.util.Random;

public class DisplayUtils {
    private static final Random random = new Random();

    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A random opaque colour with every channel at most 200, dark enough to read on white.
     */
    public static int randomColor() {
        // nextInt(201) yields 0..200 inclusive per channel; alpha is always 255.
        return Color.rgb(random.nextInt(201), random.nextInt(201), random.nextInt(201));
    }
}
