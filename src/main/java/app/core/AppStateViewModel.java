package app.core;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

public class AppStateViewModel extends androidx.lifecycle.AndroidViewModel {

    public final MutableLiveData orientation;
    public final MutableLiveData trackList;
    public final MutableLiveData statistics;
    public final MutableLiveData selectedTrack;

    public final MutableLiveData loading;

    public AppStateViewModel(Application application) {
        super(application);

        orientation = new MutableLiveData();
        trackList = new MutableLiveData();
        statistics = new MutableLiveData();
        selectedTrack = new MutableLiveData();

        loading = new MutableLiveData();

        int value = application.getResources().getConfiguration().orientation;
        orientation.setValue(value);
    }

}
