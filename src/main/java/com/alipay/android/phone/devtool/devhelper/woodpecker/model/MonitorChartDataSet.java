/*
 * Fixed-capacity ring buffer of float samples for a live chart; it keeps the newest maxCapacity
 * values and a running maximum.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 循环队列，可用于MonitorChart动态展示
 */
public class MonitorChartDataSet {
    /**
     * 默认监控最大范围
     */
    private static final int DEFAULT_MAX_CAPACITY = 100;

    /**
     * 数据集
     */
    private final List<Float> data;

    /**
     * 监控最大范围
     */
    private final int maxCapacity;

    /**
     * 最大值
     */
    private float maxValue;

    /**
     * 数据集队列的开始位置
     */
    private int start;

    /**
     * 数据集队列的结束位置
     */
    private int end;

    /**
     * 已添加的数据总个数
     */
    private int addedNum;

    /**
     * 构造函数
     */
    public MonitorChartDataSet() {
        this(DEFAULT_MAX_CAPACITY);
    }

    /**
     * 构造函数，可以由用户指定 maxCapacity
     *
     * @param maxCapacity 最大容纳范围
     */
    public MonitorChartDataSet(int maxCapacity) {
        this.maxCapacity = maxCapacity;
        data = new ArrayList<>();
        maxValue = 0f;
        start = end = 0;
        addedNum = 0;
    }

    /**
     * 添加数据，当数据 size 达到 maxCapacity 时，会覆盖最旧的元素，保留最新的 maxCapacity 个元素
     */
    public void add(float v) {
        // maxValue is never lowered when old samples are overwritten, so it is the peak since
        // construction or the last clear. Because it starts at 0, negative samples never raise it.
        if (v > maxValue) {
            maxValue = v;
        }
        addedNum++;
        // While filling, start stays 0. Once the buffer is full, end equals start and marks the
        // oldest slot, so overwriting that slot and advancing both drops the oldest sample. With
        // capacity 3, adding 1, 2, 3 and 4 leaves data as [4, 2, 3] with start 1, so get(0) is 2
        // and get(2) is 4.
        if (data.size() < maxCapacity) {
            data.add(v);
            end++;
            if (end == maxCapacity) {
                end = 0;
            }
        } else {
            data.set(end, v);
            end++;
            if (end == maxCapacity) {
                end = 0;
            }
            start++;
            if (start == maxCapacity) {
                start = 0;
            }
        }
    }

    public int size() {
        return data.size();
    }

    /**
     * 获取第 index 个元素
     */
    public float get(int index) {
        // index is a logical position counted from the oldest sample and is valid from 0 to size()
        // - 1.
        int realIndex = (start + index) % maxCapacity;
        return data.get(realIndex);
    }

    /**
     * 清空数据
     */
    public void clear() {
        data.clear();

        start = end = 0;
        addedNum = 0;
        maxValue = 0f;
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * Counts every add since construction or the last clear, including overwritten samples, so it
     * can exceed size().
     */
    public int getAddedNum() {
        return addedNum;
    }
}
