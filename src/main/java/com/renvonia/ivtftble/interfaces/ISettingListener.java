package com.renvonia.ivtftble.interfaces;

/**
 * Notified when the log-writing mode setting is switched on or off.
 */
public interface ISettingListener {
    /**
     * 写入日志模式该变
     * @param enable 更改后的判定
     */
    void logModeChange(boolean enable);
}
