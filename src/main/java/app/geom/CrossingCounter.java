/*
 * Locates a coordinate relative to a geometry using the codes 0 for interior, 1 for boundary and 2
 * for exterior, as the polygon and line tests below assign them. Single lines and polygons are
 * answered directly. Other geometries are walked recursively by accumulate, which feeds each
 * member's code into recordResult. The two public fields are the running tally for one
 * locateInGeometry call, which resets them first, so calls on one instance must not overlap, and
 * calling accumulate alone keeps adding to the old totals.
 */
package app.geom;

import locate.PointLocation;
import model.Coordinate;
import model.Geometry;
import model.GeometryCollection;
import model.GeometryIterator;
import model.LineString;
import model.LinearRing;
import model.MultiLineString;
import model.MultiPolygon;
import model.Point;
import model.Polygon;
import sequence.CoordinateSequence;

import java.util.NoSuchElementException;

public final class CrossingCounter {
    /**
     * Set when any member reported code 0, meaning the point lies in that member's interior.
     */
    public boolean hasEndpoint;
    /**
     * Number of members that reported code 1; only its parity and whether it is positive are used.
     */
    public int crossingCount;

    /**
     * Returns exterior for an empty shell or a point outside the shell, and boundary for a point
     * on the shell ring. Otherwise the holes decide: inside a hole is exterior, on a hole's ring
     * is boundary, and a point clear of every hole is interior.
     */
    public static int locateInPolygon(Coordinate coordinate, Polygon polygon) {
        if (polygon.shell.isEmpty()) {
            return 2;
        }
        LinearRing shell = polygon.shell;
        int location;
        // The envelope test skips the ring walk for points that cannot be near the ring.
        if (!shell.getEnvelope().intersects(coordinate)) {
            location = 2;
        } else {
            location = PointLocation.locateInRing(coordinate, shell.points.coordinates);
        }
        if (location != 2) {
            if (location != 1) {
                int i = 0;
                while (true) {
                    LinearRing[] interiorRings = polygon.holes;
                    if (i >= interiorRings.length) {
                        return 0;
                    }
                    LinearRing hole = interiorRings[i];
                    int holeLocation;
                    if (!hole.getEnvelope().intersects(coordinate)) {
                        holeLocation = 2;
                    } else {
                        holeLocation = PointLocation.locateInRing(coordinate, hole.points.coordinates);
                    }
                    // A point inside a hole is outside the polygon's area.
                    if (holeLocation == 0) {
                        return 2;
                    }
                    if (holeLocation == 1) {
                        return 1;
                    }
                    i++;
                }
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    /**
     * Returns exterior outside the envelope or off the line, and interior on a point that is not
     * an end. An end coordinate is boundary only on an open line, so the first vertex of an open
     * line gives 1 and that of a closed ring gives 0.
     */
    public static int locateInLineString(Coordinate coordinate, LineString lineString) {
        if (!lineString.getEnvelope().intersects(coordinate)) {
            return 2;
        }
        CoordinateSequence seq = lineString.points;
        if (!coordinate.equals(seq.coordinates[0]) && !coordinate.equals(seq.coordinates[seq.coordinates.length - 1])) {
            return PointLocation.isOnLine(coordinate, seq) ? 0 : 2;
        }
        // an endpoint counts twice on a closed line and once on an open one
        return (lineString.isClosed() ? 2 : 1) % 2 == 1 ? 1 : 0;
    }

    public final void accumulate(Coordinate coordinate, Geometry geometry) {
        if (geometry.isEmpty()) {
            return;
        }
        if (geometry instanceof Point) {
            Coordinate pt = ((Point) geometry).getCoordinate();
            recordResult(!pt.equals2D(coordinate) ? 2 : 0);
        }
        int i = 0;
        if (geometry instanceof LineString) {
            recordResult(locateInLineString(coordinate, (LineString) geometry));
            return;
        }
        if (geometry instanceof Polygon) {
            recordResult(locateInPolygon(coordinate, (Polygon) geometry));
            return;
        }
        if (geometry instanceof MultiLineString) {
            // Members are cast to LineString, so this branch relies on every member being one.
            GeometryCollection ml = (MultiLineString) geometry;
            while (true) {
                Geometry[] geometries = ml.geometries;
                if (i < geometries.length) {
                    recordResult(locateInLineString(coordinate, (LineString) geometries[i]));
                    i++;
                } else {
                    return;
                }
            }
        } else if (geometry instanceof MultiPolygon) {
            GeometryCollection mp = (MultiPolygon) geometry;
            while (true) {
                Geometry[] geometries = mp.geometries;
                if (i < geometries.length) {
                    recordResult(locateInPolygon(coordinate, (Polygon) geometries[i]));
                    i++;
                } else {
                    return;
                }
            }
        } else if (geometry instanceof GeometryCollection) {
            // Handles any other collection; its members may be lines, polygons or further
            // collections, and each is handled by a recursive accumulate.
            GeometryCollection gc = (GeometryCollection) geometry;
            Geometry[] geometries = gc.geometries;
            int length = geometries.length;
            int i2 = 0;
            GeometryIterator nested = null;

            // walks the collection itself first, then its members, descending into nested collections
            boolean first = true;
            while (true) {
                boolean hasNext;
                if (first) {
                    hasNext = true;
                } else if (nested != null) {
                    hasNext = nested.hasNext();
                    if (!hasNext) {
                        nested = null;
                        hasNext = i2 < length;
                    }
                } else {
                    hasNext = i2 < length;
                }
                if (!hasNext) {
                    return;
                }

                Object element;
                if (first) {
                    element = gc;
                    first = false;
                } else {
                    if (nested != null && nested.hasNext()) {
                        // members of a nested collection are covered by its recursive accumulate
                        nested.next();
                        continue;
                    } else {
                        nested = null;
                        if (i2 >= length) {
                            throw new NoSuchElementException();
                        }
                        Geometry candidate = geometries[i2++];
                        if (candidate instanceof GeometryCollection) {
                            nested = new GeometryIterator((GeometryCollection) candidate);
                            element = nested.next();
                        } else {
                            element = candidate;
                        }
                    }
                }
                Geometry member = (Geometry) element;
                // The collection itself is the first element yielded, and skipping it keeps
                // accumulate from calling itself on the same geometry forever.
                if (member != geometry) {
                    accumulate(coordinate, member);
                }
            }
        }
    }

    /**
     * Example: a point at the shared end of two open lines gets code 1 twice, and since count 2 is
     * even the result is interior (0). At the free end of one open line the count is 1 and the
     * result is boundary.
     */
    public final int locateInGeometry(Coordinate coordinate, Geometry geometry) {
        if (geometry.isEmpty()) {
            return 2;
        }
        if (geometry instanceof LineString) {
            return locateInLineString(coordinate, (LineString) geometry);
        }
        if (geometry instanceof Polygon) {
            return locateInPolygon(coordinate, (Polygon) geometry);
        }
        hasEndpoint = false;
        crossingCount = 0;
        accumulate(coordinate, geometry);
        if (crossingCount % 2 == 1) {
            return 1;
        }
        // Any even, nonzero number of boundary hits, or any interior hit, gives interior; no hit
        // of either kind gives exterior.
        return crossingCount <= 0 && !hasEndpoint ? 2 : 0;
    }

    /**
     * Code 2 changes nothing, so only interior and boundary reports affect the result.
     */
    public final void recordResult(int i) {
        if (i == 0) {
            hasEndpoint = true;
        }
        if (i == 1) {
            crossingCount++;
        }
    }
}
