/*
 * Declares callbacks that receive raw byte arrays and short text messages.
 */
package com.renvonia.ivtftble.blecore;

public interface IBleInterface {

    void recvCall(byte[] bytes);
    void toastMsg(String msg);
}
