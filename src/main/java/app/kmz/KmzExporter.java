/*
 * Exports one recorded route as a KMZ archive. The archive is a zip whose doc.kml entry holds the
 * KML document, followed by one images/ entry for each attached photo. A constructor copies the
 * route's name, times, type and speed threshold and opens the zip stream. writeKmz then gathers
 * photos, opens the doc.kml entry, wraps the zip in the shared writer field and calls writeKml.
 * writeKml writes the header and styles, then the optional photo, marker and track folders through
 * startFolder, writePlacemark, startSimpleArrayData and writeValue, which all print to that
 * writer. After that the photo bytes follow, the zip is closed and the listener's onComplete is
 * called.
 */
package app.kmz;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.StatusCallback;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.LocationBean;
import com.obvarex.android.mytracks.bean.MarkerBean;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.PhotoBean;

import app.geometry.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class KmzExporter {
    /**
     * Target archive. It is null only when the Uri constructor could not open the output, and then
     * writeKmz returns early without writing anything.
     */
    public final ZipOutputStream zipOutput;
    public final Context context;
    public final MyRouteBean route;
    public final String fileName;
    public final String routeName;
    public final String routeDesc;
    public final String unitName;
    public final long beginTime;
    public final long endTime;
    public final StatusCallback listener;
    /**
     * Altitude calibration preference, truncated to whole units by the int cast, so 12.7 becomes
     * 12. It is added to every written altitude but not to the elevation statistics.
     */
    public final int altitudeOffset;
    /**
     * Set to true when writeKmz catches an IOException. Nothing resets it, so one instance reports
     * a single export.
     */
    public boolean failed;
    /**
     * Assigned in writeKmz just before writeKml. writeKml and all the helper writers print through
     * it, so they must not be called before that point.
     */
    public PrintWriter writer;
    public final int routeType;
    public final int speedThreshold;
    public final TrackDatabase trackDatabase;
    /**
     * Selects the data sources. Mode 1 adds photos, uses the sorted marker query and reads
     * locations with route id -1. Any other value uses the range marker query and this route's
     * lid.
     */
    public final int mode;
    /**
     * Writes to an already opened file stream. The zip wrapper is created unconditionally, so
     * zipOutput is never null with this constructor.
     */
    public KmzExporter(Context ctx, TrackDatabase db, MyRouteBean route, int mode, FileOutputStream out, StatusCallback listener) {
        this.context=ctx;
        this.trackDatabase=db;
        this.route=route;
        this.mode = mode;
        this.listener=listener;
        this.altitudeOffset = (int) TrackUtils.getPrefFloat(context,"pref_altitude_calibration");
        this.routeName=this.route.getRouteName();
        this.routeDesc=this.route.getRouteDesc();
        this.beginTime=this.route.getBeginTime();
        this.endTime=this.route.getEndTime();
        this.routeType=this.route.getRouteType();
        this.speedThreshold=this.route.getSpeedThreshold();
        this.unitName=TrackUtils.getDistanceUnit(this.context,this.routeType);
        // Needs routeName and beginTime, so it must stay after those assignments.
        this.fileName=buildFileName();
        this.zipOutput= new ZipOutputStream(out);
    }
    /**
     * Opens the output through the content resolver. On FileNotFoundException it shows a short
     * toast, logs the error and leaves zipOutput null.
     */
    public KmzExporter(Context ctx, TrackDatabase db, MyRouteBean route, int mode, Uri uriFile, StatusCallback listener) {
        this.context=ctx;
        this.trackDatabase=db;
        this.route=route;
        this.mode = mode;
        this.listener=listener;
        this.altitudeOffset = (int) TrackUtils.getPrefFloat(context,"pref_altitude_calibration");
        this.routeName=this.route.getRouteName();
        this.routeDesc=this.route.getRouteDesc();
        this.beginTime=this.route.getBeginTime();
        this.endTime=this.route.getEndTime();
        this.routeType=this.route.getRouteType();
        this.speedThreshold=this.route.getSpeedThreshold();
        this.unitName=TrackUtils.getDistanceUnit(this.context,this.routeType);
        this.fileName=buildFileName();
        ZipOutputStream zipOutputStream;
        try {
            OutputStream outputStream = context.getContentResolver().openOutputStream(uriFile);
            zipOutputStream=new ZipOutputStream(outputStream);
        } catch (FileNotFoundException e) {
            // Posted to the main looper so the toast is shown on the UI thread even when the
            // exporter is built on a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.file_not_found_error, Toast.LENGTH_SHORT).show());
            zipOutputStream=null;
            Log.e("MyTracks","Cannot create a file when Exporting kmz file2---",e);
        }
        this.zipOutput=zipOutputStream;
    }
    /**
     * Copies one image file into the archive under images/ plus the part of the path after the
     * last separator, so x/y/pic.jpg becomes images/pic.jpg. This is the same name writeKml uses
     * in the PhotoOverlay href.
     */
    public static void writePhoto(ZipOutputStream output, String picPath) throws IOException {
        Log.d("MyTracks","begin to write photo to kmz:"+picPath);
        File pic=new File(picPath);
        // The entry is opened before the file is read. A missing or unreadable file is therefore
        // only logged and leaves an empty or partial entry instead of aborting the export.
        output.putNextEntry(new ZipEntry("images"+File.separator+picPath.substring(picPath.lastIndexOf(File.separator) +1)));
        FileInputStream input=null;
        try {
            input = new FileInputStream(pic);
            // Streams the file in 8 KB chunks, so this loop never holds a whole image in memory.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        }catch (FileNotFoundException e){
            Log.e("MyTracks","File not found:"+picPath,e);
        }catch (IOException e){
            Log.e("MyTracks","IOException",e);
        }finally {
            if(input!=null){
                // Closing here may itself throw IOException, which propagates to writeKmz and ends
                // the export as failed.
                input.close();
            }
        }
        // Reached only when close did not throw. It finishes this entry so the next photo gets its
        // own.
        output.closeEntry();
        Log.d("MyTracks","end to write photo----.");
    }
    /**
     * Built from the route name passed through toTrackName, then an underscore and a 14-digit
     * begin timestamp in the default time zone, then .kmz.
     */
    public String buildFileName(){
        Date beginDate= new Date(beginTime);
        SimpleDateFormat sdf=new SimpleDateFormat("_yyyyMMddHHmmss", Locale.US);
        return XmlUtils.toTrackName(this.routeName)+sdf.format(beginDate)+".kmz";
    }
    /**
     * Logs the message and forwards it to the listener when one is set.
     */
    public void notifyProgress(String msg){
        Log.d("MyTracks", "-----" + msg);
        if(this.listener!=null){
            this.listener.onMessage(msg);
        }
    }
    /**
     * Runs the whole export. When a listener is set, its onComplete is called once whether the
     * stream was missing, writing failed or everything succeeded.
     */
    public void writeKmz(){
        Log.d("MyTracks","WriteKmz------");
        if(zipOutput==null){
            Log.e("MyTracks","No kmz output stream, nothing written.");
            if(this.listener!=null)this.listener.onComplete();
            return;
        }
        try{
            notifyProgress(fileName+"\nwrite kmz file---");
            ArrayList<PhotoBean> photos=null;
            // Photo lookup and location assignment happen before any KML is written because
            // writeKml needs the photo list for the PhotoOverlay folder.
            if(this.mode==1){
                photos=TrackUtils.queryPhotos(this.context,beginTime,endTime);
                this.trackDatabase.assignPhotoLocations(beginTime,endTime,photos);
            }
            String nickName= TrackUtils.getSettingString(this.context, "pref_nickname_by_aid","");
            ZipEntry entry=new ZipEntry("doc.kml");
            zipOutput.putNextEntry(entry);
            // The writer wraps the zip stream directly, so everything writeKml prints lands in the
            // doc.kml entry as long as it is flushed before closeEntry.
            this.writer = new PrintWriter(zipOutput);
            writeKml(nickName,photos);
            zipOutput.closeEntry();
            Log.d("MyTracks","begin to write photo files ");
            // Photos are stored after doc.kml, in list order, each with its own progress message
            // such as photo 2-5.
            if(photos!=null){
                int count=photos.size();
                Log.d("MyTracks","photo count="+count);
                int i=0;
                for(PhotoBean photo:photos){
                    String picPath=photo.getPath();
                    notifyProgress(fileName+"\nwrite photo: "+(++i)+"-"+count) ;
                    Log.d("MyTracks"," write photo:"+String.valueOf(i)+"/"+count);
                    writePhoto(zipOutput,picPath);
                }
            }else{
                Log.d("MyTracks","No photos!----");
            }
            notifyProgress(fileName+"\nDone.") ;
        } catch (IOException e){
            Log.e("MyTracks","IO Exception when writing kmz file",e);
            // The failure is only recorded and reported. The zip is still closed and the listener
            // still notified below.
            failed=true;
            notifyProgress("Export KMZ failed");
        } finally{
            if(zipOutput!=null){//need to be closed, no matter what happens in the above code.
                try{
                    zipOutput.close();
                }catch(IOException e){
                    Log.e("MyTracks","unable to close kmz output stream.");
                }
            }
        }
        if(this.listener!=null)this.listener.onComplete();
    }
    /**
     * Opens a Folder with the given name, expanded by default, and the caller writes the closing
     * tag. It does nothing when no writer is set.
     */
    public void startFolder(String folderName){
        if(this.writer!=null){
            TrackUtils.printPrefixedLine(folderName, new StringBuilder("<Folder><name>"), "</name>", this.writer);
            this.writer.println("<open>1</open>");
        }
    }
    /**
     * Prints one array value. Negative values become an empty gx:value, so -1 prints an empty
     * element while 0 prints 0.0, and each array keeps one entry per location.
     */
    public void writeValue(float value){
        if (value >= 0) {
            this.writer.println("<gx:value>" + value + "</gx:value>");
        } else {
            this.writer.println("<gx:value></gx:value>");
        }
    }
    /**
     * Writes the KML document in a fixed order: header and styles, then the photo folder, the
     * markers folder and the track folder, then the closing tags. Each folder is skipped when it
     * would be empty.
     */
    public void writeKml(String nickName,ArrayList<PhotoBean> photos) {
        Log.d("MyTracks","Now begin to write kml in kmz file---");
        PrintWriter printWriter=this.writer;
        String desc=this.routeDesc;
        if (printWriter != null) {
            printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            printWriter.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\"");
            printWriter.println("xmlns:gx=\"http://www.google.com/kml/ext/2.2\"");
            printWriter.println("xmlns:atom=\"http://www.w3.org/2005/Atom\">");
            printWriter.println("<Document>");
            printWriter.println("<open>1</open>");
            printWriter.println("<visibility>1</visibility>");
            TrackUtils.printPrefixedLine(routeName, new StringBuilder("<name>"), "</name>", printWriter);
            TrackUtils.printPrefixedLine(desc, new StringBuilder("<description>"), "</description>", printWriter);
            TrackUtils.printPrefixedLine("Created by My Tracks from Jamie Sample", new StringBuilder("<atom:author><atom:name>"), "</atom:name></atom:author>", printWriter);
            // The track style is referenced by the tour placemark. The icon styles below are
            // referenced by styleUrl values such as #start, #end and #waypoint.
            printWriter.println("<Style id=\"track\">");
            printWriter.println("<LineStyle><color>7f0000ff</color><width>4</width></LineStyle>");
            printWriter.println("<IconStyle>");
            printWriter.println("<scale>1.3</scale>");
            printWriter.println("<Icon><href>http://earth.google.com/images/kml-icons/track-directional/track-0.png</href></Icon>");
            printWriter.println("</IconStyle>");
            printWriter.println("</Style>");
            writeIconStyle(32, 1, "start", "http://maps.google.com/mapfiles/kml/paddle/grn-circle.png");
            writeIconStyle(32, 1, "end", "http://maps.google.com/mapfiles/kml/paddle/red-circle.png");
            writeIconStyle(20, 2, "statistics", "http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png");
            writeIconStyle(20, 2, "waypoint", "http://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png");
        } else {
            Log.e("MyTracks","printWriter == null");
        }
        Log.d("MyTracks","1. header finished---");
        // Write a folder with all the photos.
        if (this.mode == 1 && photos != null && !photos.isEmpty()) {
            startFolder("Photos");
            for(PhotoBean photo:photos){
                if(printWriter!=null) {
                    //<Photooverly>
                    String picPath = photo.getPath();
                    String pictureName = picPath.substring(picPath.lastIndexOf(File.separator) + 1);
                    printWriter.println("<PhotoOverlay>");
                    TrackUtils.printPrefixedLine(pictureName, new StringBuilder("<name>"), "</name>", printWriter);
                    printWriter.println("<description><![CDATA[]]></description>");
                    printWriter.println("<open>1</open>");
                    printWriter.println("<visibility>1</visibility>");
                    TrackUtils.printPrefixedLine(nickName, new StringBuilder("<atom:author><atom:name>"), "</atom:name></atom:author>", printWriter);
                    // The timestamp comes from the photo's take time and the point from its stored
                    // longitude and latitude; writeKmz passed the list through
                    // assignPhotoLocations beforehand.
                    printWriter.println("<TimeStamp><when>" + XmlUtils.formatUtc(photo.getTakeTime()) + "</when></TimeStamp>");
                    printWriter.println("<styleUrl>#waypoint</styleUrl>");
                    printWriter.println("<Icon> <href>images" + File.separator + pictureName + "</href> </Icon>");
                    printWriter.println("<rotation>0</rotation>");
                    printWriter.println("<ViewVolume>  <near>1000</near>  <leftFov>-60</leftFov>  <rightFov>60</rightFov>  <bottomFov>-60</bottomFov>  <topFov>60</topFov></ViewVolume>");
                    printWriter.println("<Point><coordinates>" + photo.getLongitude() + "," + photo.getLatitude() + "</coordinates></Point>");
                    printWriter.println("<shape>rectangle</shape>");
                    printWriter.println("</PhotoOverlay>");
                }else{
                    Log.e("MyTracks","printWriter == null");
                }
            }
            if(printWriter!=null) printWriter.println("</Folder>");
        }
        Log.d("MyTracks","2. photoOverlay finished---");
        // Write waypoints.
        Context theContext=this.context;
        // Mode 1 uses the sorted marker query and other modes use the time-range query. Each
        // marker becomes a waypoint placemark at altitude 0.
        ArrayList<MarkerBean> markers=this.mode == 1? this.trackDatabase.getSortedMarkers(1,beginTime,endTime): this.trackDatabase.getMarkersInRange(beginTime,endTime);
        if(!markers.isEmpty()) {
            startFolder(theContext.getString(R.string.tab_markers));
            for(MarkerBean marker:markers){
                writePlacemark(marker.getTitle(), "", "waypoint", (float) marker.getLatitude(), (float) marker.getLongitude(), 0, marker.getMakeTime());
            }
            if(printWriter!=null) printWriter.println("</Folder>");
        }
        Log.d("MyTracks","3. markers finished---");
        // Write locations.
        TrackDatabase trackDb=this.trackDatabase;
        MyRouteBean theRoute = this.route;
        ArrayList<LocationBean> locations;
        // Mode 1 passes -1 as the route id, while other modes pass this route's lid. Both filter
        // by the route's speed threshold and time range.
        if(this.mode == 1) {
            locations = trackDb.getFilteredLocations(this.speedThreshold, this.beginTime, this.endTime, -1);
        }else{
            long rid= theRoute.getLid();
            locations = trackDb.getFilteredLocations(this.speedThreshold, this.beginTime, this.endTime, rid);
        }
        int locationCount=locations.size();
        // With no locations, the whole track folder is left out, including the start and end
        // placemarks and the statistics.
        if(locationCount>0) {
            startFolder(theContext.getString(R.string.recording_track));

            // The first location supplies the start placemark, and its altitude includes the
            // calibration offset.
            LocationBean firstLocation = locations.get(0);
            float firstLatitude = (float) firstLocation.getLatitude();
            float firstLongitude = (float) firstLocation.getLongitude();
            float firstAltitude = (float) firstLocation.getAltitude() + this.altitudeOffset;
            long firstTime = firstLocation.getLocationTime();
            if(printWriter!=null) writePlacemark(theContext.getString(R.string.description_track_start),
                    "",  "start", firstLatitude, firstLongitude, firstAltitude,
                    firstTime);
            // The tour placemark holds a gx:MultiTrack with a single gx:Track, with interpolation
            // off and absolute altitudes.
            if(printWriter!=null) printWriter.println("<Placemark id=\"tour\">");
            if(printWriter!=null) TrackUtils.printPrefixedLine(routeName, new StringBuilder("<name>"), "</name>", printWriter);
            if(printWriter!=null) printWriter.println("<description></description>");
            if(printWriter!=null) printWriter.println("<styleUrl>#track</styleUrl>");
            if(printWriter!=null) printWriter.println("<gx:MultiTrack>");
            if(printWriter!=null) printWriter.println("<altitudeMode>absolute</altitudeMode>");
            if(printWriter!=null) printWriter.println("<gx:interpolate>0</gx:interpolate>");
            if(printWriter!=null) printWriter.println("<gx:Track>");

            // gx:Track expects all when elements first and then all gx:coord elements, matched by
            // position, so the list is walked twice in the same order.
            for(LocationBean location:locations){
                long locationTime = location.getLocationTime();
                if (printWriter != null) {
                    printWriter.println("<when>" + XmlUtils.formatUtc(locationTime) + "</when>");
                }
            }

            for(LocationBean location:locations){
                float latitude = (float) location.getLatitude();
                float longitude = (float) location.getLongitude();
                float altitude = (float) location.getAltitude() + this.altitudeOffset;
                if (printWriter != null) {
                    // These coordinates are longitude, latitude and altitude separated by spaces,
                    // unlike the comma-separated Point coordinates.
                    printWriter.println("<gx:coord>" + longitude + " "
                            + latitude + " " + altitude + "</gx:coord>");
                }
            }

            if (printWriter != null) {
                printWriter.println("<ExtendedData>");
                printWriter.println("<SchemaData schemaUrl=\"#schema\">");
            }
            // Three parallel arrays follow. Each holds exactly locationCount values in list order,
            // so value i belongs to the i-th when and coord.
            startSimpleArrayData("speed");
            for(int i=0;i<locationCount;i++){
                LocationBean location=locations.get(i);
                writeValue(location.getSpeed());
            }
            if (printWriter != null) printWriter.println("</gx:SimpleArrayData>");
            startSimpleArrayData("accuracy");
            for(int i=0;i<locationCount;i++){
                LocationBean location=locations.get(i);
                writeValue(location.getAccuracy());
            }
            if (printWriter != null) printWriter.println("</gx:SimpleArrayData>");
            startSimpleArrayData("bearing");
            for(int i=0;i<locationCount;i++){
                LocationBean location=locations.get(i);
                writeValue(location.getBearing());
            }
            if (printWriter != null) printWriter.println("</gx:SimpleArrayData>");
            if (printWriter != null) {
                printWriter.println("</SchemaData>");
                printWriter.println("</ExtendedData>");
            }
            if (printWriter != null) printWriter.println("</gx:Track>");

            // The last location supplies the end placemark, which is written after the tour
            // placemark is closed.
            LocationBean lastLocation = locations.get(locationCount-1);
            float lastLatitude = (float) lastLocation.getLatitude();
            float lastLongitude = (float) lastLocation.getLongitude();
            float lastAltitude = (float) lastLocation.getAltitude() + (float) this.altitudeOffset;
            long lastTime = lastLocation.getLocationTime();
            if (printWriter != null) {
                printWriter.println("</gx:MultiTrack>");
                printWriter.println("</Placemark>");
                // The end placemark's name is the route name followed by the localized end label
                // in parentheses.
                String endMark = routeName + "(" + theContext.getString(R.string.description_track_end) + ")";
                // The route type is mapped to an index into the localized activity names.
                int index=TrackUtils.mapActivityIcon(this.routeType);
                String[] activities = theContext.getResources().getStringArray(R.array.my_activities_localized);
                String activity = activities[index];
                float totalDistance = theRoute.getDistance();
                String d = TrackUtils.formatDistance(totalDistance, unitName, true);
                long totalMillis = endTime - beginTime;
                String t = TrackUtils.formatDuration(totalMillis);
                float m = theRoute.getDistance();
                // Distance times 3600 divided by elapsed milliseconds, so 5000 over 3600000 ms
                // gives 5.0.
                float averageSpeed = m * 3600 / totalMillis;
                String averageSpeedText = TrackUtils.formatSpeed(averageSpeed, unitName, false, true);
                float maxSpeed = theRoute.getMaxSpeed();
                String maxSpeedText = TrackUtils.formatSpeed(maxSpeed, unitName, false, true);
                // Altitudes at or below -9999 are skipped, and raw altitudes are used without the
                // calibration offset. The first kept value seeds max and min, and gain sums only
                // the rises between consecutive kept values. For 100, 105, 103, 110 this gives max
                // 110, min 100 and gain 12.
                float maxAltitude = -9999f, minAltitude = -9999f, gain = 0, previous = -9999f;
                for(LocationBean location:locations){
                    float altitude = (float) location.getAltitude();
                    if (altitude <= -9999f) continue;
                    maxAltitude = previous == -9999f ? altitude : Math.max(maxAltitude, altitude);
                    minAltitude = previous == -9999f ? altitude : Math.min(minAltitude, altitude);
                    if (previous != -9999f && altitude > previous) gain += altitude - previous;
                    previous = altitude;
                }
                String maxElevation = TrackUtils.formatAltitude(maxAltitude, this.unitName, true);
                String minElevation = TrackUtils.formatAltitude(minAltitude, this.unitName, true);
                String elevationGain = TrackUtils.formatAltitude(gain, this.unitName, false);
                long theRowId = theRoute.getLid();
                // Moving time comes from the database for this route's lid and the same time
                // range. It drives the moving speed with the same 3600 scaling.
                long movingTime = trackDb.getMovingTime(theRowId, beginTime, endTime);
                String movingTimeText = TrackUtils.formatDuration(movingTime);
                float movingSpeed = theRoute.getDistance() * (float) 3600 / movingTime;
                String movingSpeedText = TrackUtils.formatSpeed(movingSpeed, unitName, false, true);
                // The pace lines reuse formatSpeed with its third argument set to true, applied to
                // the route's average speed, the moving speed and the max speed.
                String averagePace = TrackUtils.formatSpeed(theRoute.getAverageSpeed(), unitName, true, true);
                String movingPace = TrackUtils.formatSpeed(movingSpeed, unitName, true, true);
                String fastestPace = TrackUtils.formatSpeed(theRoute.getMaxSpeed(), unitName, true, true);
                // The end placemark's description is a plain-text summary of the statistics
                // computed above, ending with the begin time formatted by formatTimestamp.
                StringBuilder stringBuilder = new StringBuilder().
                        append("Created by My Tracks on Android\n\n").
                        append("Name: ").append(routeName).append("\nDescription: ").
                        append(desc).append("\nActivity type: ").append(activity)
                        .append("\nTotal distance: ").append(d)
                        .append("\nTotal time: ").append(t)
                        .append("\nMoving time: ").append(movingTimeText).append("\nAverage speed: ").append(averageSpeedText)
                        .append("\nAverage moving speed: ").append(movingSpeedText).append("\nMax speed: ").append(maxSpeedText).append("\nAverage pace: ").append(averagePace)
                        .append("\nAverage moving pace: ").append(movingPace).append("\nFastest pace: ").append(fastestPace).append("\nMax elevation: ").append(maxElevation)
                        .append("\nMin elevation: ").append(minElevation).append("\nElevation gain: ").append(elevationGain).append("\nMax grade: ")
                        .append("\nMin grade:").append("\nRecorded: ");
              writePlacemark(endMark, stringBuilder.append(TrackUtils.formatTimestamp(19, beginTime)).toString(), "end", lastLatitude, lastLongitude, lastAltitude, lastTime);
            }
            if(printWriter!=null) printWriter.println("</Folder>");
        }
        Log.d("MyTracks","4. locations finished---");
        if (printWriter != null) {
            printWriter.println("</Document>");
            printWriter.println("</kml>");
        }
        // Flushing pushes the buffered text into the zip stream. writeKmz closes the doc.kml entry
        // right after this call, so unflushed text would not land in that entry.
        printWriter.flush();
        Log.d("MyTracks","End of writing kml in kmz.---");
    }
    /**
     * Opens a named gx:SimpleArrayData, and the caller closes it after writing the values.
     */
    public void startSimpleArrayData(String type) {
        if (this.writer != null) {
            this.writer.println("<gx:SimpleArrayData name=\"" + type + "\">");
        }
    }
    /**
     * Writes a point placemark and requires the writer field to be set. An altitude above -9999
     * gives a three-part coordinate; otherwise only longitude and latitude are written.
     */
    public void writePlacemark(String name, String description, String iconStyleId, float latitude, float longitude, float altitude, long time) {
        this.writer.println("<Placemark>");
        TrackUtils.printPrefixedLine(name, new StringBuilder("<name>"), "</name>", this.writer);
            TrackUtils.printPrefixedLine(description, new StringBuilder("<description>"), "</description>", this.writer);
            this.writer.println("<TimeStamp><when>" + XmlUtils.formatUtc(time) + "</when></TimeStamp>");
            this.writer.println("<styleUrl>#" + iconStyleId + "</styleUrl>");
            this.writer.println("<Point>");
            if(altitude>-9999) {
                this.writer.println("<coordinates>" + longitude + "," + latitude+ "," + altitude + "</coordinates>");
            }else {
                this.writer.println("<coordinates>" + longitude + "," + latitude + "</coordinates>");
            }
            this.writer.println("</Point>");
        this.writer.println("</Placemark>");
    }
    /**
     * Writes a named icon style at scale 1.3 whose hot spot is x and y pixels. The start and end
     * styles use 32,1 and the other two use 20,2.
     */
    public void writeIconStyle(int x, int y, String type, String href) {
        PrintWriter writer=this.writer;
        writer.println("<Style id=\"" + type + "\"><IconStyle>");
        writer.println("<scale>1.3</scale>");
        writer.println("<Icon><href>" + href + "</href></Icon>");
        writer.println("<hotSpot x=\"" + x + "\" y=\"" + y + "\" xunits=\"pixels\" yunits=\"pixels\"/>");
        writer.println("</IconStyle></Style>");
    }

}
