/*
 * Holds a point list and its x and y bounds in final fields, with value-based equality, hashing
 * and a text form. equals compares all five fields, and compares the list by its own equals.
 */
package com.obvarex.android.mytracks.main;

import java.util.ArrayList;
import java.util.Objects;

/** Stats snapshot. */
public final class StatsSnapshot
{
    public final ArrayList points;
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;
    
    public StatsSnapshot(ArrayList points, double minX, double maxX, double minY, double maxY)
    {
        this.points = points;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }
    
    @Override
    public String toString()
    {
        final Object[] values = new Object[5];
        values[0] = points;
        values[1] = minX;
        values[2] = maxX;
        values[3] = minY;
        values[4] = maxY;
        final String[] names;
        // The labels are the single letters a to e from a fixed string, paired by position with
        // the values array, so the output reads like StatsSnapshot[a=[...], b=0.0, c=10.0, d=-5.0,
        // e=5.0].
        if ("a;b;c;d;e".length() == 0)
        {
            names = new String[0];
        }
        else
        {
            names = "a;b;c;d;e".split(";");
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(StatsSnapshot.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++)
        {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            // No separator follows the last pair.
            if (i != names.length - 1)
            {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof StatsSnapshot)
        {
            final StatsSnapshot other = (StatsSnapshot)obj;
            // Bounds are compared with ==, so a NaN bound makes two snapshots unequal.
            if (minX == other.minX && maxX == other.maxX && minY == other.minY && maxY == other.maxY
                    && Objects.equals(points, other.points))
            {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // Each double is reduced to its 64-bit pattern and folded into an int by xoring its high
        // and low halves. The four folded bounds are chained with factor 31, the sum is multiplied
        // by 31 once more, and the list's hash is added.
        final long minXBits = Double.doubleToLongBits(minX);
        final long maxXBits = Double.doubleToLongBits(maxX);
        final long minYBits = Double.doubleToLongBits(minY);
        final long maxYBits = Double.doubleToLongBits(maxY);
        return Objects.hashCode(points) + ((((int)(minXBits ^ minXBits >>> 32) * 31
                + (int)(maxXBits ^ maxXBits >>> 32)) * 31
                + (int)(minYBits ^ minYBits >>> 32)) * 31
                + (int)(maxYBits >>> 32 ^ maxYBits)) * 31;
    }
}
