package app.core;

import androidx.lifecycle.c0_2;
import androidx.lifecycle.u0_2;

public class SessionViewModel extends u0_2 {

    public final c0_2 liveData;

    public SessionViewModel() {
        super();

        liveData = (c0_2) DispatchWrapper.getInstance().target;
    }

}
