/*
 * Classifies a count by parity, with odd meaning boundary; a negative odd count gives a remainder
 * of -1, so it is not boundary.
 */
package app.geom;

public final class Mod2BoundaryNodeRule {
    public static final Mod2BoundaryNodeRule INSTANCE = new Mod2BoundaryNodeRule();
    public static final Mod2BoundaryNodeRule DEFAULT = INSTANCE;

    public final boolean isBoundary(int i) {
        return i % 2 == 1;
    }

    public final String toString() {
        return "Mod2 Boundary Node Rule";
    }
}
