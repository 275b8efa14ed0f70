/*
 * Holds one public AtomicInteger that starts at zero and is never reassigned.
 */
package app.counter;

import java.util.concurrent.atomic.AtomicInteger;

public final class Counter {

    public final AtomicInteger count = new AtomicInteger(0);

}
