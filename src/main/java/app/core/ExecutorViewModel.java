/*
 * Pairs a single-thread executor, which runs tasks one at a time in order, with an untyped result
 * LiveData.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorViewModel extends ViewModel {
    public final ExecutorService executor;
    public final MutableLiveData result;

    public ExecutorViewModel() {
        super();
        executor = Executors.newSingleThreadExecutor();
        result = new MutableLiveData();
    }

    @Override
    protected final void onCleared() {
        // Interrupts running work and drops queued tasks once the ViewModel is cleared.
        executor.shutdownNow();
    }
}
