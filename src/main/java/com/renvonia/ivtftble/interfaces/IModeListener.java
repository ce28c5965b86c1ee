/*
 * Callbacks a running mode uses to report its progress: position changes, run and command
 * messages, a pass/fail stress verdict, the scan range, each voltage data point, the end of a data
 * set with its type and legality flag, table lines, and completion.
 */
package com.renvonia.ivtftble.interfaces;

import com.renvonia.ivtftble.data.VoltageScanData;

public interface IModeListener {
    void modeChange(int positionIndex);

    void modeRunMsg(String msg);

    void modeStressJudge(boolean isPass);

    void modeCmdMsg(String msg);

    void modeComplete();

    void modeScanRange(float from, float range);

    /**
     * 添加数据
     *
     * @param scanData 数据格式
     */
    void addData(VoltageScanData scanData);

    /**
     * 数据添加完成
     *
     * @param type             数据类型
     * @param isIllegalityData 数据合法性
     */
    void addDataComplete(int type, boolean isIllegalityData);

    void addLine(String init, String value, boolean isHeadTitle, boolean isColor);

}
