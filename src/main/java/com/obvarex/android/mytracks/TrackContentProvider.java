package com.obvarex.android.mytracks;

import android.net.Uri;

// Content address of the app's tracks, named by the database upgrade to version 21
public final class TrackContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.obvarex.android.mytracks.provider/routes");

	private TrackContentProvider() {
	}
}
