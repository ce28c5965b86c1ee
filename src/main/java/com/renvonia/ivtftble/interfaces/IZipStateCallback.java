/*
 * Reports only whether a zip operation succeeded or failed, with no details.
 */
package com.renvonia.ivtftble.interfaces;

public interface IZipStateCallback {
    void onSuccess();
    void onFailed();
}
