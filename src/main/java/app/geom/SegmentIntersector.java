/*
 * Computes where two line segments meet and keeps the last result on the instance.
 * computeIntersection stores the four endpoints, sets intersectionCount to 0, 1 or 2 along with
 * the proper flag, and writes points into the first slots of intersectionPoints. hasIntersection,
 * intersectsSegment, isProper and toString then read that result. Result points carry a z taken
 * from the inputs or interpolated along the segments. The other constructor stores unrelated
 * objects in the same fields under kind 1, and toString gives the default text for it.
 */
package app.geom;

import call.Argument;
import call.Capture;
import math.DoubleDouble;
import metric.Distance;
import model.Coordinate;
import model.Coordinate2D;
import model.CoordinateFixed;
import model.IntersectionListener;
import model.Segment;
import orientation.Orientation;
import app.util2.GeometryWktWriter;

import com.google.android.gms.common.api.internal.k_2;

public final class SegmentIntersector {
  /**
   * 0 for the segment-intersection setup and 1 for the other constructor; only toString checks it.
   */
  public final int kind;

  public boolean proper;

  /**
   * In kind 0, a 2x2 array whose row 0 holds p1 and q1 and whose row 1 holds p2 and q2 of the
   * latest call.
   */
  public final Object segments;

  public int intersectionCount;

  /**
   * Two reused slots; only the first intersectionCount entries belong to the latest call, and the
   * rest are stale.
   */
  public final Object[] intersectionPoints;

  /**
   * In kind 0 it is cast to IntersectionListener and told of each proper crossing point; null
   * means no notification.
   */
  public Object listener;

  public SegmentIntersector(k_2 listener, Capture segments, Argument[] intersectionPoints, boolean proper, int intersectionCount) {
    this.kind = 1;
    this.listener = listener;
    this.segments = segments;
    this.intersectionPoints = intersectionPoints;
    this.proper  = proper;
    this.intersectionCount = intersectionCount;
  }

  public SegmentIntersector() {
    this.kind = 0;
    this.segments = new Coordinate[2][2];
    this.intersectionPoints = new Coordinate[2];
    this.listener = null;
    this.intersectionPoints[0] = new Coordinate();
    this.intersectionPoints[1] = new Coordinate();
    this.intersectionCount = 0;
  }

  /**
   * Sets z on the copy unless z is NaN or the copy is a Coordinate2D or CoordinateFixed, which
   * keep the copied value.
   */
  public static Coordinate copyWithZ(Coordinate input, double z) {
    Coordinate copy = input.copy();
    boolean zMissing = Double.isNaN(z);
    if (!zMissing) {
      boolean is2D = copy instanceof Coordinate2D;
      if (!is2D) {
        boolean isFixed = copy instanceof CoordinateFixed;
        if (!isFixed) {
          copy.setZ(z);
        }
      }
    }

    return copy;
  }

  /**
   * Picks the endpoint closest to the other segment, testing p1, q1, p2 and q2 in that order; a
   * tie keeps the earlier one because the comparisons are strict.
   */
  public static Coordinate nearestEndpoint(Coordinate p1, Coordinate q1, Coordinate p2, Coordinate q2) {
    Coordinate nearest = p1;
    double minDist = Distance.distancePointToSegment(p1, p2, q2);
    double dist = Distance.distancePointToSegment(q1, p2, q2);
    if (dist < minDist) {
      minDist = dist;
      nearest = q1;
    }

    dist = Distance.distancePointToSegment(p2, p1, q1);
    if (dist < minDist) {
      nearest = p2;
      minDist = dist;
    }

    dist = Distance.distancePointToSegment(q2, p1, q1);
    return dist < minDist ? q2 : nearest;
  }

  /**
   * Keeps the point's own z and borrows the other coordinate's only when it is NaN.
   */
  public static double zOrFallback(Coordinate point, Coordinate fallback) {
    double z = point.getZ();
    return Double.isNaN(z) ? fallback.getZ() : z;
  }

  public static double zOrInterpolate(Coordinate point, Coordinate start, Coordinate end) {
    double z = point.getZ();
    return !Double.isNaN(z) ? z : interpolateZ(point, start, end);
  }

