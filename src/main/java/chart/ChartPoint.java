package chart;

/** A point on the route chart's x axis: minutes since the route began; combine adds another point's offset. */
public final class ChartPoint {
    public double x;

    public ChartPoint() {
    }

    public ChartPoint(ChartPoint other) {
        x = other.x;
    }

    public void combine(ChartPoint other) {
        x += other.x;
    }
}
