/*
 * Stores and reads GPS track data in one shared SQLite database: recorded positions, routes and
 * pauses, markers, imported routes, shared routes with their groups, stars and reviews, and photo
 * sharing flags. Instances reference-count a single static SQLiteDatabase through openDatabase and
 * closeDatabase, and the static query and update methods then use that handle directly. Most
 * readers rebuild derived data, such as distance, pause markers, speed markers, direction arrows
 * and photo positions, by walking tPosition rows in positionTime order. Missing sensor readings
 * are stored as -9999, and readers test for a negative speed or an altitude above -9999 to
 * recognise them.
 */
package com.obvarex.android.mytracks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.bean.GroupBean;
import com.obvarex.android.mytracks.bean.LocationBean;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.NumberMarkerBean;
import com.obvarex.android.mytracks.bean.PhotoBean;
import com.obvarex.android.mytracks.bean.ReviewBean;
import com.obvarex.android.mytracks.bean.SharedRouteBean;
import strings.PathUtils;
import text.StringHelper;
import dates.DateFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Only openDatabase and closeDatabase need an instance; most static methods dereference the static
 * handle without a null check, so openDatabase must already have run on some instance.
 */
@SuppressWarnings({"WeakerAccess","SizeReplaceableByIsEmpty"})
final public class TrackDatabase {
	// Cached result of getDatabaseFilePath; volatile so a path written under the class lock is
	// seen by threads that read it later.
	public static volatile String databaseDirPath = "";
	// The time value is appended once, when the class is initialised, so every use of this string
	// carries that same timestamp.
	public static final String trialInsertSql = "insert into tGoogleChargePermission(feature, detail, number, makeTime) values('trial_geocoding_planning','detail_trial_geocoding_planning',4,"
			+ System.currentTimeMillis() + ")";
	// Shared by all instances and static methods; non-null exactly while openCount is above zero.
	public static SQLiteDatabase database = null;
	// Number of openDatabase calls not yet matched by closeDatabase; guarded by the
	// TrackDatabase.class lock.
	public static int openCount = 0;

	public final Context appContext; // Always application context, never activity context

	public TrackDatabase(Context context) {
		appContext = context.getApplicationContext();
	}

	// The instance lock does not cover other instances, so the counter is also guarded by the
	// class lock. Only the first open (count 0 to 1) creates the handle and turns on write-ahead
	// logging; later opens just raise the count and reuse it.
	public final synchronized void openDatabase() {
		synchronized(TrackDatabase.class) {
			SQLiteOpenHelper helper = DatabaseHelper.getInstance(appContext);
			++openCount;
			if(openCount == 1) {
				database = helper.getWritableDatabase();
				database.enableWriteAheadLogging();
			}
		}
		Log.i("MyTracks", "DB:opened...");
	}

	// Extra closes at count zero are ignored, so the count never goes negative; the handle is
	// closed and cleared only when the last holder closes.
	public final synchronized void closeDatabase() {
		synchronized(TrackDatabase.class) {
			if(openCount > 0) {
				--openCount;
				if(openCount == 0 && database != null) {
					database.close();
					database = null;
				}
			}
		}
	}

	// False both before the first open and after the last close, because closeDatabase sets the
	// field back to null.
	public static boolean isDatabaseOpen() {
		return(database != null) && database.isOpen();
	}

	public static boolean isOpen() {
		return isDatabaseOpen();
	}

	// Returns -1 when no database is open, so callers can tell this apart from a count of 0.
	public static int getSelectedRouteCount() {
		if(database == null) {
			return -1;
		}
		Cursor cursor = database.query("tRoute", new String[]{"count(*)"}, "selected > 0", null, null, null, null);
		int iCount = 0;
		if(cursor.moveToNext()) {
			iCount = cursor.getInt(0);
		}
		cursor.close();
		return iCount;
	}

	// Picks the database file once and caches it. Order: an existing file under the external files
	// dir, then an existing file at the app's internal database path, then a new external location
	// if external storage is available, else the internal path. Missing parent folders are created
	// for the new location so the helper can create the file there.
	public static String getDatabaseFilePath(Context context) {
		synchronized(TrackDatabase.class) {
			if(databaseDirPath == null || databaseDirPath.isEmpty()) {
				File file = null;
				File externalFilesDir = context.getExternalFilesDir(null);
				if(externalFilesDir != null) {
					file = new File(externalFilesDir, "data/aol");
					if(file.exists()) {
						databaseDirPath = file.getAbsolutePath();
						return databaseDirPath;
					}
				}
				File databasePath = context.getDatabasePath("aol");
				if(databasePath.exists()) {
					databaseDirPath = databasePath.getAbsolutePath();
					return databaseDirPath;
				}
				// Nothing exists yet: prefer external storage, create the parent folder if needed
				if(file != null) {
					File parentFile = file.getParentFile();
					if(parentFile != null && !parentFile.exists()) {
						parentFile.mkdirs();
					}
					databaseDirPath = file.getAbsolutePath();
				} else {
					File parentFile = databasePath.getParentFile();
					if(parentFile != null && !parentFile.exists()) {
						parentFile.mkdirs();
					}
					databaseDirPath = databasePath.getAbsolutePath();
				}
				return databaseDirPath;
			}
			return databaseDirPath;
		}
	}

