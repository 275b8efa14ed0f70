/*
 * Forwards each call unchanged to one newer Android or java.nio method and adds no version checks
 * of its own. The two notification channel ids are shared string literals. createRouteChannel and
 * setRouteChannelId must use the same id for a notification to land in the route channel.
 * Likewise, getAvailabilityChannel looks up the id that createAvailabilityChannel builds. A built
 * NotificationChannel only takes effect once it is passed to
 * NotificationManager.createNotificationChannel.
 */
package com.obvarex.android.mytracks.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.StrictMode;
import android.text.TextPaint;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

// Thin wrappers around platform calls from newer API levels.
public abstract class ApiCompat {
	public static void setStorageNotLow(JobInfo.Builder builder, boolean requireStorageNotLow) {
		builder.setRequiresStorageNotLow(requireStorageNotLow);
	}

	public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
		// NotificationManager returns null here when no channel with this id has been registered
		// yet.
		return notificationManager.getNotificationChannel("com.google.android.gms.availability");
	}

	public static NotificationChannel createRouteChannel(String channelName) {
		// Low importance, so notifications posted to this channel make no sound; the id must match
		// setRouteChannelId.
		return new NotificationChannel("com.obvarex.android.mytracks.channelid",
				channelName,
				NotificationManager.IMPORTANCE_LOW);
	}

	public static void setRouteChannelId(Notification.Builder builder) {
		builder.setChannelId("com.obvarex.android.mytracks.channelid");
	}

	public static void setBatteryNotLow(JobInfo.Builder builder, boolean requireBatteryNotLow) {
		builder.setRequiresBatteryNotLow(requireBatteryNotLow);
	}

	public static NotificationChannel createAvailabilityChannel(String channelName) {
		// High importance, unlike the route channel; the id must match getAvailabilityChannel.
		return new NotificationChannel("com.google.android.gms.availability",
				channelName,
				NotificationManager.IMPORTANCE_HIGH);
	}

	public static void setImportantForAutofillYes(TextInputLayout textField) {
		textField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
	}

	public static void createDirectories(Path path, FileAttribute<?>[] attrs) throws IOException {
		// Creates any missing parent directories and does not fail if the directory already
		// exists.
		Files.createDirectories(path, attrs);
	}

	public static void setMinOne(SeekBar seekBar) {
		// Raises the lower bound of the seek bar, so progress 0 can no longer be selected.
		seekBar.setMin(1);
	}

	public static void setFontVariation(TextPaint textPaint, String fontVariationSettings) {
		textPaint.setFontVariationSettings(fontVariationSettings);
	}

	public static void clipOutside(Canvas canvas, RectF rect) {
		// Subtracts the rectangle from the clip region, so later drawing on this canvas shows only
		// outside it.
		canvas.clipOutRect(rect);
	}

	public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder detector) {
		detector.detectUnbufferedIo();
	}

	public static void startForegroundService(MainActivity5 activity, Intent service) {
		activity.startForegroundService(service);
	}

}