  /**
   * Scales by the point's distance from start over the segment length, so the point is taken to
   * lie on the segment. A NaN start z returns the end z, while a NaN end z, a point at start, or
   * equal z values return the start z. Example: start (0,0) with z 10, end (4,0) with z 20 and
   * point (1,0) give sqrt(1/16) = 0.25, so z = 10 + 0.25*10 = 12.5.
   */
  public static double interpolateZ(Coordinate point, Coordinate start, Coordinate end) {
    double startZ = start.getZ();
    double endZ = end.getZ();
    if (!Double.isNaN(startZ)) {
      if (!Double.isNaN(endZ) && !point.equals2D(start)) {
        if (point.equals2D(end)) {
          return endZ;
        }
        double dz = endZ - startZ;
        if (dz != 0.0D) {
          double segmentDx = end.x - start.x;
          double segmentDy = end.y - start.y;
          double pointDx = point.x - start.x;
          double pointDy = point.y - start.y;
          return Math.sqrt((pointDy * pointDy + pointDx * pointDx) / (segmentDy * segmentDy + segmentDx * segmentDx)) * dz + startZ;
        }
      }
      return startZ;
    } else {
      return endZ;
    }
  }

  /**
   * Box overlap is a cheap first reject. Then neither segment may have both endpoints strictly on
   * one side of the other's line. All four orientations zero means collinear, and the overlap ends
   * are reported. All four nonzero means a proper crossing computed in extended precision.
   * Otherwise an endpoint touches the other segment.
   */
  public void computeIntersection(Coordinate p1, Coordinate q1, Coordinate p2, Coordinate q2) {
    Coordinate[][] segmentPoints = (Coordinate[][]) this.segments;
    segmentPoints[0][0] = p1;
    segmentPoints[0][1] = q1;
    segmentPoints[1][0] = p2;
    segmentPoints[1][1] = q2;
    Coordinate[] points = (Coordinate[]) this.intersectionPoints;
    // Cleared up front so every path that does not set it reports non-proper.
    this.proper = false;
    int count;
    if (Segment.boxesIntersect(p1, q1, p2, q2)) {
      int orientP2 = Orientation.index(p1, q1, p2);
      int orientQ2 = Orientation.index(p1, q1, q2);
      // Fails only when p2 and q2 are both strictly positive or both strictly negative relative to
      // line p1-q1, so the segments cannot meet.
      if ((orientP2 <= 0 || orientQ2 <= 0) && (orientP2 >= 0 || orientQ2 >= 0)) {
        int orientP1 = Orientation.index(p2, q2, p1);
        int orientQ1 = Orientation.index(p2, q2, q1);
        if ((orientP1 <= 0 || orientQ1 <= 0) && (orientP1 >= 0 || orientQ1 >= 0)) {
          // Collinear case: each endpoint found inside the other segment's box marks an end of the
          // overlap.
          if (orientP2 == 0 && orientQ2 == 0 && orientP1 == 0 && orientQ1 == 0) {
            boolean p2InFirst = Segment.boxContains(p1, q1, p2);
            boolean q2InFirst = Segment.boxContains(p1, q1, q2);
            boolean p1InSecond = Segment.boxContains(p2, q2, p1);
            boolean q1InSecond = Segment.boxContains(p2, q2, q1);
            if (p2InFirst && q2InFirst) {
              points[0] = copyWithZ(p2, zOrInterpolate(p2, p1, q1));
              points[1] = copyWithZ(q2, zOrInterpolate(q2, p1, q1));
              count = 2;
            } else if (p1InSecond && q1InSecond) {
              points[0] = copyWithZ(p1, zOrInterpolate(p1, p2, q2));
              points[1] = copyWithZ(q1, zOrInterpolate(q1, p2, q2));
              count = 2;
            } else if (p2InFirst && p1InSecond) {
              points[0] = copyWithZ(p2, zOrInterpolate(p2, p1, q1));
              points[1] = copyWithZ(p1, zOrInterpolate(p1, p2, q2));
              count = p2.equals(p1) && !q2InFirst && !q1InSecond ? 1 : 2;
            } else if (p2InFirst && q1InSecond) {
              points[0] = copyWithZ(p2, zOrInterpolate(p2, p1, q1));
              points[1] = copyWithZ(q1, zOrInterpolate(q1, p2, q2));
              // Example: for (0,0)-(2,0) and (2,0)-(3,0), only p2 and q1 lie in the other box and
              // they are equal, so the count is 1 with the single point (2,0).
              count = p2.equals(q1) && !q2InFirst && !p1InSecond ? 1 : 2;
            } else if (q2InFirst && p1InSecond) {
              points[0] = copyWithZ(q2, zOrInterpolate(q2, p1, q1));
              points[1] = copyWithZ(p1, zOrInterpolate(p1, p2, q2));
              count = q2.equals(p1) && !p2InFirst && !q1InSecond ? 1 : 2;
            } else if (!q2InFirst || !q1InSecond) {
              count = 0;
            } else {
              points[0] = copyWithZ(q2, zOrInterpolate(q2, p1, q1));
              points[1] = copyWithZ(q1, zOrInterpolate(q1, p2, q2));
              count = q2.equals(q1) && !p2InFirst && !p1InSecond ? 1 : 2;
            }
          } else {
            Coordinate intPt = p1;
            double z;
            // No endpoint lies on the other line, so the crossing is interior to both segments.
            if (orientP2 != 0 && orientQ2 != 0 && orientP1 != 0 && orientQ1 != 0) {
              this.proper  = true;
              // line-line intersection evaluated in double-double precision
              DoubleDouble dy1 = new DoubleDouble(p1.y);
              // Each line gets dy = p.y - q.y, dx = q.x - p.x and cross = p.x*q.y - q.x*p.y. Then
              // x = (dx1*cross2 - dx2*cross1)/denom and y = (dy2*cross1 - dy1*cross2)/denom, where
              // denom = dy1*dx2 - dy2*dx1.
              dy1.selfSubtractValue(q1.y);
              DoubleDouble dx1 = new DoubleDouble(q1.x);
              dx1.selfSubtractValue(p1.x);
              DoubleDouble cross1 = new DoubleDouble(p1.x);
              cross1.selfMultiply(q1.y, 0.0D);
              // exact product q1.x * p1.y, split into high and low parts
              double qx = q1.x;
              double py = p1.y;
              // Multiplying by this constant and subtracting back splits each factor into high and
              // low halves whose pairwise products are exact, so productErr recovers the rounding
              // error of product.
              double qxSplit = qx * 1.34217729E8D;
              double pySplit = py * 1.34217729E8D;
              double qxHi = qxSplit - (qxSplit - qx);
              double qxLo = qx - qxHi;
              double product = qx * py;
              double pyHi = pySplit - (pySplit - py);
              double pyLo = py - pyHi;
              double productErr = py * 0.0D + qx * 0.0D + (qxLo * pyLo + (pyHi * qxLo + (qxHi * pyLo + (qxHi * pyHi - product))));
              double productHi = product + productErr;
              double productLo = product - productHi + productErr;
              // The subtraction is skipped once cross1 is NaN, which leaves it NaN.
              if (!Double.isNaN(cross1.hi)) {
                cross1.selfAdd(-productHi, -productLo);
              }

              DoubleDouble dy2 = new DoubleDouble(p2.y);
              dy2.selfSubtractValue(q2.y);
              DoubleDouble dx2 = new DoubleDouble(q2.x);
              dx2.selfSubtractValue(p2.x);
              DoubleDouble cross2 = new DoubleDouble(p2.x);
              cross2.selfMultiply(q2.y, 0.0D);
              double qx2 = q2.x;
              double py2 = p2.y;
              double qx2Split = qx2 * 1.34217729E8D;
              double py2Split = 1.34217729E8D * py2;
              double qx2Hi = qx2Split - (qx2Split - qx2);
              double qx2Lo = qx2 - qx2Hi;
              double product2 = qx2 * py2;
              double py2Hi = py2Split - (py2Split - py2);
              double py2Lo = py2 - py2Hi;
              double product2Err = py2 * 0.0D + qx2 * 0.0D + (qx2Lo * py2Lo + (py2Hi * qx2Lo + (qx2Hi * py2Lo + (qx2Hi * py2Hi - product2))));
              double product2Hi = product2 + product2Err;
              double product2Lo = product2 - product2Hi + product2Err;
              if (!Double.isNaN(cross2.hi)) {
                cross2.selfAdd(-product2Hi, -product2Lo);
              }

              DoubleDouble xNum = dx1.multiply(cross2);
              xNum.selfSubtract(dx2.multiply(cross1));
              DoubleDouble yNum = dy2.multiply(cross1);
              yNum.selfSubtract(dy1.multiply(cross2));
              DoubleDouble denom = dy1.multiply(dx2);
              denom.selfSubtract(dy2.multiply(dx1));
              xNum.selfDivide(denom);
              double x = xNum.hi + xNum.lo;
              yNum.selfDivide(denom);
              double y = yNum.hi + yNum.lo;
              // A zero denominator gives NaN or infinity here, and that case falls back to the
              // nearest endpoint.
              if (!Double.isNaN(x) && !Double.isInfinite(x) && !Double.isNaN(y) && !Double.isInfinite(y)) {
                intPt = new Coordinate(x, y);
              } else {
                intPt = null;
              }

              if (intPt == null) {
                intPt = nearestEndpoint(p1, q1, p2, q2);
              }

              // Rounding can put the computed point just outside a segment; when it does, a copy
              // of the nearest input endpoint is reported instead.
              if (!(new Segment(segmentPoints[0][0], segmentPoints[0][1])).covers(intPt) || !(new Segment(segmentPoints[1][0], segmentPoints[1][1])).covers(intPt)) {
                intPt = nearestEndpoint(p1, q1, p2, q2).copy();
              }
              IntersectionListener listener = (IntersectionListener) this.listener;
              if (listener != null) {
                // The listener sees the point before any z is attached.
                listener.onIntersection(intPt);
              }
              z = interpolateZ(intPt, p1, q1);
              double z2 = interpolateZ(intPt, p2, q2);
              // z is the mean of both segments' interpolations, or whichever one is defined.
              if (Double.isNaN(z)) {
                z = z2;
              } else if (!Double.isNaN(z2)) {
                z = (z + z2) / 2.0D;
              }
            } else {
              // Touching case: equal endpoints are tested first so that a shared vertex is
              // reported as itself. After that, the endpoint with zero orientation is the one
              // lying on the other segment. In the p1 cases intPt keeps its initial p1.
              this.proper = false;
              if (p1.equals2D(p2)) {
                z = zOrFallback(p1, p2);
              } else if (p1.equals2D(q2)) {
                z = zOrFallback(p1, q2);
              } else if (q1.equals2D(p2)) {
                z = zOrFallback(q1, p2);
                intPt = q1;
              } else if (q1.equals2D(q2)) {
                z = zOrFallback(q1, q2);
                intPt = q1;
              } else if (orientP2 == 0) {
                z = zOrInterpolate(p2, p1, q1);
                intPt = p2;
              } else if (orientQ2 == 0) {
                z = zOrInterpolate(q2, p1, q1);
                intPt = q2;
              } else if (orientP1 == 0) {
                z = zOrInterpolate(p1, p2, q2);
              } else if (orientQ1 != 0) {
                intPt = null;
                z = Double.NaN;
              } else {
                z = zOrInterpolate(q1, p2, q2);
                intPt = q1;
              }
            }

            points[0] = copyWithZ(intPt, z);
            count = 1;
          }
        } else {
          count = 0;
        }
      } else {
        count = 0;
      }
    } else {
      count = 0;
    }

    this.intersectionCount = count;
  }

