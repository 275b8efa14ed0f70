// Stand-in for Play services Tasks' RuntimeExecutionException (com.google.android.gms.tasks): thrown by
// Task.getResult() of a failed task, around its exception.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
