/*
 * A LiveData observer that dispatches on kind. Kind 0 passes each Location to
 * SendLocationActivity.onLocationUpdate. Any other kind makes GroupListFragment reload its groups
 * only when the value is 101.
 */
package com.obvarex.android.mytracks;

import android.location.Location;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.obvarex.android.mytracks.group2.GroupListFragment;

import java.util.Objects;

public final class LiveDataObserver implements Observer {

	public final int kind;
	public final Object target;
    public LiveDataObserver(Object target, int kind) { this.kind = kind; this.target = target; }

	@Override
	public void onChanged(Object obj) {
		// @Todo: the fragment might be dead!! this.target is a strong reference to it!!!
		switch (kind) {
			case 0:((SendLocationActivity) target).onLocationUpdate((Location) obj);break;
			// Objects.equals compares the boxed Integer by value and returns false for null, so a
			// null value triggers no reload.
			default:GroupListFragment gf = (GroupListFragment)target; Integer action = (Integer)obj; if(Objects.equals(action, 101)) {Log.d("MyTracks", "VM: download group----" ); gf.loadGroups();} break;
		}
	}
}
