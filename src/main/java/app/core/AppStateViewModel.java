/*
 * Holds Integer LiveData values that observers share, plus a menu event channel; only orientation
 * gets a value when the model is built.
 */
package app.core;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class AppStateViewModel extends AndroidViewModel {

    public final MutableLiveData<Integer> orientation;
    public final MutableLiveData<Integer> trackList;
    public final MutableLiveData<Integer> statistics;
    public final MutableLiveData<Integer> selectedTrack;

    public final MutableLiveData<Integer> loading;
    // ConsumableEvent(101) eraser, ConsumableEvent(102) offline map: posted by MainActivity5's menu, read by the map tab
    public final MutableLiveData<ConsumableEvent> menuEvent = new MutableLiveData<>();

    public AppStateViewModel(Application application) {
        super(application);

        orientation = new MutableLiveData<>();
        trackList = new MutableLiveData<>();
        statistics = new MutableLiveData<>();
        selectedTrack = new MutableLiveData<>();

        loading = new MutableLiveData<>();

        // Seeds orientation from the application's current configuration, so its first observer
        // gets a value at once. The other Integer fields stay unset until something posts to them.
        int value = application.getResources().getConfiguration().orientation;
        orientation.setValue(value);
    }

}
