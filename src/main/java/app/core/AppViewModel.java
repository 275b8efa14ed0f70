/*
 * Holds one Integer LiveData tied to the application, with no value until one is set.
 */
package app.core;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

public class AppViewModel extends androidx.lifecycle.AndroidViewModel {

    public final MutableLiveData<Integer> data;

    public AppViewModel(Application application) {
        super(application);

        data = new MutableLiveData<>();
    }
}
