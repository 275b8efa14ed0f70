/*
 * Holds a single String LiveData, which has no value until one is set or posted.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class LiveDataViewModel extends ViewModel {

    public final MutableLiveData<String> liveData;

    public LiveDataViewModel() {
        super();

        liveData = new MutableLiveData<>();
    }

}
