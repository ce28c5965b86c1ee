/*
 * Decodes one received byte array as UTF-8 text, appends it to the activity's received-data list,
 * and refreshes the adapter so the list redraws.
 */
package com.renvonia.ivtftble.ui;

import java.nio.charset.StandardCharsets;

class RecvDataRunnable implements Runnable {

    final byte[] data;
    final ChartActivity activity;
    RecvDataRunnable(ChartActivity activity, byte[] data){

        this.activity = activity;
        this.data = data;
    }
    @Override
    public void run() {
        String str = new String (data, StandardCharsets.UTF_8);
        activity.recvList.add(str);
        activity.recvAdapter.notifyDataSetChanged();
    }
}
