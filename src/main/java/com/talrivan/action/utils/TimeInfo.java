/*
 * Mutable holder for a start time and an end time as longs. Nothing here checks their order or
 * fixes their unit.
 */
package com.talrivan.action.utils;

/**
 * Description:时间关系
 */
public class TimeInfo {
    private long startTime; //开始时间
    private long endTime;//结束时间

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
