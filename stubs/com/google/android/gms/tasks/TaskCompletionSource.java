// Stand-in for Play services Tasks' TaskCompletionSource (com.google.android.gms.tasks): makes a Task and
// completes it with a result or an exception, telling its listeners.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TaskCompletionSource<TResult> {
    private final TaskImpl task = new TaskImpl();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    /**
     * Unlike Play services, where setException rejects a null exception, this stub takes null and
     * leaves the task successful with a null result.
     */
    public void setException(Exception e) {
        task.complete(null, e);
    }

    private final class TaskImpl extends Task<TResult> {
        private final List<Runnable> pending = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized void complete(TResult value, Exception error) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = error;
            for (Runnable listener : pending) listener.run();
            pending.clear();
        }

        private synchronized void whenComplete(Runnable listener) {
            if (complete) listener.run(); else pending.add(listener);
        }

        @Override public synchronized boolean isComplete() { return complete; }
        @Override public synchronized boolean isSuccessful() { return complete && exception == null; }
        /**
         * This is always false here because this stub has no CancellationToken constructor. In
         * Play services, a source built with a token can end canceled.
         */
        @Override public boolean isCanceled() { return false; }
        @Override public synchronized Exception getException() { return exception; }

        @Override
        public synchronized TResult getResult() {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            if (exception != null) throw new RuntimeExecutionException(exception);
            return result;
        }

        @Override
        public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
            if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
            return getResult();
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
        }

        @Override
        public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
            whenComplete(() -> {
                if (exception == null) executor.execute(() -> listener.onSuccess(result));
            });
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
        }

        @Override
        public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
            whenComplete(() -> {
                if (exception != null) executor.execute(() -> listener.onFailure(exception));
            });
            return this;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
        }

        @Override
        public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
            whenComplete(() -> executor.execute(() -> listener.onComplete(this)));
            return this;
        }
    }
}
