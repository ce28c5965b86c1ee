package com.renvonia.ivtftble.interfaces;

/**
 * Receives a dataset's display toggle, keyed by the dataset index used in the chart.
 */
public interface IChartLabelListener {
    /**
     * @param datasetIndex 数据索引
     * @param enable       可用且有效
     */
    void displayChange(int datasetIndex, boolean enable);
}
