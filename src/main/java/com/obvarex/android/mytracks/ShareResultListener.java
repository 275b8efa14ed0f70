package com.obvarex.android.mytracks;

public final class ShareResultListener implements e.b_2 {
	public final int kind;
	public final RouteShareActivity activity;
    public ShareResultListener(RouteShareActivity activity, int kind) { this.kind = kind; this.activity = activity; }
	@Override
	public void f(Object result) {
		switch (kind){
			case 0:RouteShareActivity.onGroupLauncherResult(activity, (e.a_2) result);break;
			default:RouteShareActivity.onSelectPhotosResult(activity, (e.a_2) result);break;
		}
	}
}
