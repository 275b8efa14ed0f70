package com.obvarex.android.mytracks;

import android.content.Context;

// Moving average over the last altitude samples (window: setting pref_altitude_smooth_capacity), with the highest and
// lowest average and the total ascent and descent between consecutive averages. -9999 means "no sample yet".
// The speed fields are the chart's moving average of speed, kept here beside it.
public final class AltitudeSmoother {
	public static float lastAverage;
	public static float maxAverage;
	public static float minAverage;
	public static float totalAscent;
	public static float totalDescent;

	public static int speedCapacity;
	public static float[] speedBuffer;
	public static int speedIndex;
	public static int speedCount;
	public static float firstSpeed;
	public static float maxGap;
	public static float minSpeed;

	private static float[] altitudeBuffer = new float[5];
	private static int altitudeIndex;
	private static int altitudeCount;

	private AltitudeSmoother() {
	}

	public static void resetAltitudeFilter(Context context) {
		int capacity = TrackUtils.parseIntOrDefault(5, TrackUtils.getSettingString(context, "pref_altitude_smooth_capacity", "5"));
		altitudeBuffer = new float[Math.max(1, capacity)];
		altitudeIndex = 0;
		altitudeCount = 0;
		lastAverage = -9999f;
		maxAverage = -9999f;
		minAverage = -9999f;
		totalAscent = 0f;
		totalDescent = 0f;
	}

	public static void addAltitudeSample(float altitude) {
		altitudeBuffer[altitudeIndex] = altitude;
		altitudeIndex = (altitudeIndex + 1) % altitudeBuffer.length;
		altitudeCount = Math.min(altitudeCount + 1, altitudeBuffer.length);
		float sum = 0f;
		for (int i = 0; i < altitudeCount; i++) {
			sum += altitudeBuffer[i];
		}
		float average = sum / altitudeCount;
		if (lastAverage == -9999f) {
			maxAverage = average;
			minAverage = average;
		} else {
			if (average > lastAverage) {
				totalAscent += average - lastAverage;
			} else {
				totalDescent += lastAverage - average;
			}
			maxAverage = Math.max(maxAverage, average);
			minAverage = Math.min(minAverage, average);
		}
		lastAverage = average;
	}
}
