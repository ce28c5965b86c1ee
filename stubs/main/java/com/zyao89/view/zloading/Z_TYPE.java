/* Stand-in for ZLoading's Z_TYPE: the loading animation kinds; this project uses DOUBLE_CIRCLE.
 * Written for this project from its callers. */
package com.zyao89.view.zloading;

public enum Z_TYPE {
    DOUBLE_CIRCLE
}
