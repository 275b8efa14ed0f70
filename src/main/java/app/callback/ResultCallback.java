/*
 * Callback that receives an Outcome once an operation completes.
 */
package app.callback;

public interface ResultCallback {
    void onComplete(Outcome result);
}