	// These transaction wrappers work on the shared handle, so a begin on one thread covers writes
	// from any caller until endTransaction; callers must pair begin with end, calling
	// setTransactionSuccessful in between to commit.
	public static void beginTransaction() {
		database.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public static void endTransaction() {
		database.endTransaction();
	}

	// Runs the statement as given, with no bind arguments.
	public static void execSQL(String sql) {
		database.execSQL(sql);
	}

	public static void execSql(String sql) {
		execSQL(sql);
	}

	// A path with no row counts as shared: photoShared starts at 1 and is overwritten only when a
	// row exists. So an unknown photo returns true, and a row with shared 0 returns false.
	public static boolean isLocalPhotoShared(String strPhotoPath) {
		Cursor cPhoto = database.query("tLocalPhotoShared", new String[]{"path", "shared"}
				, "path=?", new String[]{String.valueOf(strPhotoPath)}
				, null, null, null);
		boolean hasRow = cPhoto.moveToNext();
		int photoShared = 1;
		if(hasRow) {
			photoShared = cPhoto.getInt(1);
		}
		cPhoto.close();
		return photoShared == 1;
	}

	// Finds stops of at least minStopMilli * 1000 ms between the two times, in positionTime order;
	// the end time is used only when above 1000 and is exclusive. Speeds are stored in m/s, so 0.3
	// is the stop cutoff. Rows with negative speed (missing reading) are skipped without ending a
	// stop run. Example: minStopMilli 60 gives dStop 60000; a stop starting 10:00:00 and ended by
	// a moving row at 10:03:30 lasts 210000 ms, which is above 60000, so a marker is added with 3
	// minutes.
	public static ArrayList<NumberMarkerBean> getPauseMarkers(int minStopMilli, long rBeginTime, long rEndTime) {
		int stopCount = 0;
		double lat0 = 0, lng0 = 0;
		ArrayList<NumberMarkerBean> markerArrayList = new ArrayList<>();
		if(minStopMilli <= 0) return markerArrayList;

		StringBuilder searchCondition = new StringBuilder(100);
		searchCondition.append(" positionTime >= ").append(rBeginTime);
		if(rEndTime > 1000) {
			searchCondition.append(" and positionTime < ").append(rEndTime);
		}
		long dTimeStart = 0, dTimeEnd = 0, dStop = 0;
		// The cast to long comes before the multiply, so a large minStopMilli cannot overflow int
		// arithmetic.
		dStop = ((long)minStopMilli)*1000L;
		Cursor cursor = database.query("tPosition", new String[]{"_id", "lat", "lng", "speed", "positionTime"}, searchCondition.toString()
				, null, null, null, " positionTime ASC ");
		while(cursor.moveToNext()) {
			float speed = cursor.getFloat(3);
			if(speed >= 0) {
				if(speed <= 0.3f) {  //0.3 m/s := 1 km/h
					++stopCount;
					// The first slow row of a run fixes both the marker position and the start
					// time; later slow rows only move the end time.
					if(stopCount == 1){ //First point of stopping
						lat0 = cursor.getDouble(1);
						lng0 = cursor.getDouble(2);
						dTimeStart = cursor.getLong(4);
					}
					dTimeEnd = cursor.getLong(4);
				} else {
					// The run is closed by the first moving row, and its time counts as the end of
					// the pause. A run still open when the cursor ends produces no marker.
					if(stopCount > 0) {
						dTimeEnd = cursor.getLong(4);
						long dStopTime = dTimeEnd - dTimeStart;
						if(dStopTime > dStop) {
							int iStopMinutes = (int)(dStopTime / 60000);
							String strDescription = "Pause: " + TrackUtils.formatDuration(dStopTime);
							markerArrayList.add(new NumberMarkerBean(lat0, lng0, dTimeStart, iStopMinutes, strDescription));
						}
					}
					stopCount = 0;
				}
			}
		}
		cursor.close();
		return markerArrayList;
	}

	// Returns an empty list when the database is closed or the begin time is 1000 or less. A
	// positive importedRouteId reads that imported route's points from tImportedLocation;
	// otherwise recorded points come from tPosition. The end bound is inclusive.
	public static ArrayList<LocationBean> getFilteredLocations(int iSpeedThreshold, long rBeginTime, long rEndTime, long importedRouteId) {
		ArrayList<LocationBean> locationArrayList = new ArrayList<>();
		if(database != null && database.isOpen() && rBeginTime > 1000) {
			StringBuilder searchCondition = new StringBuilder(100);
			searchCondition.append(" positionTime >= ").append(rBeginTime);
			if(rEndTime > 1000) {
				searchCondition.append(" and positionTime <= ").append(rEndTime);
			}
			String strTable;
			if(importedRouteId > 0) {
				searchCondition.append(" and rid = ").append(importedRouteId);
				strTable = "tImportedLocation";
			} else {
				strTable = "tPosition";
			}
			Cursor cursor = database.query(strTable, new String[]{"_id", "lat", "lng", "alt", "speed", "bearing", "accuracy", "positionTime"}
					, searchCondition.toString(), null, null, null, " positionTime ASC ");
			int i = 0;
			double lat0 = 0, lng0 = 0;
			long dMilli0 = 0;
			while(cursor.moveToNext()) {
				double lat1 = cursor.getDouble(1);
				double lng1 = cursor.getDouble(2);
				float fSpeed = cursor.getFloat(4);
				long dMilli1 = cursor.getLong(7);
				LocationBean oLocationBean = new LocationBean(lat1, lng1, cursor.getDouble(3), fSpeed, cursor.getFloat(5)
						, cursor.getFloat(6), dMilli1);
				// The first row is always kept, since there is no previous point to compute a
				// speed from.
				boolean bFirst = (i == 0);
				++i;
				// Points without speed are dropped when the speed implied by the previous point is not below the threshold
				if(!bFirst && !(fSpeed >= 0) && iSpeedThreshold != 0) {
					// 3600 * distance / milliseconds equals km/h when the distance is in metres.
					// Example: 500 over 10000 ms gives 180, which is not below a threshold of 150,
					// so the point is dropped. Written as !(x < t) so that NaN from two points
					// with the same time also drops the point. A dropped point does not become the
					// previous point, so the next check is measured from the last kept point.
					if(!(TrackUtils.calculateDistance(lat0, lng0, lat1, lng1)*3600f/(dMilli1 - dMilli0) < iSpeedThreshold)) {
						continue;
					}
				}
				locationArrayList.add(oLocationBean);
				lat0 = lat1;
				lng0 = lng1;
				dMilli0 = dMilli1;
			}
			cursor.close();
		}
		return locationArrayList;
	}

	/**
	 * @return total distance and max speed (km/h)
	 */
	public static float[] getDistanceAndMaxSpeed(int iSpeedThreshold, long rBeginTime, long rEndTime) {
		// The SQL filter turns the km/h threshold into m/s (speed column is m/s). Rows with
		// missing speed (-9999) pass that filter and are then checked by implied speed in the loop
		// instead.
		float fTotalDistance = 0f, fMaxSpeed = 0f;
		if(rBeginTime > 1000) {
			StringBuilder searchCondition = new StringBuilder(100);
			searchCondition.append(" positionTime>=").append(rBeginTime);
			if(rEndTime > 1000) {
				searchCondition.append(" and positionTime<=").append(rEndTime);
			}
			if(iSpeedThreshold > 0) {
				searchCondition.append(" and speed <= ").append(iSpeedThreshold / 3.6f);
			}
			try(Cursor cursor = database.query("tPosition", new String[]{"_id", "lat", "lng", "positionTime", "speed"}
					, searchCondition.toString(), null, null, null, " positionTime ASC ")) {
				float latitude0 = 0f, longitude0 = 0f;
				long dMilli0 = 0;
				int i = 0;
				while(cursor.moveToNext()) {
					// Rows without coordinates are skipped before they can become the previous
					// point, so the next segment runs from the last row that had them.
					if(cursor.isNull(1) || cursor.isNull(2)) {
						continue;
					}
					float latitude1 = cursor.getFloat(1);
					float longitude1 = cursor.getFloat(2);
					long dMilli1 = cursor.getLong(3);
					// Stored m/s becomes km/h here; a null speed counts as 0 and a -9999 reading
					// becomes a negative value, which fails the fSpeed >= 0 test below.
					float fSpeed = cursor.isNull(4) ? 0f : cursor.getFloat(4)*3.6f;
					// Max speed is taken from every row with coordinates, including rows that are
					// later dropped from the distance.
					if(fSpeed > fMaxSpeed) {
						fMaxSpeed = fSpeed;
					}
					boolean bFirst = (i == 0);
					++i;
					if(!bFirst) {
						float fDistance = TrackUtils.calculateDistance(latitude0, longitude0, latitude1, longitude1);
						// Same implied-speed test as getFilteredLocations: a point with negative
						// speed whose km/h from the previous kept point is not below the threshold
						// adds no distance and does not move the previous point.
						if(!(fSpeed >= 0) && iSpeedThreshold != 0 && !(3600f*fDistance/(dMilli1 - dMilli0) < iSpeedThreshold)) {
							continue;
						}
						fTotalDistance += fDistance;
					}
					latitude0 = latitude1;
					longitude0 = longitude1;
					dMilli0 = dMilli1;
				}
				Log.d("MyTracks", "All locations' number-2:" + cursor.getCount());
			}
		}
		return new float[]{fTotalDistance, fMaxSpeed};
	}

	// The caller owns the returned cursor and must close it; returns null when the begin time is
	// 1000 or less.
	public static Cursor queryPositionSpeeds(long rBeginTime, long rEndTime) {
		if(rBeginTime > 1000) {
			String condition = PathUtils.buildIdCondition(rBeginTime, " positionTime >= ");
			if(rEndTime > 1000) {
				condition = condition + " and positionTime <= " + rEndTime;
			}
			return database.query("tPosition", new String[]{"speed", "positionTime", "alt"}, condition, null, null, null
					, " positionTime ASC ");
		}
		return null;
	}

	// Lists selected shared routes whose group link is not marked deleted, oldest share first. A
	// route linked to several groups appears once per link. Null nickname, name and description
	// become empty strings before the bean is built.
	public static ArrayList<SharedRouteBean> getSharedRoutes() {
		ArrayList<SharedRouteBean> sharedRouteBeanArrayList = new ArrayList<>();
		Cursor cursor = database.rawQuery("select gpr.sgid, gpr.sid, imei, nickname, routeName, routeDesc, routeType, "
				+" beginTime, endTime, duration, distance, averageSpeed, maxSpeed, "
				+" photos, stars, reviews, shares, gpr.shareTime, country, color, width "
				+" from tInAppShareRoute as route inner join tGroupRouteRelation as gpr on route.sid = gpr.sid"
				+" where route.selected > 0 "
				+" and gpr.deleted = 0 "
				+" order by gpr.shareTime ASC ", null);

		while(cursor.moveToNext()) {
			String nickName = cursor.getString(3);
			String strRouteName = cursor.getString(4);
			String strRouteDesc = cursor.getString(5);
			if(nickName == null) {nickName = "";}
			if(strRouteName == null) {strRouteName = "";}
			if(strRouteDesc == null) {strRouteDesc = "";}
			SharedRouteBean sharedRouteBean = new SharedRouteBean(cursor.getLong(0), cursor.getLong(1), cursor.getString(2)
					, nickName, strRouteName, strRouteDesc, cursor.getInt(6)
					, cursor.getLong(7), cursor.getLong(8), cursor.getLong(9), cursor.getFloat(10)
					, cursor.getFloat(11), cursor.getFloat(12), cursor.getInt(13), cursor.getInt(14)
					, cursor.getInt(15), cursor.getInt(16), cursor.getLong(17)
					, cursor.getString(18), 0, true, cursor.getInt(19), cursor.getInt(20));
			sharedRouteBeanArrayList.add(sharedRouteBean);
		}
		cursor.close();
		return sharedRouteBeanArrayList;
	}

	public static ArrayList<Long> getStarredShareIds() {
		ArrayList<Long> list = new ArrayList<>();
		Cursor cursor = database.query("tShareRouteMyStar", new String[]{"sid"}, null, null, null, null, null);
		while(cursor.moveToNext()) {
			list.add(cursor.getLong(0));
		}
		cursor.close();
		return list;
	}

	// dateGrouping must be non-null and one of yearly, monthly, weekly or daily; any other value
	// returns an empty list. The strftime column is aliased ftime so the query can group and sort
	// by it, newest group first. beginTime is in milliseconds, so it is divided by 1000 for
	// unixepoch and shown in local time.
	public static ArrayList<HashMap<String, Object>> getGroupedStatistics(int routeType, String dateGrouping) {
		if(!dateGrouping.equals("yearly") && !dateGrouping.equals("monthly") && !dateGrouping.equals("weekly") && !dateGrouping.equals("daily") ) {
			return new ArrayList<>();
		} else {
			ArrayList<HashMap<String, Object>> items = new ArrayList<>();
			String strftimeStr = "";
			switch(dateGrouping) {
				case "yearly":
					strftimeStr = " strftime('%Y', beginTime/1000,'unixepoch','localtime') as ftime ";
					break;
				case "monthly":
					strftimeStr = " strftime('%Y-%m', beginTime/1000,'unixepoch','localtime') as ftime ";
					break;
				case "weekly":
					// %W gives a week number of the year; the label is passed to
					// TrackUtils.addOneToWeek in the loop below before it is stored.
					strftimeStr = " strftime('%Y-%W', beginTime/1000,'unixepoch','localtime') as ftime ";
					break;
				case "daily":
					strftimeStr = " strftime('%Y-%m-%d', beginTime/1000,'unixepoch','localtime') as ftime ";
					break;
			}
			String whereCondition = PathUtils.buildRouteTypeCondition(routeType, " routeType=");
			Cursor cursor = database.query("tRoute", new String[]{strftimeStr, "count(*)", "sum(duration)", "sum(distance)", "max(maxSpeed)"}
					, whereCondition, null, "ftime", null, " ftime DESC ");

			while(cursor.moveToNext()) {
				HashMap<String, Object> mapItem = new HashMap<>();
				String strDateGroup = cursor.getString(0);
				Log.d("MyTracks", "strDateGroup:" + strDateGroup);
				if(dateGrouping.equals("weekly")) {
					strDateGroup = TrackUtils.addOneToWeek(strDateGroup);
				}
				// The key is yearMonth for every grouping, including yearly, weekly and daily
				// labels.
				mapItem.put("yearMonth", strDateGroup);
				mapItem.put("tracks", cursor.getInt(1));
				mapItem.put("duration", cursor.getLong(2));
				mapItem.put("distance", cursor.getFloat(3));
				mapItem.put("maxSpeed", cursor.getFloat(4));
				items.add(mapItem);
			}
			cursor.close();
			return items;
		}
	}

	// Removes the route and its imported points, but only the route row count is returned; the
	// point count is only logged.
	public static int deleteImportedRoute(long rid) {
		int affectedRows = database.delete("tImportedRoute", PathUtils.buildIdCondition(rid, "_id="), null);
		int locationsDeleted = database.delete("tImportedLocation", PathUtils.buildIdCondition(rid, "rid="), null);
		Log.d("MyTracks", "Delete route:"+rid+", locations:"+locationsDeleted);
		return affectedRows;
	}

	// Marker ids from 10000000 upwards belong to markers of shared routes
	public static int deleteMarker(long markerId) {
		if(markerId < 10000000L) {
			return database.delete("tMarker", PathUtils.buildIdCondition(markerId, " _id="), null);
		}
		return database.delete("tShareRouteMarker", " _id=" + (markerId - 10000000L), null);
	}

	// Deletes markers made in [dBeginTime, dEndTime): the lower bound is inclusive, the upper
	// exclusive.
	public static int deleteMarkersInTimeRange(long dBeginTime, long dEndTime) {
		return database.delete("tMarker", PathUtils.buildRangeCondition(" makeTime >= ", " and makeTime < ", dBeginTime).append(dEndTime).toString(), null);
	}

	// Also deletes the route's pauses so getMovingTime finds none for a reused id; the count
	// returned covers only tRoute rows.
	public static int deleteRoute(long rid) {
		int affectedRows = database.delete("tRoute", PathUtils.buildIdCondition(rid, "_id="), null);
		database.delete("tRoutePause", PathUtils.buildIdCondition(rid, " routeId="), null);
		return affectedRows;
	}

	// Uses the same 10000000 id offset as deleteMarker. makeTime is updated only for local
	// markers; shared-route markers get only description and colour.
	public static int updateMarker(int iColor, String strMarkerDesc, long markerId, long dMakeTime) {
		ContentValues values = new ContentValues();
		values.put("markerDesc", strMarkerDesc);
		values.put("color", iColor);
		if(markerId < 10000000L) {
			values.put("makeTime", dMakeTime);
			return database.update("tMarker", values, PathUtils.buildIdCondition(markerId, " _id="), null);
		}
		return database.update("tShareRouteMarker", values, " _id=" + (markerId - 10000000L), null);
	}

	// Imported points and markers with rid -1 are those not yet attached to a saved route; this
	// drops them when the import is abandoned.
	public static void removeUnsavedImports() {
		int iAffectedNum1 = database.delete("tImportedLocation", " rid = -1 ", null);
		int iAffectedNum2 = database.delete("tImportedMarker", " rid = -1 ", null);
		Log.d("MyTracks", "No route saved, imported locations removed: "+iAffectedNum1+", imported markers removed: "+iAffectedNum2);
	}

	// Attaches pending imports (rid -1) to the imported route with the highest _id, so the new
	// tImportedRoute row must be inserted before this is called. Rows whose update would break a
	// constraint are skipped, not failed.
	public static void assignImportedToLatestRoute() {
		String[] fieldsToReturn = {"max(_id)"};
		int iRouteId = -1;
		Cursor cursor = database.query("tImportedRoute", fieldsToReturn, null, null, null, null, null);
		if(cursor.moveToNext()) {
			iRouteId = cursor.getInt(0);
		}
		cursor.close();

		if(iRouteId > -1) {
			ContentValues values1 = new ContentValues();
			values1.put("rid", iRouteId);
			String pointSQLCondition = " rid = -1 ";
			int iAffectedPoints = database.updateWithOnConflict("tImportedLocation", values1, pointSQLCondition, null, SQLiteDatabase.CONFLICT_IGNORE);
			Log.d("MyTracks", "Locations Added: " + iAffectedPoints + ", " + " to a route: "+iRouteId);

			String markerSQLCondition = " rid = -1 ";
			int iAffectedMarkers = database.updateWithOnConflict("tImportedMarker", values1, markerSQLCondition, null, SQLiteDatabase.CONFLICT_IGNORE);
			Log.d("MyTracks", "Markers Added: " + iAffectedMarkers + ", " + " to a route: "+iRouteId);
		} else {
			Log.e("MyTracks", "Error: No route found.");
		}
	}

	// Returns an empty string when no shared route has this sid.
	public static String getSharedRoutePoints(long myTracksSharedId) {
		String strTrackPoints = "";
		Cursor cursor = database.query("tInAppShareRoute", new String[]{"points"}, PathUtils.buildIdCondition(myTracksSharedId, " sid="), null, null, null, null);
		if(cursor.moveToNext()) {
			strTrackPoints = cursor.getString(0);
		}
		cursor.close();
		return strTrackPoints;
	}

	// Soft delete: the link row stays but getSharedRoutes filters out deleted links.
	public static int markGroupRouteDeleted(long routeGroupId, long routeShareId) {
		ContentValues values = new ContentValues();
		values.put("deleted", 1);
		StringBuilder searchCondition = new StringBuilder(100);
		searchCondition.append("sgid=").append(routeGroupId).append(" and sid=").append(routeShareId);
		return database.update("tGroupRouteRelation", values, searchCondition.toString(), null);
	}

	public static HashMap<String, String> buildRouteInfoMap(int routeId, String routeName) {
		HashMap<String, String> oRouteInfoMap = new HashMap<>();
		oRouteInfoMap.put("title", routeName);
		oRouteInfoMap.put("routeNumber", Integer.toString(routeId));
		return oRouteInfoMap;
	}

	// Groups of this user, newest first; the user id passed in is copied into each bean rather
	// than read from the row.
	public static ArrayList<GroupBean> getUserGroups(String aid) {
		ArrayList<GroupBean> myGroupArrayList = new ArrayList<>();
		Cursor cursor = database.query("tGroup", new String[]{"_id", "groupName", "groupNo",
						"pwd", "myName", "makeTime", "sgid"}, " myAid=?", new String[]{String.valueOf(aid)}, null, null, " makeTime DESC ");
		while(cursor.moveToNext()) {
			GroupBean oGroup = new GroupBean(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), aid, cursor.getLong(5), cursor.getLong(6));
			myGroupArrayList.add(oGroup);
		}
		cursor.close();
		return myGroupArrayList;
	}

