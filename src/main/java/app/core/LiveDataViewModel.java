package app.core;

import androidx.lifecycle.c0_2;
import androidx.lifecycle.u0_2;

public class LiveDataViewModel extends u0_2 {

    public final c0_2 liveData;

    public LiveDataViewModel() {
        super();

        liveData = new c0_2();
    }

}