  public boolean hasIntersection() {
    return this.intersectionCount != 0;
  }

  /**
   * True when some stored point differs from both endpoints of segment 0 or 1. Example: the single
   * touch at (2,0) between (0,0)-(2,0) and (2,0)-(3,0) gives false for both indexes.
   */
  public boolean intersectsSegment(int segmentIndex) {
    Coordinate[][] segmentPoints = (Coordinate[][]) this.segments;
    Coordinate[] points = (Coordinate[]) this.intersectionPoints;
    for (int i = 0; i < this.intersectionCount; ++i) {
      if (!points[i].equals2D(segmentPoints[segmentIndex][0]) && !points[i].equals2D(segmentPoints[segmentIndex][1])) {
        return true;
      }
    }

    return false;
  }

  /**
   * The count check matters for the kind 1 constructor, which can pass proper as true with a zero
   * count.
   */
  public boolean isProper() {
    return this.hasIntersection() && this.proper;
  }

  public String toString() {
    if (this.kind != 0) {
      return super.toString();
    } else {
      Coordinate[][] segmentPoints = (Coordinate[][]) this.segments;
      StringBuilder sb = new StringBuilder();
      sb.append(GeometryWktWriter.formatLineSegment(segmentPoints[0][0], segmentPoints[0][1]));
      sb.append(" - ");
      sb.append(GeometryWktWriter.formatLineSegment(segmentPoints[1][0], segmentPoints[1][1]));
      StringBuilder sb2 = new StringBuilder();

      // A non-proper hit is labelled endpoint and a crossing is labelled proper, and collinear is
      // added when two points were found, so a collinear overlap reads " endpoint collinear".
      if (this.hasIntersection() && !this.proper) {
        sb2.append(" endpoint");
      }

      if (this.proper) {
        sb2.append(" proper");
      }

      if (this.intersectionCount == 2) {
        sb2.append(" collinear");
      }

      sb.append(sb2.toString());
      return sb.toString();
    }
  }
}
