package app.core;

import android.location.Location;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SessionViewModel extends ViewModel {

    // The latest location, posted by the location service GPL.
    public static final MutableLiveData<Location> currentLocation = new MutableLiveData<>();

    public final MutableLiveData<Location> liveData;

    public SessionViewModel() {
        super();

        liveData = currentLocation;
    }

}
