package com.obvarex.android.mytracks;

import com.google.android.gms.maps.model.LatLng;

// A point of a recorded route where an arrow shows the direction of travel (see TrackDatabase.getRouteTrackPoints)
public final class DirectionArrow {
	public final LatLng latLng;
	public final float bearing;
	public final float speed; // km/h
	public final long time;
	public final float distance; // meters from the route's start

	public DirectionArrow(float latitude, float longitude, float bearing, float speed, long time, float distance) {
		this.latLng = new LatLng(latitude, longitude);
		this.bearing = bearing;
		this.speed = speed;
		this.time = time;
		this.distance = distance;
	}
}
