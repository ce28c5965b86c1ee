/* Stand-in for ViseLog's LogcatTree: the tree that writes to android.util.Log.
 * Written for this project from its callers. */
package com.vise.log.inner;

import android.util.Log;

import com.vise.log.ViseLog;

public class LogcatTree extends ViseLog.Tree {
    @Override
    protected void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
