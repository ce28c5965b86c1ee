package com.renvonia.ivtftble.base;

import android.app.Application;

/**
 * Application base of MyApplication.
 */
public class ApplaicationBase extends Application {
}
