/*
 * Compile-time feature switches for adjustment and received-data display, all off.
 */
package com.renvonia.ivtftble;

public interface MBuildConfig {
    boolean isEnableAdjust=false;
    boolean isShowReReadCount =false;
    boolean isShowRecvData=false;
    boolean isShowRecvDataChart=false;
}
