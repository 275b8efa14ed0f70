package app.core;

import android.app.Application;

import androidx.lifecycle.c0_2;

public class AppStateViewModel extends androidx.lifecycle.a_2 {

    public final c0_2 orientation;
    public final c0_2 trackList;
    public final c0_2 statistics;
    public final c0_2 selectedTrack;

    public final c0_2 loading;

    public AppStateViewModel(Application application) {
        super(application);

        orientation = new c0_2();
        trackList = new c0_2();
        statistics = new c0_2();
        selectedTrack = new c0_2();

        loading = new c0_2();

        int value = application.getResources().getConfiguration().orientation;
        orientation.i(value);
    }

}
