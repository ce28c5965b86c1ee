/*
 * Shared constants: thread names, message mode codes and a share request code.
 */
package com.renvonia.ivtftble.data;

public class Constants {
    // THREAD NAME
    public static final String THREAD_NAME_CONNECT_KEEP = "ThreadConnectKeep";
    public static final String THREAD_NAME_DATAPROCESS = "ThreadDataProcess";
    public static final String THREAD_NAME_TEST_MODE = "ThreadTestMode";
    public static final String THREAD_CHART_REFRESH = "ThreadChartRefresh";

    // Handle mode
    public static final int MODE_ADD_LINE = 16;
    /**
     * Mode codes run consecutively from MODE_ADD_LINE = 16, so MODE_ADD_DATA is 17 and
     * MODE_RUN_STRESS is 22. A new mode should take the next offset.
     */
    public static final int MODE_ADD_DATA = MODE_ADD_LINE + 1;
    public static final int MODE_RUN_COMPLETE = MODE_ADD_LINE + 2;
    public static final int MODE_RUN_MSG = MODE_ADD_LINE + 3;
    public static final int MODE_ADD_COMPLETE = MODE_ADD_LINE + 4;
    public static final int MODE_CMD_MSG = MODE_ADD_LINE + 5;
    public static final int MODE_RUN_STRESS = MODE_ADD_LINE + 6;

    public static final int SHARE_FILE_CODE = 0x20;
}
