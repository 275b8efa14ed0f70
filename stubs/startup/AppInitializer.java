// Stand-in for the outside SDK start-up call that MyApplication.onCreate makes
// (AppInitializer.initialize(context, 2, application)): the SDK is not part of this build and its work is unknown,
// so the stand-in only logs that start-up ran.
package startup;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class AppInitializer {
    private AppInitializer() {
    }

    public static void initialize(Context context, int mode, Application application) {
        Log.d("MyTracks", "AppInitializer: start-up, mode " + mode + ", " + application.getPackageName());
    }
}