	// The array is sized from the cursor count before reading, so it has exactly one slot per
	// country, in ascending order.
	public static String[] getCountryNames() {
		Cursor cursor = database.query("tCountry", new String[]{"country"}, null, null, null, null, " country ASC ");
		String[] countries = new String[cursor.getCount()];
		int i = 0;
		while(cursor.moveToNext()) {
			countries[i] = cursor.getString(0);
			i++;
		}
		cursor.close();
		return countries;
	}

	// Reads imported markers only, newest route first. An empty or reversed range returns an empty
	// list. A begin of 10000 or less means no lower bound, and an end within a second of now means
	// no upper bound; otherwise both bounds are inclusive.
	public static ArrayList<MarkerBean> getMarkersInRange(long dBeginTime, long dEndTime) {
		ArrayList<MarkerBean> oRouteMarkerArrayList = new ArrayList<>();
		if(dBeginTime >= dEndTime) {
			return oRouteMarkerArrayList;
		}

		Cursor oCursor = null;
		String condition;
		if(dBeginTime <= 10000) {
			if(dEndTime >= System.currentTimeMillis() - 1000){
				oCursor = database.query("tImportedMarker", new String[]{"_id", "lat", "lng", "markerDesc", "color", "makeTime", "selected"}
						, null, null, null, null, " rid DESC, makeTime DESC");
			} else {
				condition = PathUtils.buildIdCondition(dEndTime, " makeTime <= ");
				oCursor = database.query("tImportedMarker", new String[]{"_id", "lat", "lng", "markerDesc", "color", "makeTime", "selected"}
						, condition, null, null, null, "  rid DESC, makeTime DESC");
			}
		} else {
			if(dEndTime >= System.currentTimeMillis() - 1000){
				condition = PathUtils.buildIdCondition(dBeginTime, " makeTime >= ");
			} else {
				condition = PathUtils.buildRangeCondition(" makeTime >= ", " and makeTime <= ", dBeginTime).append(dEndTime).toString();

			}
			oCursor = database.query("tImportedMarker", new String[]{"_id", "lat", "lng", "markerDesc", "color", "makeTime", "selected"}
					, condition, null, null, null, "  rid DESC, makeTime DESC");
		}
		while(oCursor.moveToNext()) {
			double latitude = oCursor.getDouble(1);
			double longitude = oCursor.getDouble(2);
			oRouteMarkerArrayList.add(new MarkerBean(oCursor.getLong(0), latitude, longitude, oCursor.getString(3), "", oCursor.getInt(4), oCursor.getLong(5), oCursor.getInt(6)!= 0));
		}
		oCursor.close();
		return oRouteMarkerArrayList;
	}

