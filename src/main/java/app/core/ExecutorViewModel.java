package app.core;

import androidx.lifecycle.c0_2;
import androidx.lifecycle.u0_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorViewModel extends u0_2 {
    public final ExecutorService executor;
    public final c0_2 result;

    public ExecutorViewModel() {
        super();
        executor = Executors.newSingleThreadExecutor();
        result = new c0_2();
    }

    @Override
    public final void b() {
        executor.shutdownNow();
    }
}
