package filter;

/** Moving average over the last few values (the route chart smooths altitude and speed with it). */
public final class SmoothedValue {
    private final double[] values;
    private int count;
    private int next;

    public SmoothedValue(int size) {
        values = new double[size];
    }

    public void add(double value) {
        values[next] = value;
        next = (next + 1) % values.length;
        if (count < values.length) count++;
    }

    /** The average of the values kept, NaN before the first one. */
    public double value() {
        if (count == 0) return Double.NaN;
        double sum = 0;
        for (int i = 0; i < count; i++) sum += values[i];
        return sum / count;
    }
}
