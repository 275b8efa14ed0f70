/*
 * Smooths a stream of values with a 5-point weighted average over a five-slot ring buffer. It
 * records the lowest and highest smoothed outputs and, when trackTrend is set, the total rise and
 * fall between consecutive outputs. -999999 marks "no value"; checks against -999998 detect it
 * despite float error.
 */
package com.obvarex.android.mytracks;

import android.util.Pair;

public final class SmoothingFilter {
    public final float[] samples = new float[5];
    public int head = 0;
    public int count = 0;
    public float minValue = 99999.0f;
    public float maxValue = -99999.0f;
    public final int windowSize;
    public final boolean trackTrend;
    /**
     * The clamp is off while this keeps its sentinel, and nothing in this class sets it.
     */
    public float minFloor = -999999.0f;
    public float lastValue = -999999.0f;
    public float riseTotal = 0.0f;
    public float fallTotal = 0.0f;

    public SmoothingFilter(int windowSizeSeconds, boolean trackTrendVal) {
        windowSize = windowSizeSeconds;
        trackTrend = trackTrendVal;
    }

    public final void addSample(float value) {
        samples[head] = value;
        // After each add, head points at the oldest slot once the buffer is full, so smooth reads
        // oldest to newest and the weight of 17 lands on the sample two places behind the newest.
        head = (head + 1) % samples.length;
        count++;
        // At the third sample, slots 3 and 4 mirror slots 2 and 1. With head at 3, smooth then
        // reads c, b, a, b, c around the first sample a. For a=0, b=7, c=14 the sum is 84, giving
        // 2.4.
        if (count == 3) {
            samples[4] = samples[1];
            samples[3] = samples[2];
        }
    }

    public final float smooth() {
        if (count < 3) {
            return -999999.0f;
        }
        int idx0 = head % samples.length;
        int idx1 = (head + 1) % samples.length;
        int idx2 = (head + 2) % samples.length;
        int idx3 = (head + 3) % samples.length;
        int idx4 = (head + 4) % samples.length;
        // 5-point Savitzky-Golay weights (-3, 12, 17, 12, -3) / 35
        float sum = -3.0f * samples[idx0]
                + 12.0f * samples[idx1]
                + 17.0f * samples[idx2]
                + 12.0f * samples[idx3]
                + -3.0f * samples[idx4];
        float result = sum / 35.0f;
        if (minFloor > -999998.0f && result < minFloor) {
            result = minFloor;
        }
        maxValue = Math.max(maxValue, result);
        minValue = Math.min(minValue, result);
        if (trackTrend) {
            // The first output only seeds lastValue. An equal output adds zero to fallTotal.
            if (lastValue > -999998.0f) {
                if (result > lastValue) {
                    riseTotal += result - lastValue;
                } else {
                    fallTotal += lastValue - result;
                }
            }
            lastValue = result;
        }
        return result;
    }

    public final Pair<Float, Float> smoothedPair() {
        // Works only when the running count, which counts every add, equals windowSize.
        if (count != windowSize) {
            return null;
        }
        // Pads the stream by appending the newest sample and then the sample at offset two from
        // the oldest slot. For v, w, x, y, z this smooths w, x, y, z, z and then x, y, z, z, y,
        // returning the values centered on y and on z.
        addSample(samples[head > 0 ? head - 1 : samples.length - 1]);
        float left = smooth();
        addSample(samples[head < samples.length - 2 ? head + 2 : head - (samples.length - 2)]);
        float right = smooth();
        return Pair.create(left, right);
    }
}
