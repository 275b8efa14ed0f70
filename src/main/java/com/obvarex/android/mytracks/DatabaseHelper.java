/*
 * Creates, migrates and hands out the app's SQLite database, fixed at schema version 37.
 * getInstance lazily builds one shared helper that points at the file path from TrackDatabase.
 * onCreate builds the full current schema in one pass. onUpgrade enters a fall-through switch at
 * the step after the stored version and runs every later step in order, so the file reaches the
 * same layout onCreate would give. onOpen runs on every open and adds the voice-command table if
 * it is missing.
 */
package com.obvarex.android.mytracks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import sqlhelper.DatabaseStatementRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * SQLiteOpenHelper subclass whose onCreate schema and the end state of the onUpgrade chain are
 * meant to match, so a table or column added in one needs the same change in the other.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
  public static DatabaseHelper instance;

  /**
   * Synchronized, so two threads calling at once cannot build two helpers over the same file.
   * Later calls return the first helper and ignore their context argument. The version 37 passed
   * here must equal the last upgrade case, or the framework will call onUpgrade or onDowngrade
   * against steps that do not exist.
   */
  public static synchronized DatabaseHelper getInstance(Context context) {
    if (instance == null) {
      String filePath = TrackDatabase.getDatabaseFilePath(context);
      instance = new DatabaseHelper(context,filePath,null,37);
    }
    
    return instance;
  }

  /**
   * Passes straight through to SQLiteOpenHelper. A null cursorFactory means the framework's
   * default cursors are used.
   */
  public DatabaseHelper( Context context,String name,SQLiteDatabase.CursorFactory cursorFactory,int version) {
    super(context, name, cursorFactory, version);
  }

  /**
   * Runs only when the database file has no schema yet. Statements are grouped into batches for
   * DatabaseStatementRunner.execAll. Each index is issued after the table it covers, because
   * CREATE INDEX on a missing table fails. Unique indexes give these rules: one tPosition row per
   * positionTime, one tRoute per beginTime, one tInAppShareRoute per sid, and one tAddress per
   * address. In tAO, a second row with an existing (a,b) pair is silently dropped by ON CONFLICT
   * IGNORE.
   */
  @Override
  public final void onCreate(SQLiteDatabase db) {
    DatabaseStatementRunner.execAll(db,
      "CREATE TABLE tPosition (_id INTEGER PRIMARY KEY,lat REAL,lng REAL,lat1 REAL,lng1 REAL,alt REAL default -9999,speed REAL default -1,bearing REAL default -1,accuracy REAL default -1,positionTime INTEGER default 0,sentTime INTEGER default 0)",
      "CREATE TABLE tRoute (_id INTEGER PRIMARY KEY,sid INTEGER default 0,routeName TEXT default'',routeType INTEGER default -1,routeDesc TEXT default'',routeType2 TEXT default'',arrowFrequency INTEGER default 0,speedThreshold INTEGER default 0,driveId TEXT default'',beginTime INTEGER default 0,endTime INTEGER default 0,duration INTEGER default 0,photos INTEGER default 0,distance REAL default 0,averageSpeed REAL default 0,maxSpeed REAL default 0,points TEXT default'',link TEXT default'',autoMarkStop INTEGER default 0,markEveryKm INTEGER default 0,selected INTEGER default 0,color INTEGER default 0,width INTEGER default 0,shareTime INTEGER default 0)",
      "CREATE TABLE tRoutePause (_id INTEGER PRIMARY KEY,routeId INTEGER,fromTime INTEGER default 0,toTime INTEGER default 0)",
      "CREATE TABLE tAO (_id INTEGER PRIMARY KEY,a INTEGER,b INTEGER,c INTEGER,d INTEGER,UNIQUE (a,b) ON CONFLICT IGNORE)"
    );

    DatabaseStatementRunner.execAll(db,
      "CREATE TABLE tMarker (_id INTEGER PRIMARY KEY,lat0 REAL,lng0 REAL,lat1 REAL,lng1 REAL,selected INTEGER default 0,color INTEGER default 0,markerDesc TEXT default'',makeTime INTEGER default 0)",
      "CREATE TABLE tAddress (_id INTEGER PRIMARY KEY,address TEXT default'',makeTime INTEGER default 0)",
      "CREATE UNIQUE INDEX addressIndex ON tAddress(address)",
      "CREATE TABLE tUploadedPhoto (_id INTEGER PRIMARY KEY,path TEXT default'',lat REAL default 0,lng REAL default 0,takeTime INTEGER default 0,makeTime INTEGER default 0)"
    );

    DatabaseStatementRunner.execAll(db,
      "CREATE INDEX IF NOT EXISTS idx_uploadedphoto_path ON tUploadedPhoto(path)",
      "CREATE TABLE tInAppShareRoute (_id INTEGER PRIMARY KEY,sid INTEGER default -1,imei TEXT default'',nickname TEXT default'',routeName TEXT default'',routeType INTEGER default -1,routeDesc TEXT default'',routeType2 TEXT default'',beginTime INTEGER default 0,endTime INTEGER default 0,duration INTEGER default 0,distance REAL default 0,averageSpeed REAL default 0,maxSpeed REAL default 0,photos INTEGER default 0,points TEXT default'',country TEXT default'',stars INTEGER default 0,reviews INTEGER default 0,shares INTEGER default 0,selected INTEGER default 0,color INTEGER default 0,width INTEGER default 0,shareTime INTEGER default 0)",
      "CREATE INDEX siIndex ON tInAppShareRoute(shareTime)",
      "CREATE UNIQUE INDEX sidIndex ON tInAppShareRoute(sid)"
    );

    DatabaseStatementRunner.execAll(db,
        "CREATE TABLE tShareRoutePhoto (_id INTEGER PRIMARY KEY,sid INTEGER default 0,path TEXT default'',lat REAL default 0,lng REAL default 0,orientation INTEGER default 0,takeTime INTEGER default 0,makeTime INTEGER default 0)",
        "CREATE UNIQUE INDEX spIndex ON tShareRoutePhoto(sid, path)",
        "CREATE TABLE tLocalPhotoShared (_id INTEGER PRIMARY KEY,path TEXT default'',shared INTEGER default 0,makeTime INTEGER default 0)",
        "CREATE UNIQUE INDEX pathIndex ON tLocalPhotoShared(path)"
    );

    DatabaseStatementRunner.execAll(db,
        "CREATE TABLE tShareRouteMarker (_id INTEGER PRIMARY KEY,sid INTEGER default 0,lat0 REAL,lng0 REAL,lat1 REAL,lng1 REAL,markerDesc TEXT default'',color INTEGER default 0,makeTime INTEGER default 0)",
        "CREATE UNIQUE INDEX smIndex ON tShareRouteMarker(sid, makeTime)",
        "CREATE TABLE tShareRouteReview (_id \t\t\tINTEGER PRIMARY KEY,imei \t\tTEXT default'',nickname \tTEXT default'',sid \t\t\tINTEGER default 0,review \t\tTEXT default'',makeTime \tINTEGER default 0)",
        "CREATE INDEX stIndex ON tShareRouteReview(sid, makeTime ASC)"
    );

    DatabaseStatementRunner.execAll(db,
        "CREATE TABLE tShareRouteMyStar (_id \t\t\tINTEGER PRIMARY KEY,sid \t\t\tINTEGER default 0,makeTime \tINTEGER default 0)",
        "CREATE UNIQUE INDEX idx_srms_sid ON tShareRouteMyStar(sid)",
        "CREATE UNIQUE INDEX idx_position_pt ON tPosition(positionTime)",
        "CREATE UNIQUE INDEX idx_route_bt ON tRoute(beginTime)"
    );

    DatabaseStatementRunner.execAll(db,
      "CREATE TABLE IF NOT EXISTS tGroup (_id \t\t\t\tINTEGER PRIMARY KEY,sgid \t\t\tINTEGER default 0,groupName \t\tTEXT default'',groupNo \t\t\tTEXT default'',pwd\t\t \t\tTEXT default'',myAid\t \t\tTEXT default'',byAid\t \t\tTEXT default'',myName\t \t\tTEXT default'',makeTime \t\tINTEGER default 0)",
      "CREATE UNIQUE INDEX IF NOT EXISTS idx_group_sgid ON tGroup(sgid)",
      "CREATE TABLE IF NOT EXISTS tGroupRouteRelation (_id \t\t\t\tINTEGER PRIMARY KEY,sgid \t\t\tINTEGER default 0,sid \t\t\t\tINTEGER default 0,deleted \t\t\tINTEGER default 0,shareTime \t\tINTEGER default 0)",
      "CREATE UNIQUE INDEX IF NOT EXISTS idx_group_route_sgidsid  ON tGroupRouteRelation(sgid,sid)"
      );

    DatabaseStatementRunner.execAll(db,
      "CREATE UNIQUE INDEX IF NOT EXISTS idx_group_route_sgidtime ON tGroupRouteRelation(sgid,shareTime)",
      "CREATE TABLE IF NOT EXISTS tCountry (_id \t\t\t\tINTEGER PRIMARY KEY,country \t\t\tTEXT default'')",
      "CREATE UNIQUE INDEX IF NOT EXISTS idx_country  ON tCountry(country)",
      "CREATE TABLE IF NOT EXISTS tSetting (_id \t\t\t\tINTEGER PRIMARY KEY,settingName \t\tTEXT default'',settingValue \tINTEGER default 0,makeTime \t\tINTEGER default 0)"
    );

    // tGoogleChargePermission is created before the batch holding TrackDatabase.trialInsertSql,
    // the same order that upgrade step 26 uses.
    db.execSQL("CREATE TABLE IF NOT EXISTS tGoogleChargePermission (_id \t\t\tINTEGER PRIMARY KEY,feature \t\tTEXT default'',detail \t\tTEXT default'',number \t\tINTEGER default 0,makeTime \tINTEGER default 0)");

    DatabaseStatementRunner.execAll(db,
        TrackDatabase.trialInsertSql,
        "CREATE TABLE tAppInstall (_id INTEGER PRIMARY KEY,installTime INTEGER default 0)",
        "CREATE UNIQUE INDEX IF NOT EXISTS idx_appinstall_time ON tAppInstall(installTime)",
        "CREATE TABLE tLayer (_id INTEGER PRIMARY KEY,uri \t\t\tTEXT default'',fileContent \tTEXT default'',layerName \tTEXT default'',layerKind \tINTEGER default 0,shown \t\tINTEGER default 0,color \t\tINTEGER default 0,width \t\tINTEGER default 0,makeTime \tINTEGER default 0)"
    );

    // tImportedLocation defaults alt, speed, bearing and accuracy to -999, while tPosition uses
    // -9999 for alt and -1 for the others. Code reading both tables must allow for both sets of
    // defaults.
    DatabaseStatementRunner.execAll(db,
        "CREATE UNIQUE INDEX IF NOT EXISTS idx_layer_uri ON tLayer(uri)",
        "CREATE TABLE tImportedLocation (_id \t\t\t\tINTEGER PRIMARY KEY,rid \t\t\t\tINTEGER default -1,lat \t\t\t\tREAL,lng \t\t\t\tREAL,lat1 \t\t\tREAL,lng1 \t\t\tREAL,alt \t\t\t\tREAL default -999,speed \t\t\tREAL default -999,bearing \t\t\tREAL default -999,accuracy \t\tREAL default -999,positionTime \tINTEGER default 0)",
        "CREATE INDEX idx_imported_location_rid ON tImportedLocation(rid)",
        "CREATE TABLE tImportedRoute (_id INTEGER PRIMARY KEY,sid INTEGER default 0,routeName TEXT default'',routeType INTEGER default -1,routeDesc TEXT default'',routeType2 TEXT default'',arrowFrequency INTEGER default 0,speedThreshold INTEGER default 0,driveId TEXT default'',beginTime INTEGER default 0,endTime INTEGER default 0,duration INTEGER default 0,photos INTEGER default 0,distance REAL default 0,averageSpeed REAL default 0,maxSpeed REAL default 0,points TEXT default'',link TEXT default'',autoMarkStop INTEGER default 0,markEveryKm INTEGER default 0,selected INTEGER default 0,color INTEGER default 0,width INTEGER default 0,mulu TEXT default 'Others',shareTime INTEGER default 0)"
    );
    // Imported routes are unique on the (beginTime, endTime) pair, so importing the same route
    // twice fails at the second insert unless the caller uses conflict handling.
    db.execSQL("CREATE UNIQUE INDEX idx_imroute_time ON tImportedRoute(beginTime, endTime)");
    db.execSQL("CREATE TABLE tImportedMarker (_id INTEGER PRIMARY KEY,rid INTEGER default -1,lat REAL,lng REAL,selected INTEGER default 0,color INTEGER default 0,markerDesc TEXT default'',mulu TEXT default 'Others',makeTime INTEGER default 0)");
    db.execSQL("CREATE UNIQUE INDEX idx_immarker_rmt ON tImportedMarker(rid, makeTime)");
    // the voice-command log that VoiceListActivity reads
    db.execSQL("CREATE TABLE IF NOT EXISTS tVoiceIntent (_id INTEGER PRIMARY KEY,preState TEXT default'',voiceCommand TEXT default'',commandResult TEXT default'',makeTime INTEGER default 0)");
  }

  /**
   * Called after onCreate or onUpgrade and on every later open. No upgrade step creates
   * tVoiceIntent, so this is where upgraded files get it. On files that already have it, IF NOT
   * EXISTS makes the statement a no-op.
   */
  @Override
  public void onOpen(SQLiteDatabase db) {
    // databases made before the voice-command log came in lack its table
    db.execSQL("CREATE TABLE IF NOT EXISTS tVoiceIntent (_id INTEGER PRIMARY KEY,preState TEXT default'',voiceCommand TEXT default'',commandResult TEXT default'',makeTime INTEGER default 0)");
  }

  /**
   * Each case brings the schema to the version in its label. There is no break between cases, so
   * control falls from the entry case to the end. For example, oldVersion 33 enters at case 34 and
   * runs steps 34, 35, 36 and 37. An oldVersion below 3, or one at 37 or above, matches no case
   * and runs nothing.
   */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w("MyTracks", "Upgrading database from version " + oldVersion + " to " + newVersion);
	// Adding 1 makes the entry point the first step the stored file has not yet had.
	switch (oldVersion + 1) {
    case 4:
      {
        db.execSQL("CREATE TABLE tAO (_id INTEGER PRIMARY KEY,a INTEGER,b INTEGER,c INTEGER,d INTEGER,UNIQUE (a,b) ON CONFLICT IGNORE)");
      }
	case 5: {
        // tRoute and tPosition are never created in this chain, so they must already exist in any
        // file this method migrates.
        db.execSQL("ALTER TABLE tRoute ADD routeType INTEGER default -1");
	}
	case 6: {
        db.execSQL("ALTER TABLE tRoute ADD link TEXT default ''");
    }
	// This creates tMarker with its current columns. That is why later ALTERs on tMarker are
	// guarded by oldVersion >= 7: a file that gets the table here already has those columns, and
	// adding them again would fail as a duplicate column.
	case 7: {
        db.execSQL("CREATE TABLE tMarker (_id INTEGER PRIMARY KEY,lat0 REAL,lng0 REAL,lat1 REAL,lng1 REAL,selected INTEGER default 0,color INTEGER default 0,markerDesc TEXT default'',makeTime INTEGER default 0)");
	}
	case 8: {
        db.execSQL("ALTER TABLE tPosition ADD lat1 REAL ");
        db.execSQL("ALTER TABLE tPosition ADD lng1 REAL ");
	}
	case 9: {
        db.execSQL("CREATE TABLE tAddress (_id INTEGER PRIMARY KEY,address TEXT default'',makeTime INTEGER default 0)");
        db.execSQL("CREATE UNIQUE INDEX addressIndex ON tAddress(address)");
	}
    case 10:{	// No change on db
    }
    case 11: {
        db.execSQL("CREATE TABLE tUploadedPhoto (_id INTEGER PRIMARY KEY,path TEXT default'',lat REAL default 0,lng REAL default 0,takeTime INTEGER default 0,makeTime INTEGER default 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_uploadedphoto_path ON tUploadedPhoto(path)");
	}
    case 12: {
    	Log.w("MyTracks", "---12");
        // Like tMarker, tInAppShareRoute is created with its final column set. Later ALTERs on it
        // run only when oldVersion >= 12, meaning the table existed before this upgrade began.
        db.execSQL("CREATE TABLE tInAppShareRoute (_id INTEGER PRIMARY KEY,sid INTEGER default -1,imei TEXT default'',nickname TEXT default'',routeName TEXT default'',routeType INTEGER default -1,routeDesc TEXT default'',routeType2 TEXT default'',beginTime INTEGER default 0,endTime INTEGER default 0,duration INTEGER default 0,distance REAL default 0,averageSpeed REAL default 0,maxSpeed REAL default 0,photos INTEGER default 0,points TEXT default'',country TEXT default'',stars INTEGER default 0,reviews INTEGER default 0,shares INTEGER default 0,selected INTEGER default 0,color INTEGER default 0,width INTEGER default 0,shareTime INTEGER default 0)");
        db.execSQL("CREATE INDEX siIndex ON tInAppShareRoute(shareTime)");

        DatabaseStatementRunner.execAll(db,
          "CREATE UNIQUE INDEX sidIndex ON tInAppShareRoute(sid)",
          "CREATE TABLE tShareRoutePhoto (_id INTEGER PRIMARY KEY,sid INTEGER default 0,path TEXT default'',lat REAL default 0,lng REAL default 0,orientation INTEGER default 0,takeTime INTEGER default 0,makeTime INTEGER default 0)",
          "CREATE UNIQUE INDEX spIndex ON tShareRoutePhoto(sid, path)",
          "CREATE TABLE tLocalPhotoShared (_id INTEGER PRIMARY KEY,path TEXT default'',shared INTEGER default 0,makeTime INTEGER default 0)"
        );
        db.execSQL("CREATE UNIQUE INDEX pathIndex ON tLocalPhotoShared(path)");
    }
    case 13: {
      // When oldVersion is below 7, tMarker was just built in case 7 with color already present,
      // so adding it again would fail.
      if (oldVersion >= 7) {
        db.execSQL("ALTER TABLE tMarker ADD color INTEGER default 0");
      }
    }
    case 14: {
        db.execSQL("CREATE TABLE tShareRouteMarker (_id INTEGER PRIMARY KEY,sid INTEGER default 0,lat0 REAL,lng0 REAL,lat1 REAL,lng1 REAL,markerDesc TEXT default'',color INTEGER default 0,makeTime INTEGER default 0)");
        db.execSQL("CREATE UNIQUE INDEX smIndex ON tShareRouteMarker(sid, makeTime)");
    }
    case 15: {
      // Same guard pattern: when oldVersion is below 12, case 12 already gave the table a photos
      // column.
      if (oldVersion >= 12) {
        db.execSQL("ALTER TABLE tInAppShareRoute ADD photos INTEGER default 0");
      }
    }
    case 16: {
    	if (oldVersion >= 12) {
    		db.execSQL("ALTER TABLE tInAppShareRoute ADD stars INTEGER default 0");
    		db.execSQL("ALTER TABLE tInAppShareRoute ADD reviews INTEGER default 0");
    		db.execSQL("ALTER TABLE tInAppShareRoute ADD shares INTEGER default 0");
    	}
        DatabaseStatementRunner.execAll(db,
          "CREATE TABLE tShareRouteReview (_id \t\t\tINTEGER PRIMARY KEY,imei \t\tTEXT default'',nickname \tTEXT default'',sid \t\t\tINTEGER default 0,review \t\tTEXT default'',makeTime \tINTEGER default 0)",
          "CREATE INDEX stIndex ON tShareRouteReview(sid, makeTime ASC)",
          "CREATE TABLE tShareRouteMyStar (_id \t\t\tINTEGER PRIMARY KEY,sid \t\t\tINTEGER default 0,makeTime \tINTEGER default 0)",
          "CREATE UNIQUE INDEX idx_srms_sid ON tShareRouteMyStar(sid)"
        );
    }
    case 17: {
      // A unique index cannot be built while duplicates exist, so duplicates are deleted first.
      // For each positionTime or beginTime held by more than one row, only the row with the lowest
      // _id survives. For example, rows with _id 5 and 9 sharing one positionTime lose row 9. Each
      // delete runs before the index it clears the way for.
      DatabaseStatementRunner.execAll(db,
        "delete from tPosition  where positionTime in (select positionTime from tPosition group by positionTime having count(positionTime) > 1) and   _id not      in (select min(_id)     from tPosition group by positionTime having count(positionTime) > 1)",
        "CREATE UNIQUE INDEX idx_position_pt ON tPosition(positionTime)",
        "delete from tRoute  where beginTime in (select beginTime from tRoute group by beginTime having count(beginTime) > 1) and   _id not   in (select min(_id)  from tRoute group by beginTime having count(beginTime) > 1)",
        "CREATE UNIQUE INDEX idx_route_bt ON tRoute(beginTime)"
      );
    }
    case 18: {
      // tRoute gains routeDesc and routeType2 without a guard, because tRoute predates every step.
      db.execSQL("ALTER TABLE tRoute ADD routeDesc  TEXT default ''");
      db.execSQL("ALTER TABLE tRoute ADD routeType2 TEXT default ''");
      if (oldVersion >= 12) {
        db.execSQL("ALTER TABLE tInAppShareRoute ADD routeDesc  TEXT default ''");
        db.execSQL("ALTER TABLE tInAppShareRoute ADD routeType2 TEXT default ''");
      }
    }
    case 19: {
      db.execSQL("ALTER TABLE tRoute ADD arrowFrequency INTEGER default 0");
      db.execSQL("ALTER TABLE tRoute ADD speedThreshold INTEGER default 0");
    }
    // Case 20 has no braces and falls straight into case 21 like the others.
    case 20:
      db.execSQL("ALTER TABLE tRoute ADD driveId TEXT default ''");
    case 21:{
      DatabaseStatementRunner.execAll(db,
        "CREATE TABLE IF NOT EXISTS tGroup (_id \t\t\t\tINTEGER PRIMARY KEY,sgid \t\t\tINTEGER default 0,groupName \t\tTEXT default'',groupNo \t\t\tTEXT default'',pwd\t\t \t\tTEXT default'',myAid\t \t\tTEXT default'',byAid\t \t\tTEXT default'',myName\t \t\tTEXT default'',makeTime \t\tINTEGER default 0)",
        "CREATE UNIQUE INDEX IF NOT EXISTS idx_group_sgid ON tGroup(sgid)",
        "ALTER TABLE tRoute ADD sid INTEGER default 0",
        "CREATE TABLE IF NOT EXISTS tGroupRouteRelation (_id \t\t\t\tINTEGER PRIMARY KEY,sgid \t\t\tINTEGER default 0,sid \t\t\t\tINTEGER default 0,deleted \t\t\tINTEGER default 0,shareTime \t\tINTEGER default 0)"
      );
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_route_sgidsid  ON tGroupRouteRelation(sgid,sid)");
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_route_sgidtime ON tGroupRouteRelation(sgid,shareTime)");

      // The path index is rebuilt only if tUploadedPhoto existed before this upgrade. Otherwise
      // case 11 has just created both the table and the index.
      if (oldVersion >= 11) {
        db.execSQL("DROP INDEX IF EXISTS tUploadedPhoto.rpIndex");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_uploadedphoto_path ON tUploadedPhoto(path)");
      }

      if (oldVersion >= 12) {
        db.execSQL("ALTER TABLE tShareRoutePhoto ADD orientation INTEGER default 0");
      }

      // This seeds the group relation table with every shared route under sgid 0, read in
      // ascending sid order. With CONFLICT_IGNORE, a row that would repeat an (sgid,sid) or
      // (sgid,shareTime) pair under the unique indexes is skipped instead of failing.
      Cursor cursor = db.query("tInAppShareRoute", new String[]{"sid","shareTime"}, null,null,null,null," sid ASC ");
      while (cursor.moveToNext()) {
        ContentValues values = new ContentValues();
        values.put("sgid",0L);
        values.put("sid",cursor.getLong(0));
        values.put("shareTime",cursor.getLong(1));
        try {
          // The try sits inside the loop, so one failing row is logged and copying continues with
          // the next.
          db.insertWithOnConflict("tGroupRouteRelation","_id",values,SQLiteDatabase.CONFLICT_IGNORE);
        }catch (SQLException e) {
          Log.e("MyTracks",  "SQLException when copying routes to upgrade", e);
        }
      }
      cursor.close();

      // This derives tRoute.sid from each stored link and skips empty links. The hex digits
      // between "d=" and the first '&' (or the end of the string) are parsed in base 16. For
      // example, a link ending "d=1f&x=2" gives sid 31. When the '&' comes before "d=", the
      // substring bounds throw, and sid falls back to 0. Unparsable digits also give 0.
      Cursor linkCursor = db.query("tRoute",new String[]{"_id","link"},null,null,null,null,null);
      while (linkCursor.moveToNext()) {
        String link = linkCursor.getString(1);
        if (link.isEmpty())
          continue;
        long id = linkCursor.getLong(0);
        ContentValues values = new ContentValues();
        Uri contentUri = TrackContentProvider.CONTENT_URI;
        long sid = 0;
        if (!link.isEmpty()) {
          int i0 = link.indexOf("d=");
          int i1 = link.indexOf('&');
          if (i1 <0)
            i1 = link.length();
          try {
            sid = Long.parseLong(link.substring(i0+2,i1), 16);
          } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            sid = 0;
          }
        }

        values.put("sid",sid);
        try {
          // The row id comes from the cursor as a long, so building the WHERE clause by string
          // concatenation only ever inserts digits.
          db.update("tRoute", values,"_id=" + id, null);
        } catch (SQLException e) {
          Log.e("MyTracks", "SQLException when set sid in ROUTE_TABLE", e);
        }
      }
      linkCursor.close();
    }
    case 22: {
      db.execSQL("CREATE TABLE IF NOT EXISTS tCountry (_id \t\t\t\tINTEGER PRIMARY KEY,country \t\t\tTEXT default'')");
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_country  ON tCountry(country)");
      // Grouping by country yields each distinct value once. Empty names are skipped, and the
      // unique index together with CONFLICT_IGNORE keeps tCountry free of repeats if a value is
      // already stored.
      Cursor countryCursor = db.query("tInAppShareRoute", new String[]{"country"},null,null,"country",null,null);
      while (countryCursor.moveToNext()) {
        String country = countryCursor.getString(0);
        if (country.isEmpty())
          continue;
        ContentValues values = new ContentValues();
        values.put("country",country);
        try {
          db.insertWithOnConflict("tCountry", "_id",values,SQLiteDatabase.CONFLICT_IGNORE);
        }catch (SQLException e) {
          Log.e("MyTracks", "SQLException when saveCountriesInGlobalRoutes", e);
        }
      }
      countryCursor.close();
    }
    case 23: {
      DatabaseStatementRunner.execAll(db,
        "CREATE TABLE IF NOT EXISTS tSetting (_id \t\t\t\tINTEGER PRIMARY KEY,settingName \t\tTEXT default'',settingValue \tINTEGER default 0,makeTime \t\tINTEGER default 0)");
      if (oldVersion >= 7) {
        db.execSQL("ALTER TABLE tMarker ADD markerDesc TEXT default ''");
        // This copies values from the existing desc column into the new markerDesc column. The
        // brackets quote desc because DESC is an SQL keyword.
        db.execSQL("update tMarker set markerDesc=[desc]");
      }
      // tShareRouteMarker exists before this upgrade only when oldVersion >= 14. Otherwise case 14
      // created it with markerDesc already present.
      if (oldVersion >= 14) {
        db.execSQL("ALTER TABLE tShareRouteMarker ADD markerDesc TEXT default ''");
        db.execSQL("update tShareRouteMarker set markerDesc=[desc]");
      }
    }
    case 24: {
      // The index is dropped and rebuilt only when it already existed, that is, when case 21 had
      // run in an earlier upgrade.
      if (oldVersion >= 21) {
        db.execSQL("DROP INDEX IF EXISTS tUploadedPhoto.idx_uploadedphoto_path");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_uploadedphoto_path ON tUploadedPhoto(path)");
      }
    }
    case 25: {
      db.execSQL("ALTER TABLE tRoute ADD photos INTEGER default 0");
    }
    case 26: {
      db.execSQL("CREATE TABLE IF NOT EXISTS tGoogleChargePermission (_id \t\t\tINTEGER PRIMARY KEY,feature \t\tTEXT default'',detail \t\tTEXT default'',number \t\tINTEGER default 0,makeTime \tINTEGER default 0)");
      // trialInsertSql runs once here for upgraded files. New files get it in onCreate instead. It
      // is also logged at debug level.
      db.execSQL(TrackDatabase.trialInsertSql);
      Log.d("MyTracks", "INSERT:" + TrackDatabase.trialInsertSql);
    }
    case 27:
      db.execSQL("ALTER TABLE tRoute ADD autoMarkStop INTEGER default 0");
    case 28: {
      db.execSQL("CREATE TABLE tAppInstall (_id INTEGER PRIMARY KEY,installTime INTEGER default 0)");
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_appinstall_time ON tAppInstall(installTime)");
    }
    case 29:
      db.execSQL("ALTER TABLE tRoute ADD markEveryKm INTEGER default 0");
    // tLayer is created here with color and width. That is why step 33 adds those columns only
    // when oldVersion >= 30.
    case 30: {
      db.execSQL("CREATE TABLE tLayer (_id INTEGER PRIMARY KEY,uri \t\t\tTEXT default'',fileContent \tTEXT default'',layerName \tTEXT default'',layerKind \tINTEGER default 0,shown \t\tINTEGER default 0,color \t\tINTEGER default 0,width \t\tINTEGER default 0,makeTime \tINTEGER default 0)");
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_layer_uri ON tLayer(uri)");
    }
    case 31: {
      if (oldVersion >= 7) {
        db.execSQL("ALTER TABLE tMarker ADD selected INTEGER default 0");
      }
      DatabaseStatementRunner.execAll(db,
        "ALTER TABLE tRoute ADD selected INTEGER default 0",
        "ALTER TABLE tRoute ADD color INTEGER default 0",
        "ALTER TABLE tRoute ADD width INTEGER default 0");
      if (oldVersion >= 12) {
        db.execSQL("ALTER TABLE tInAppShareRoute ADD selected INTEGER default 0");
        db.execSQL("ALTER TABLE tInAppShareRoute ADD color INTEGER default 0");
        db.execSQL("ALTER TABLE tInAppShareRoute ADD width INTEGER default 0");
      }
    }
    case 32: {
      // Every route and shared route gets width 0, including rows whose width step 31 has just
      // added.
      db.execSQL("update tRoute set width = 0 ");
      db.execSQL("update tInAppShareRoute set width = 0 ");
    }
    case 33: {
      if (oldVersion >= 30) {
        // Any failure here, such as a column already being present, is caught and ignored, and the
        // upgrade goes on to the next step.
        try {
          db.execSQL("ALTER TABLE tLayer ADD color INTEGER default 0");
          db.execSQL("ALTER TABLE tLayer ADD width INTEGER default 0");
        }catch(Exception ignore) {}
      }
    }
    case 34: {
      try {
        // This remaps the old routeType codes: 0 and -1 become 10, 1 becomes 16, 2 becomes 18, 3
        // to 5 become 19 to 21, and 6 to 9 gain 10 (so 7 becomes 17). The order is safe because no
        // result value falls inside a later statement's source range, so no row is moved twice.
        // Any failure stops the remaining updates silently.
        db.execSQL("update tRoute set routeType = 10 where routeType = 0");
        db.execSQL("update tRoute set routeType = 16 where routeType = 1");
        db.execSQL("update tRoute set routeType = 18 where routeType = 2");
        db.execSQL("update tRoute set routeType = 19 where routeType = 3");
        db.execSQL("update tRoute set routeType = 20 where routeType = 4");
        db.execSQL("update tRoute set routeType = 21 where routeType = 5");
        db.execSQL("update tRoute set routeType = 10 where routeType = -1");
        db.execSQL("update tRoute set routeType = routeType + 10  where routeType >= 6 and routeType <= 9");

        db.execSQL("update tInAppShareRoute set routeType = 10 where routeType = 0");
        db.execSQL("update tInAppShareRoute set routeType = 16 where routeType = 1");
        db.execSQL("update tInAppShareRoute set routeType = 18 where routeType = 2");
        db.execSQL("update tInAppShareRoute set routeType = 19 where routeType = 3");
        db.execSQL("update tInAppShareRoute set routeType = 20 where routeType = 4");
        db.execSQL("update tInAppShareRoute set routeType = 21 where routeType = 5");
        db.execSQL("update tInAppShareRoute set routeType = 10 where routeType = -1");
        db.execSQL("update tInAppShareRoute set routeType = routeType + 10  where routeType >= 6 and routeType <= 9");
      }catch(Exception ignore) {}
    }
    case 35: {
      db.execSQL("CREATE TABLE tImportedLocation (_id \t\t\t\tINTEGER PRIMARY KEY,rid \t\t\t\tINTEGER default -1,lat \t\t\t\tREAL,lng \t\t\t\tREAL,lat1 \t\t\tREAL,lng1 \t\t\tREAL,alt \t\t\t\tREAL default -999,speed \t\t\tREAL default -999,bearing \t\t\tREAL default -999,accuracy \t\tREAL default -999,positionTime \tINTEGER default 0)");
      db.execSQL("CREATE INDEX idx_imported_location_rid ON tImportedLocation(rid)");
    }
    case 36: {
      DatabaseStatementRunner.execAll(db,
        "CREATE TABLE tImportedRoute (_id INTEGER PRIMARY KEY,sid INTEGER default 0,routeName TEXT default'',routeType INTEGER default -1,routeDesc TEXT default'',routeType2 TEXT default'',arrowFrequency INTEGER default 0,speedThreshold INTEGER default 0,driveId TEXT default'',beginTime INTEGER default 0,endTime INTEGER default 0,duration INTEGER default 0,photos INTEGER default 0,distance REAL default 0,averageSpeed REAL default 0,maxSpeed REAL default 0,points TEXT default'',link TEXT default'',autoMarkStop INTEGER default 0,markEveryKm INTEGER default 0,selected INTEGER default 0,color INTEGER default 0,width INTEGER default 0,mulu TEXT default 'Others',shareTime INTEGER default 0)",
        "CREATE UNIQUE INDEX idx_imroute_time ON tImportedRoute(beginTime, endTime)",
        "CREATE TABLE tImportedMarker (_id INTEGER PRIMARY KEY,rid INTEGER default -1,lat REAL,lng REAL,selected INTEGER default 0,color INTEGER default 0,markerDesc TEXT default'',mulu TEXT default 'Others',makeTime INTEGER default 0)",
        "CREATE UNIQUE INDEX idx_immarker_rmt ON tImportedMarker(rid, makeTime)"
      );
    }
    case 37: {
      // Only a file already at 36 has the imported tables without mulu. For older files, case 36
      // has just created them with the column.
      if (oldVersion == 36) {
        try {
          db.execSQL("ALTER TABLE tImportedRoute ADD mulu TEXT default 'Others'");
          db.execSQL("ALTER TABLE tImportedMarker ADD mulu TEXT default 'Others'");
        } catch (Exception e) {
          Log.e("MyTracks", "Exception when upgrading DB", e);
        }
      }
      // Every imported route's mulu is first set to its beginTime, converted from milliseconds to
      // seconds and formatted as a "YYYY-MM-DD HH:MM:SS" text in UTC. The loop below then
      // overrides this for routes that are grouped together.
      db.execSQL("update tImportedRoute set mulu = strftime('%Y-%m-%d %H:%M:%S', beginTime/1000, 'unixepoch')");
      long lastBt = 0;
      String lastMulu = "";
      Map<Long, String> routeId2MuluMap = new HashMap<>();
      Map<Long, String> markerId2MuluMap = new HashMap<>();
      Log.e("MyTracks", "===Begin to edit mulu");
      Cursor routeCursor = db.query("tImportedRoute", new String[] {
              "_id", "beginTime", "mulu" },
          null, null, null, null, " _id ASC ");
      // Routes are read in _id order. A route begun less than 3000 ms after the previous route
      // inherits the current group's mulu, and gaps are measured from route to route, so a chain
      // can extend a group. For example, begin times 5000, 6500, 8000 and 12000 put the second and
      // third routes under the first route's mulu. At the fourth route, the 4000 ms gap starts a
      // new group with its own mulu. A begin time equal to or earlier than the previous one also
      // starts a new group.
      while (routeCursor.moveToNext()) {
        long id = routeCursor.getLong(0);
        long bt = routeCursor.getLong(1);
        String mulu = routeCursor.getString(2);
        if (lastBt > 1000) {	// over 1 sec
          // routes begun within 3 seconds after the previous one share its mulu
          if (bt <= lastBt || bt - lastBt >= DateUtils.SECOND_IN_MILLIS *3) {
            lastMulu = mulu;
          } else {
            routeId2MuluMap.put(id, lastMulu);
          }
          // Every route reached while lastBt exceeds 1000 gets a marker entry. A route that starts
          // a new group maps to its own mulu. A route handled by the else branch, such as the
          // first, gets no entry, so its markers keep their stored mulu.
          markerId2MuluMap.put(id, lastMulu);
        } else {
          lastMulu = mulu;
        }
        lastBt = bt;
      }
      routeCursor.close();

      // One ContentValues is reused across both loops. Each put replaces the single "mulu" key, so
      // no earlier value leaks into the next update.
      ContentValues values = new ContentValues();
      for (Map.Entry<Long, String> entry : routeId2MuluMap.entrySet()) {
        values.put("mulu", entry.getValue());
        try {
          db.update("tImportedRoute", values, "_id=" + entry.getKey(), null);
        } catch (SQLException e) {
          Log.e("MyTracks", "SQLException when edit imported route mulu in " + entry, e);
        }
      }

      for (Map.Entry<Long, String> entry : markerId2MuluMap.entrySet()) {
        values.put("mulu", entry.getValue());
        try {
          // Markers are matched to routes through rid, which holds the route's _id. A single
          // update can therefore change several markers.
          db.update("tImportedMarker", values, "rid=" + entry.getKey(), null);
        } catch (SQLException e) {
          Log.e("MyTracks", "SQLException when edit imported marker mulu in " + entry, e);
        }
      }
      Log.e("MyTracks", "===End of editing mulu");
      Log.d("MyTracks", "--------DB Upgrading to 37 finished.-----------");
    }
  }
	}

}
