package export;

import android.content.Context;
import android.net.Uri;

import com.obvarex.android.mytracks.StatusCallback;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.io.ExporterStartRunnable;
import com.obvarex.android.mytracks.io.TrackExportRunnable;

import java.util.concurrent.Executor;

/**
 * Starts the export of one route to a file the user picked, on the given executor:
 * type GPX, KML, KMZ or CSV; mode 1 my route, mode 2 an imported route.
 */
public final class ExportHelper {

    private ExportHelper() {
    }

    public static void exportRoute(Context context, Executor executor, TrackDatabase db, MyRouteBean route, String exportType,
                                   int mode, Uri uri, String fileName, StatusCallback listener) {
        if ("KMZ".equalsIgnoreCase(exportType)) {
            executor.execute(new ExporterStartRunnable(context, db, route, mode, uri, listener));
        } else if ("GPX".equalsIgnoreCase(exportType)) {
            executor.execute(new TrackExportRunnable(context, db, route, mode, uri, fileName, listener, 0));
        } else if ("KML".equalsIgnoreCase(exportType)) {
            executor.execute(new TrackExportRunnable(context, db, route, mode, uri, fileName, listener, 1));
        } else {
            executor.execute(new TrackExportRunnable(context, db, route, mode, uri, fileName, listener, 2));
        }
    }
}
