package com.obvarex.android.mytracks;

// Ring of the last timestamps of SpeedAltitudeChartActivity's smoothing window: head is the next slot to write,
// count the timestamps added so far, capacity the number the chart expects in all.
public final class TimeRingBuffer {
    public long[] buffer;
    public int head;
    public int count;
    public int capacity;

    public void add(long time) {
        buffer[head] = time;
        head = (head + 1) % buffer.length;
        count++;
    }
}
