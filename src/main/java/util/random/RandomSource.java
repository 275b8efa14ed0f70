/*
 * Subclasses supply a java.util.Random through random(); construction goes through RandomCompat's
 * int constructor.
 */
package util.random;

import java.util.Random;

public abstract class RandomSource extends RandomCompat {
    public abstract Random random();

    public RandomSource() {
        super(0);
    }
}
