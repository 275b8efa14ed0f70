/*
 * Routes an activity result to a static RouteShareActivity handler, passing the stored activity:
 * kind 0 goes to onGroupLauncherResult and any other kind to onSelectPhotosResult.
 */
package com.obvarex.android.mytracks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ShareResultListener implements ActivityResultCallback<ActivityResult> {
	public final int kind;
	public final RouteShareActivity activity;
    public ShareResultListener(RouteShareActivity activity, int kind) { this.kind = kind; this.activity = activity; }
	@Override
	public void onActivityResult(ActivityResult result) {
		switch (kind){
			case 0:RouteShareActivity.onGroupLauncherResult(activity, result);break;
			default:RouteShareActivity.onSelectPhotosResult(activity, result);break;
		}
	}
}
