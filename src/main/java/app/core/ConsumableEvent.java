package app.core;

/**
 * A wrapper for data exposed via a LiveData that represents an event.
 */
public final class ConsumableEvent {
    public boolean handled = false;
    public final Object content;

    public ConsumableEvent(Object value) {
       content = value;
    }

}