	// Moving time equals the layer span minus the part of each pause that overlaps it. Example:
	// layer 0 to 1000 and a pause 800 to 1500 give min 1000 and max 800, an overlap of 200, so the
	// result is 800. A pause wholly outside the span gives min not above max and adds nothing.
	public static long getMovingTime(long rid, long layer_time_begin, long layer_time_end) {
		long dPausedMilli = 0L;
		Cursor cursor = database.query("tRoutePause", new String[]{"_id", "routeId", "fromTime", "toTime"}
				, PathUtils.buildIdCondition(rid, " routeId = "), null, null, null, " _id ASC ");
		while(cursor.moveToNext()) {
			long fromTime = cursor.getLong(2);
			long toTime = cursor.getLong(3);
			long minTime = Math.min(toTime, layer_time_end);
			long maxTime = Math.max(fromTime, layer_time_begin);
			if(minTime > maxTime) {
				dPausedMilli += minTime-maxTime;
			}
		}
		cursor.close();
		return layer_time_end - layer_time_begin - dPausedMilli;
	}

	// insertWithOnConflict returns -1 when the ignore rule skips the row, so the success log
	// appears only when a row was actually added.
	public static void insertInstallTime(long dInstallTime) {
		ContentValues values = new ContentValues();
		values.put("installTime", dInstallTime);
		try {
			long affectedInstall =  database.insertWithOnConflict("tAppInstall", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
			if(affectedInstall >= 0) {
				Log.d("MyTracks", "install time saved:"+TrackUtils.formatTimestamp(19, dInstallTime));
			}
		} catch(SQLException e) {
			Log.e("MyTracks", "Exception of saveAppInstallTime", e);
		}
	}

	// Writes three tables: the group-route link, the shared route itself, and its country for the
	// country list. Each insert ignores rows that conflict with existing ones, so repeated
	// downloads do not duplicate them. SQL errors from the first two inserts are logged and do not
	// stop the later steps.
	public static void saveGroupRouteInfo(SharedRouteBean oSharedRouteBean) {
		ContentValues values = new ContentValues();
		values.put("sgid", oSharedRouteBean.getSgid());
		values.put("sid", oSharedRouteBean.getSrid());
		values.put("deleted", 0);
		values.put("shareTime", oSharedRouteBean.getShareTime());
		try {
			database.insertWithOnConflict("tGroupRouteRelation", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch(SQLException e) {
			Log.e("MyTracks", "Exception of saveGroupRouteRelation", e);
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("sid", oSharedRouteBean.getSrid()); //在mytracks中为srid
		contentValues.put("imei", oSharedRouteBean.getAid());
		contentValues.put("nickname", oSharedRouteBean.getMyName());
		contentValues.put("routeName", oSharedRouteBean.getRouteName());
		contentValues.put("routeDesc", oSharedRouteBean.getRouteDesc());
		int iRouteType = oSharedRouteBean.getRouteType();
		// Maps the incoming route type to the stored one: 0 or less becomes 10, 1 to 5 become 16,
		// 18, 19, 20 and 21, and 6 to 9 gain 10 (7 becomes 17). Values of 10 or more are stored
		// unchanged.
		if(iRouteType <= 0) {
			iRouteType = 10;
		} else if (iRouteType == 1) {
			iRouteType = 16;
		} else if (iRouteType == 2) {
			iRouteType = 18;
		} else if (iRouteType == 3) {
			iRouteType = 19;
		} else if (iRouteType == 4) {
			iRouteType = 20;
		} else if (iRouteType == 5) {
			iRouteType = 21;
		} else if (iRouteType <= 9) {
			iRouteType = 10 + iRouteType;
		}
		contentValues.put("routeType", iRouteType);
		contentValues.put("beginTime", oSharedRouteBean.getBeginTime());
		contentValues.put("endTime", oSharedRouteBean.getEndTime());
		contentValues.put("duration", oSharedRouteBean.getDuration());
		contentValues.put("distance", oSharedRouteBean.getDistance());
		contentValues.put("averageSpeed", oSharedRouteBean.getAverageSpeed());
		contentValues.put("maxSpeed", oSharedRouteBean.getMaxSpeed());
		contentValues.put("country", oSharedRouteBean.getCountry());
		contentValues.put("photos", oSharedRouteBean.getPhotos());
		contentValues.put("stars", oSharedRouteBean.getStars());
		contentValues.put("reviews", oSharedRouteBean.getReviews());
		contentValues.put("shares", oSharedRouteBean.getShares());
		contentValues.put("shareTime", oSharedRouteBean.getShareTime());
		contentValues.put("color", oSharedRouteBean.getColor());
		contentValues.put("width", oSharedRouteBean.getWidth());
		try {
			database.insertWithOnConflict("tInAppShareRoute", "_id", contentValues, SQLiteDatabase.CONFLICT_IGNORE);
		} catch(SQLException e) {
			Log.e("MyTracks", "Exception of saveGroupRouteInfo", e);
		}
		// The country insert is outside any try block, so an SQLException here reaches the caller.
		if (oSharedRouteBean.getCountry() != null && !oSharedRouteBean.getCountry().isEmpty()) { // the global list's country choices
			ContentValues country = new ContentValues();
			country.put("country", oSharedRouteBean.getCountry());
			database.insertWithOnConflict("tCountry", "_id", country, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	// New layers start shown and stamped with the current time; returns the new row id, or -1 if
	// the insert failed.
	public static long insertLayer(int iLayerKind, String strUri, String strFileContent, String strLayerName) {
		ContentValues values = new ContentValues();
		values.put("uri", strUri);
		values.put("fileContent", strFileContent);
		values.put("layerName", strLayerName);
		values.put("layerKind", iLayerKind);
		values.put("shown", 1);
		values.put("makeTime", System.currentTimeMillis());
		return database.insert("tLayer", "_id", values);
	}

	// Missing readings are stored as -9999
	public static void savePosition(Location location, Location correctedLocation) {
		ContentValues values = new ContentValues();
		values.put("lat", location.getLatitude());
		values.put("lng", location.getLongitude());
		values.put("alt", location.hasAltitude() ? location.getAltitude() : -9999.0);
		values.put("speed", location.hasSpeed() ? location.getSpeed() : -9999.0f);
		values.put("bearing", location.hasBearing() ? location.getBearing() : -9999.0f);
		values.put("accuracy", location.hasAccuracy() ? location.getAccuracy() : -9999.0f);
		values.put("positionTime", location.getTime());
		// The corrected location supplies lat1 and lng1 next to the raw coordinates;
		// getRouteTrackPoints and getRoutePoints select both pairs.
		values.put("lat1", correctedLocation.getLatitude());
		values.put("lng1", correctedLocation.getLongitude());
		try {
			database.insertWithOnConflict("tPosition", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch(SQLException e) {
			Log.e("MyTracks", "Exception of savePosition:" + e);
		}
	}

	// Both arrays need at least two entries: index 0 fills lat0/lng0 and index 1 fills lat1/lng1.
	// New markers start selected.
	public static long insertMarker(long dMakeTime, double[] latitudes, double[] longitudes, String strMarkerDesc, int iColor) {
		ContentValues values = new ContentValues();
		values.put("lat0", latitudes[0]);
		values.put("lng0", longitudes[0]);
		values.put("lat1", latitudes[1]);
		values.put("lng1", longitudes[1]);
		values.put("color", iColor);
		values.put("makeTime", dMakeTime);
		values.put("markerDesc", strMarkerDesc);
		values.put("selected", 1);
		return database.insert("tMarker", "_id", values);
	}

	public static void saveRoutePause(long routeId, long fromTime, long toTime) {
		ContentValues values = new ContentValues();
		values.put("routeId", routeId);
		values.put("fromTime", fromTime);
		values.put("toTime", toTime);
		database.insert("tRoutePause", "_id", values);
	}

	// Marks every media store image taken in [dBeginTime, dEndTime) as shared or not, one
	// savePhotoShared row per file path. A null cursor does nothing, and any exception is logged
	// instead of thrown, so a failure part way leaves earlier photos already updated.
	public static void markPhotosShared(ContentResolver resolver, long dBeginTime, long dEndTime, boolean photoShared) {
		String[] projection = {"_id", "_data"};
		String selection = PathUtils.buildRangeCondition(" datetaken>= ", " and datetaken< ", dBeginTime).append(dEndTime).toString();
		try(Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, " datetaken ASC")) {
			if(cursor != null) {
				int dataColumn = cursor.getColumnIndexOrThrow("_data");
				while(cursor.moveToNext()) {
					savePhotoShared(cursor.getString(dataColumn), photoShared);
				}
			}
		} catch(Exception e) {
			Log.e("MyTracks", "Exception:", e);
		}
	}

	public static void setImportedMarkerSelected(long markerId, boolean bSelected) {
		ContentValues values = new ContentValues();
		values.put("selected", bSelected?1:0);
		database.update("tImportedMarker", values, PathUtils.buildIdCondition(markerId, " _id="), null);
	}

	public static int setImportedRouteSelected(long routeId, boolean bSelected) {
		ContentValues values = new ContentValues();
		values.put("selected", bSelected?1:0);
		return database.update("tImportedRoute", values, PathUtils.buildIdCondition(routeId, " _id="), null);
	}

	public static void setMarkerSelected(long markerId, boolean bSelected) {
		ContentValues values = new ContentValues();
		values.put("selected", bSelected?1:0);
		database.update("tMarker", values, PathUtils.buildIdCondition(markerId, " _id="), null);
	}

	public static int setRouteSelected(long routeId, boolean bSelected) {
		ContentValues values = new ContentValues();
		values.put("selected", bSelected?1:0);
		return database.update("tRoute", values, PathUtils.buildIdCondition(routeId, " _id="), null);
	}

	public static int setInAppShareRouteSelected(long sharedId, boolean bSelected) {
		ContentValues values = new ContentValues();
		values.put("selected", bSelected?1:0);
		return database.update("tInAppShareRoute", values, PathUtils.buildIdCondition(sharedId, " sid="), null);
	}

	// The replace rule overwrites an existing row that conflicts with this one instead of failing;
	// isLocalPhotoShared reads the shared flag back.
	public static void savePhotoShared(String strPhotoFilePath, boolean photoShared) {
		ContentValues values = new ContentValues();
		values.put("path", strPhotoFilePath);
		values.put("shared", photoShared?1:0);
		values.put("makeTime", System.currentTimeMillis());
		database.insertWithOnConflict("tLocalPhotoShared", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// Gives each photo (sorted by take time) the position recorded closest to its take time
	public static void assignPhotoLocations(long dBeginTime, long dEndTime, ArrayList<PhotoBean> photoArrayList) {
		if(photoArrayList != null && !photoArrayList.isEmpty() && dBeginTime > 1000) {
			StringBuilder searchCondition = new StringBuilder(100);
			searchCondition.append(" positionTime>=").append(dBeginTime);
			if(dEndTime > 1000) {
				searchCondition.append(" and positionTime<=").append(dEndTime);
			}
			Cursor cursor = database.query("tPosition", new String[]{"_id", "lat", "lng", "positionTime"}, searchCondition.toString()
					, null, null, null, " positionTime ASC ");
			int i = 0;
			PhotoBean oPhotoBean = photoArrayList.get(0);
			long dTakeTime = oPhotoBean.getTakeTime();
			double lat0 = 0, lng0 = 0;
			long dMilli0 = 0;
			while(cursor.moveToNext()) {
				long dMilli1 = cursor.getLong(3);
				// dMilli0 != 0 keeps the first row from being compared against the zero initial
				// values.
				if(dMilli0 != 0 && dMilli1 >= dTakeTime) {
					if(Math.abs(dTakeTime - dMilli0) > Math.abs(dTakeTime - dMilli1)) {
						oPhotoBean.setLatitude(cursor.getDouble(1));
						oPhotoBean.setLongitude(cursor.getDouble(2));
					} else {
						oPhotoBean.setLatitude(lat0);
						oPhotoBean.setLongitude(lng0);
					}
					i++;
					if(i == photoArrayList.size()) {
						break;
					}
					oPhotoBean = photoArrayList.get(i);
					dTakeTime = oPhotoBean.getTakeTime();
				}
				lat0 = cursor.getDouble(1);
				lng0 = cursor.getDouble(2);
				dMilli0 = dMilli1;
			}
			cursor.close();
			for(; i < photoArrayList.size(); i++) {
				PhotoBean oRestPhotoBean = photoArrayList.get(i);
				oRestPhotoBean.setLatitude(lat0);
				oRestPhotoBean.setLongitude(lng0);
			}
		}
	}

	// strSys "2" uses miles and "3" knots; anything else uses km. Gap and speed are scaled by the
	// same factor, so one mile is 1000 / 0.621371 = about 1609.3 distance units when iMeterGap is
	// 1. A marker is added each time the running distance passes the next multiple of the gap, and
	// its speed covers only the stretch since the previous marker.
	public static ArrayList<NumberMarkerBean> getSpeedMarkers(String strSys, long routeInMilliStart, long dCurrentMilli, int iMeterGap, boolean bShowPace) {
		ArrayList<NumberMarkerBean> oSpeedMarkerArrayList = new ArrayList<>();
		float fGap = (float)iMeterGap*1000f;
		String unit=" km/h";
		float fMultiple = 1f;
		if(strSys.equals("2")) { //mi
			fGap /= 0.621371f;
			fMultiple = 0.621371f;
			unit=" mph";
		}else if(strSys.equals("3")) { //knot
			fGap /= 0.5399568f;
			fMultiple = 0.5399568f;
			unit=" kn";
		}
		double lat0 = 0, lng0 = 0, lat1 = 0, lng1 = 0;
		long dMilli0 = 0, dMilli1 = 0;
		float f3kmStride = 0f;
		float fTotalDistance = 0f;
		int iSpeedMarkerNumber = 1;

		StringBuilder strSearchCondition = PathUtils.buildRangeCondition(" positionTime >= ", " and positionTime <= ", routeInMilliStart)
				.append(dCurrentMilli);
		Cursor cursor = database.query("tPosition", new String[]{"_id", "lat", "lng", "speed", "positionTime"}, strSearchCondition.toString()
				, null, null, null, " positionTime ASC ");
		while(cursor.moveToNext()) {
			String strSpeed = "";
			lat1 = cursor.getDouble(1);
			lng1 = cursor.getDouble(2);
			dMilli1 = cursor.getLong(4);
			// The first row only sets the segment start time; its coordinates become the previous
			// point at the bottom of the loop.
			if(dMilli0 == 0) {
				dMilli0 = dMilli1;
			} else {
				float fDistance = TrackUtils.calculateDistance(lat0, lng0, lat1, lng1);
				f3kmStride += fDistance;
				fTotalDistance += fDistance;
				if(fTotalDistance >= iSpeedMarkerNumber*fGap) {
					long dDuration = dMilli1 - dMilli0;
					// Stretches under 3 seconds get an empty speed text rather than a speed from
					// too short a time.
					if(dDuration >= 3000) { //3 seconds.
						float fSpeed = f3kmStride * 3600 / dDuration;
						if(!bShowPace) {
							StringBuilder sb = new StringBuilder();
							strSpeed = StringHelper.appendFormatted(TrackUtils.speedFormat, fSpeed*fMultiple, sb, unit);
						} else {
							strSpeed = TrackUtils.formatPaceMinutes(fSpeed);
						}
					}
					String strDescription = TrackUtils.formatDistance(fTotalDistance, strSys, true)+",  "+TrackUtils.formatDuration(dMilli1 - routeInMilliStart)+",  "+strSpeed;
					// The marker number is the distance in gaps, rounded, so a point reached with
					// 2.6 gaps gets number 3 even though it is the second marker.
					oSpeedMarkerArrayList.add(new NumberMarkerBean(lat1, lng1, dMilli1, Math.round(fTotalDistance/fGap), strDescription));

					++iSpeedMarkerNumber;
					dMilli0 = dMilli1;
					f3kmStride = 0;
				}
			}
			lat0 = lat1;
			lng0 = lng1;
		}
		cursor.close();
		// Adds a final marker at the last point when time has passed since the last gap marker, so
		// the end of the track is always labelled in that case.
		if(dMilli1 > dMilli0) {
			String strSpeed = "";
			long dDuration = dMilli1 - dMilli0;
			if(dDuration >= 3000) {
				float fSpeed = f3kmStride * 3600 / dDuration;
				if(!bShowPace) {
					StringBuilder sb = new StringBuilder();
					strSpeed = StringHelper.appendFormatted(TrackUtils.speedFormat, fMultiple*fSpeed, sb, unit);
				} else {
					strSpeed = TrackUtils.formatPaceMinutes(fSpeed);
				}
			}
			String strDescription = TrackUtils.formatDistance(fTotalDistance, strSys, true)+",  "+TrackUtils.formatDuration(dMilli1 - routeInMilliStart)+", "+strSpeed;
			oSpeedMarkerArrayList.add(new NumberMarkerBean(lat1, lng1, dMilli1, Math.round(fTotalDistance/fGap), strDescription));
		}
		return oSpeedMarkerArrayList;
	}

	/**
	 *
	 * @param rid			route id
	 * @param iFrequency	arrow frequency, in seconds
	 * @param iAutoMarkStop auto mark stop setting
	 * @param iMarkEveryKM	mark every km setting
	 */
	public static void updateRouteSettings(long rid, int iFrequency, int iAutoMarkStop, int iMarkEveryKM) {
		ContentValues values = new ContentValues();
		values.put("arrowFrequency", iFrequency);
		values.put("autoMarkStop", iAutoMarkStop);
		values.put("markEveryKm", iMarkEveryKM);
		database.update("tRoute", values, PathUtils.buildIdCondition(rid, "_id="), null);
	}

	// Returns null when the route has no arrow frequency
	public static ArrayList<DirectionArrow> getRouteTrackPoints(long routeId) {
		long rBeginTime = 0, rEndTime = 0;
		int iFrequency = 0, iSpeedThreshold = 0;
		Cursor cursor = database.query("tRoute", new String[]{"beginTime", "endTime", "arrowFrequency", "speedThreshold", "routeType"}
				, PathUtils.buildIdCondition(routeId, " _id="), null, null, null, null);
		if(cursor.moveToNext()) {
			rBeginTime = cursor.getLong(0);
			rEndTime = cursor.getLong(1);
			iFrequency = cursor.getInt(2);
			iSpeedThreshold = cursor.getInt(3);
		}
		cursor.close();
		int iGapMilli = 0;
		if(iFrequency > 0) {
			iGapMilli = iFrequency * 1000;
		}
		if(iGapMilli == 0) {
			return null;
		}
		ArrayList<DirectionArrow> arrowArrayList = new ArrayList<>();
		if(rBeginTime > 1000) {
			StringBuilder searchCondition = new StringBuilder(100);
			searchCondition.append(" positionTime >= ").append(rBeginTime);
			if(rEndTime > 1000) {
				searchCondition.append(" and positionTime <= ").append(rEndTime);
			}
			if(iSpeedThreshold > 0) {
				// The threshold is in km/h and the stored speed in m/s, so the SQL divides by 3.6.
				searchCondition.append(" and speed < ").append(iSpeedThreshold / 3.6f);
			}
			Cursor c = database.query("tPosition", new String[]{"_id", "lat", "lng", "lat1", "lng1", "bearing", "speed", "accuracy", "positionTime"}
					, searchCondition.toString(), null, null, null, " positionTime ASC ");
			float latitude0 = 0f, longitude0 = 0f;
			float fTotalDistance = 0f;
			long dMilli0 = 0, dLastArrowMilli = 0;
			int i = 0;
			while(c.moveToNext()) {
				float latitude1 = c.getFloat(1);
				float longitude1 = c.getFloat(2);
				float fBearing = c.getFloat(5);
				// A missing speed (-9999) becomes a large negative km/h value, so it takes the
				// else branch and its distance is always added.
				float fSpeed = c.getFloat(6)*3.6f;
				c.getFloat(7);
				long dMilli1 = c.getLong(8);
				boolean bFirst = (i == 0);
				++i;
				if(bFirst) {
					arrowArrayList.add(new DirectionArrow(latitude1, longitude1, fBearing, fSpeed, dMilli1, fTotalDistance));
					latitude0 = latitude1;
					longitude0 = longitude1;
					dMilli0 = dMilli1;
					dLastArrowMilli = dMilli1;
					continue;
				}
				float fThreshold = iSpeedThreshold;
				// Points at or above the threshold are kept only when the speed implied by the
				// distance from the previous point is below it; a dropped point does not move the
				// previous point.
				if(!(fSpeed < fThreshold) && iSpeedThreshold != 0) {
					float fDistance = TrackUtils.calculateDistance(latitude0, longitude0, latitude1, longitude1);
					if(!(3600f*fDistance/(dMilli1 - dMilli0) < fThreshold)) {
						continue;
					}
					fTotalDistance += fDistance;
				} else {
					fTotalDistance += TrackUtils.calculateDistance(latitude0, longitude0, latitude1, longitude1);
				}
				// Arrows are spaced by elapsed time, not distance; each carries the distance
				// summed up to its point.
				if(dMilli1 - dLastArrowMilli >= iGapMilli) {
					arrowArrayList.add(new DirectionArrow(latitude1, longitude1, fBearing, fSpeed, dMilli1, fTotalDistance));
					dLastArrowMilli = dMilli1;
				}
				latitude0 = latitude1;
				longitude0 = longitude1;
				dMilli0 = dMilli1;
			}
			c.close();
		}
		return arrowArrayList;
	}

	// The id is concatenated into the where clause as given. Returns null when no row matches. The
	// bean's arguments follow its constructor, not the projection: photos (index 14) is passed
	// before arrowFrequency (11) and speedThreshold (12).
	public static MyRouteBean getRouteById(String routeId) {
		MyRouteBean oMyRouteBean = null;
		Cursor c = database.query("tRoute", new String[]{"_id", "sid",
						"routeName", "routeDesc", "routeType", "beginTime", "endTime",
						"duration", "distance", "averageSpeed", "maxSpeed",
						"arrowFrequency", "speedThreshold", "shareTime", "photos", "autoMarkStop", "markEveryKm", "selected", "color", "width"}
				, " _id = "+routeId, null, null, null, null);
		if(c.moveToNext()) {
			oMyRouteBean = new MyRouteBean(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3)
					, c.getInt(4), c.getLong(5), c.getLong(6), c.getLong(7), c.getFloat(8)
					, c.getFloat(9), c.getFloat(10), c.getInt(14), c.getInt(11), c.getInt(12)
					, c.getLong(13), c.getInt(15), c.getInt(16), c.getInt(17) > 0, c.getInt(18), c.getInt(19));
		}
		c.close();
		return oMyRouteBean;
	}

	// With selectedOnly the list holds selected routes in _id order, oldest first; otherwise all
	// imported routes, newest first. Arguments are passed in the same non-projection order as
	// getRouteById.
	public static ArrayList<MyRouteBean> getImportedRoutes(boolean selectedOnly) {
		ArrayList<MyRouteBean> routeArrayList = new ArrayList<>();
		Cursor cursor;
		if(selectedOnly) {
			cursor = database.query("tImportedRoute", new String[]{"_id", "sid", "routeName", "routeDesc"
					, "routeType", "beginTime", "endTime", "duration", "distance", "averageSpeed", "maxSpeed"
					, "arrowFrequency", "speedThreshold", "shareTime", "photos", "autoMarkStop", "markEveryKm", "selected", "color", "width"}, "selected > 0", null, null, null, " _id ASC ");
		} else {
			cursor = database.query("tImportedRoute", new String[]{"_id", "sid", "routeName", "routeDesc"
					, "routeType", "beginTime", "endTime", "duration", "distance", "averageSpeed", "maxSpeed"
					, "arrowFrequency", "speedThreshold", "shareTime", "photos", "autoMarkStop", "markEveryKm", "selected", "color", "width"}, null, null, null, null, " _id DESC ");
		}
		while(cursor.moveToNext()) {
			MyRouteBean oMyRouteBean = new MyRouteBean(
					cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4)
					, cursor.getLong(5), cursor.getLong(6), cursor.getLong(7)
					, cursor.getFloat(8), cursor.getFloat(9), cursor.getFloat(10), cursor.getInt(14)
					, cursor.getInt(11), cursor.getInt(12), cursor.getLong(13), cursor.getInt(15), cursor.getInt(16), cursor.getInt(17)>0, cursor.getInt(18), cursor.getInt(19));
			routeArrayList.add(oMyRouteBean);
		}
		cursor.close();
		return routeArrayList;
	}

	// A begin of 10000 or less means no lower bound; the range otherwise is [begin, current).
	// Unknown sort methods keep the default makeTime DESC, and both 0 and 1 choose it. Only the
	// lat0/lng0 pair is passed to each bean.
	public static ArrayList<MarkerBean> getSortedMarkers(int sortMethod, long routeInMilliStart, long dCurrentMilli) {
		ArrayList<MarkerBean> oRouteMarkerArrayList = new ArrayList<>();
		String strSearchCondition;
		if(routeInMilliStart <= 10000) {
			strSearchCondition = PathUtils.buildIdCondition(dCurrentMilli, " makeTime < ");
		} else {
			strSearchCondition = PathUtils.buildRangeCondition(" makeTime >= ", " and makeTime < ", routeInMilliStart).append(dCurrentMilli).toString();
		}
		String strOrderby = " makeTime DESC";
		switch(sortMethod) {
			case 0: //Day dsc
				strOrderby = " makeTime DESC";
				break;
			case 1: //Day dsc
				strOrderby = " makeTime DESC";
				break;
			case 2: //Day asc
				strOrderby = " makeTime ASC";
				break;
			case 3: //Text dsc
				strOrderby = " markerDesc DESC";
				break;
			case 4: //Text asc
				strOrderby = " markerDesc ASC";
				break;
			case 5: //Color dsc
				strOrderby = " color DESC";
				break;
			case 6: //Color asc
				strOrderby = " color ASC";
				break;
		}
		Cursor oCursor = database.query("tMarker", new String[]{"_id", "lat0", "lng0", "lat1", "lng1", "markerDesc", "color", "makeTime", "selected"}
				, strSearchCondition, null, null, null, strOrderby);
		while(oCursor.moveToNext()) {
			oRouteMarkerArrayList.add(new MarkerBean(oCursor.getLong(0), oCursor.getDouble(1)
					, oCursor.getDouble(2), oCursor.getString(5), "", oCursor.getInt(6), oCursor.getLong(7), oCursor.getInt(8)!= 0));
		}
		oCursor.close();
		return oRouteMarkerArrayList;
	}

	// Instance method because the date and distance unit lookups need appContext. Begin date and
	// begin time are formatted separately, while endTime is stored as raw milliseconds.
	public final HashMap<String, String> buildRouteDetailMap(int rId, String strRouteName, String strRouteDesc
			, int iRouteType, long llBeginTime, long llEndTime, long llDuration, float fDistance, float fAverageSpeed
			, int iPhotos, int iColor, int iLineWidth, int iSelected) {
		HashMap<String, String> oRouteDetailMap = new HashMap<>();
		oRouteDetailMap.put("id", Integer.toString(rId));
		oRouteDetailMap.put("routeName", strRouteName);
		oRouteDetailMap.put("routeDesc", strRouteDesc);
		oRouteDetailMap.put("routeType", Integer.toString(iRouteType));
		String strBeginMyTimemillis = TrackUtils.formatTimestamp(19, llBeginTime);
		oRouteDetailMap.put("beginDate", DateFormatter.formatDate(appContext, llBeginTime));
		// substring(11, 19) needs the formatted string to be at least 19 characters long, or it
		// throws.
		oRouteDetailMap.put("beginTime", strBeginMyTimemillis.substring(11, 19));
		oRouteDetailMap.put("endTime", Long.toString(llEndTime));
		oRouteDetailMap.put("duration", TrackUtils.formatDuration(llDuration));
		String strUnit = TrackUtils.getDistanceUnit(appContext, iRouteType);
		oRouteDetailMap.put("distance", TrackUtils.formatDistance(fDistance, strUnit, true));
		oRouteDetailMap.put("averageSpeed", Float.toString(fAverageSpeed));
		oRouteDetailMap.put("photos", Integer.toString(iPhotos));
		oRouteDetailMap.put("color", Integer.toString(iColor));
		oRouteDetailMap.put("width", Integer.toString(iLineWidth));
		oRouteDetailMap.put("selected", Integer.toString(iSelected));
		return oRouteDetailMap;
	}

	// Filters points the same way as getFilteredLocations, with the threshold also applied in SQL
	// as m/s; here the end bound is exclusive. The altitude filter is reset first and then fed
	// every row's altitude, including rows later dropped. Its results are copied into
	// MyApplication's static fields after the loop, so callers read them only after this returns.
	public final ArrayList<LatLng> getRoutePoints(long routeId) {
		long rBeginTime = 0, rEndTime = 0;
		Cursor cursor = database.query("tRoute", new String[]{"beginTime", "endTime", "speedThreshold"}
				, PathUtils.buildIdCondition(routeId, " _id="), null, null, null, null);
		int iSpeedThreshold = 0;
		if(cursor.moveToNext()) {
			rBeginTime = cursor.getLong(0);
			rEndTime = cursor.getLong(1);
			iSpeedThreshold = cursor.getInt(2);
		}
		cursor.close();
		ArrayList<LatLng> arrayList = new ArrayList<>();
		if(rBeginTime > 1000){
			int i = 0;
			long dMilli0 = 0;
			StringBuilder searchCondition = new StringBuilder(100);
			searchCondition.append(" positionTime >= ").append(rBeginTime);
			if(rEndTime > 1000) {
				searchCondition.append(" and positionTime < ").append(rEndTime);
			}
			if(iSpeedThreshold > 0) {
				searchCondition.append(" and speed <= ").append(iSpeedThreshold / 3.6f);
			}
			Cursor c = database.query("tPosition", new String[]{"_id", "lat", "lng", "lat1", "lng1"
					, "positionTime", "speed", "alt"}, searchCondition.toString()
					, null, null, null, " positionTime ASC ");
			AltitudeSmoother.resetAltitudeFilter(appContext);
			float latitude0 = 0f, longitude0 = 0f;
			while(c.moveToNext()) {
				float latitude1 = c.getFloat(1);
				float longitude1 = c.getFloat(2);
				long dMilli1 = c.getLong(5);
				float fSpeed = c.getFloat(6)*3.6f;
				float altitude1 = c.getFloat(7);
				// -9999 marks a missing altitude in savePosition, so only real readings reach the
				// smoother.
				if(altitude1 > -9999f){
					AltitudeSmoother.addAltitudeSample(altitude1);
				}
				boolean bFirst = (i == 0);
				++i;
				// Points without speed are dropped when the speed implied by the previous point is not below the threshold
				if(!bFirst && !(fSpeed >= 0) && iSpeedThreshold != 0) {
					if(!(TrackUtils.calculateDistance(latitude0, longitude0, latitude1, longitude1)*3600/(dMilli1 - dMilli0) < iSpeedThreshold)) {
						continue;
					}
				}
				arrayList.add(new LatLng(latitude1, longitude1));
				latitude0 = latitude1;
				longitude0 = longitude1;
				dMilli0 = dMilli1;
			}
			Log.d("MyTracks", "All locations' number:"+c.getCount());
			c.close();
		}

		String distanceUnit = MyApplication.distanceUnit;
		MyApplication.totalDistance=AltitudeSmoother.maxAverage;
		MyApplication.maxSpeed=AltitudeSmoother.minAverage;
		MyApplication.minAltitude=AltitudeSmoother.totalAscent;
		MyApplication.maxAltitude=AltitudeSmoother.totalDescent;
		return arrayList;
	}

	// Same altitude handling as getRoutePoints, but every imported point is kept, in time order,
	// with no speed filter.
	public final ArrayList<LatLng> getImportedLatLngs(long routeId) {
		ArrayList<LatLng> arrayList = new ArrayList<>();
		Cursor cursor = database.query("tImportedLocation", new String[]{"_id", "lat", "lng", "alt"}
				, PathUtils.buildIdCondition(routeId, " rid = "), null, null, null, " positionTime ASC ");
		AltitudeSmoother.resetAltitudeFilter(appContext);
		while(cursor.moveToNext()) {
			float latitude0 = cursor.getFloat(1);
			float longitude0 = cursor.getFloat(2);
			float altitude0 = cursor.getFloat(3);
			if(altitude0 > -9999f){
				AltitudeSmoother.addAltitudeSample(altitude0);
			}
			arrayList.add(new LatLng(latitude0, longitude0));
		}
		cursor.close();

		String distanceUnit = MyApplication.distanceUnit;
		MyApplication.totalDistance=AltitudeSmoother.maxAverage;
		MyApplication.maxSpeed=AltitudeSmoother.minAverage;
		MyApplication.minAltitude=AltitudeSmoother.totalAscent;
		MyApplication.maxAltitude=AltitudeSmoother.totalDescent;
		return arrayList;
	}

	// the user's groups as last downloaded (group2.GroupMessageHandler, reply 141), read back by getUserGroups
	// for the group spinners of MarkerShareActivity and RouteShareActivity
	public static void saveUserGroups(String aid, java.util.List<GroupBean> groups) {
		if(!isDatabaseOpen() || aid == null) return;
		database.beginTransaction();
		try {
			database.delete("tGroup", "myAid=?", new String[]{aid});
			if(groups != null) {
				for(GroupBean g : groups) {
					String myName = g.getMyName();
					if(g.getListMember() != null) {
						for(com.obvarex.android.mytracks.bean.MemberBean m : g.getListMember()) {
							if(aid.equals(m.getAid())) myName = m.getMyName();
						}
					}
					ContentValues values = new ContentValues();
					values.put("sgid", g.getSgid());
					values.put("groupName", g.getGroupName());
					values.put("groupNo", g.getGroupNo());
					values.put("pwd", g.getPassword());
					values.put("myAid", aid);
					values.put("byAid", g.getAid());
					values.put("myName", myName);
					values.put("makeTime", g.getMakeTime());
					database.insertWithOnConflict("tGroup", "_id", values, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// Route types that recorded routes have, for StatActivity2's type spinner
	public static ArrayList<Integer> getStatRouteType() {
		ArrayList<Integer> list = new ArrayList<>();
		Cursor cursor = database.rawQuery("select distinct routeType from tRoute order by routeType", null);
		while(cursor.moveToNext()) {
			list.add(cursor.getInt(0));
		}
		cursor.close();
		return list;
	}

	// Photos of a shared route (_id, lat, lng, path, takeTime), for RoutePhotoActivity3
	public static Cursor getSharedPhotos(long srid) {
		return database.rawQuery("select _id, lat, lng, path, takeTime from tShareRoutePhoto where sid = ? order by takeTime ASC",
				new String[]{String.valueOf(srid)});
	}

	// Markers of a shared route, ids offset by 10000000 (see deleteMarker), for RoutePhotoActivity3
	public static ArrayList<MarkerBean> getSharedRouteMarkers(long srid) {
		ArrayList<MarkerBean> list = new ArrayList<>();
		Cursor cursor = database.rawQuery("select _id, lat0, lng0, markerDesc, color, makeTime from tShareRouteMarker where sid = ? order by makeTime ASC",
				new String[]{String.valueOf(srid)});
		while(cursor.moveToNext()) {
			list.add(new MarkerBean(cursor.getLong(0) + 10000000L, cursor.getDouble(1), cursor.getDouble(2)
					, cursor.getString(3), "", cursor.getInt(4), cursor.getLong(5)));
		}
		cursor.close();
		return list;
	}

	// RoutePhotoActivity3's star: keeps my star in tShareRouteMyStar and the route's star count
	public static void myStarRoute(long srid, boolean isMyStar, int stars) {
		if(isMyStar) {
			ContentValues values = new ContentValues();
			values.put("sid", srid);
			values.put("makeTime", System.currentTimeMillis());
			database.insertWithOnConflict("tShareRouteMyStar", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
		} else {
			database.delete("tShareRouteMyStar", "sid = ?", new String[]{String.valueOf(srid)});
		}
		ContentValues routeValues = new ContentValues();
		routeValues.put("stars", stars);
		database.update("tInAppShareRoute", routeValues, "sid = ?", new String[]{String.valueOf(srid)});
	}

	// RoutePhotoActivity3's edit dialog: name, colour and width of a shared route
	public static int updateSharedRoute(long srid, String routeName, int color, int width) {
		ContentValues values = new ContentValues();
		values.put("routeName", routeName);
		values.put("color", color);
		values.put("width", width);
		return database.update("tInAppShareRoute", values, "sid = ?", new String[]{String.valueOf(srid)});
	}

	// Reviews of a shared route, oldest first, for RouteReviewActivity
	public static ArrayList<ReviewBean> readShareRouteReview(long srid) {
		ArrayList<ReviewBean> list = new ArrayList<>();
		Cursor cursor = database.rawQuery("select imei, nickname, review, makeTime from tShareRouteReview where sid = ? order by makeTime ASC",
				new String[]{String.valueOf(srid)});
		while(cursor.moveToNext()) {
			list.add(new ReviewBean(srid, cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
		}
		cursor.close();
		return list;
	}

	// A review downloaded or written in RouteReviewActivity
	public static long writeShareRouteReview(long srid, String aid, String nickname, String review, long makeTime) {
		ContentValues values = new ContentValues();
		values.put("imei", aid);
		values.put("nickname", nickname);
		values.put("sid", srid);
		values.put("review", review);
		values.put("makeTime", makeTime);
		return database.insert("tShareRouteReview", "_id", values);
	}

	// RouteReviewActivity: the shared route's review count after an upload
	public static int updateRouteReviewNumber(long srid, int reviews) {
		ContentValues values = new ContentValues();
		values.put("reviews", reviews);
		return database.update("tInAppShareRoute", values, "sid = ?", new String[]{String.valueOf(srid)});
	}
}
