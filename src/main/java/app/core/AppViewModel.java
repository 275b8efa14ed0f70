package app.core;

import android.app.Application;

import androidx.lifecycle.c0_2;

public class AppViewModel extends androidx.lifecycle.a_2 {

    public final c0_2 data;

    public AppViewModel(Application application) {
        super(application);

        data = new c0_2();
    }
}
