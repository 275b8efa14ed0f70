/*
 * Shares four untyped fields among unrelated jobs, and each method casts them to what it needs:
 * snapping segments to pixels, building chains into a spatial index, finding the rightmost
 * coordinate, chaining futures, searching and matching navigation destinations, and reporting
 * billing override failures. The BackStackEntry constructor fills the fields from an entry and its
 * saved state. The empty constructor leaves them null and 0, so callers must set them to the types
 * the chosen method casts to, or a ClassCastException follows.
 */
package app.misc

import android.os.Bundle
import androidx.work.impl.constraints.trackers.h
import chains.ChainBuilder
import collection.IntMap
import com.android.billingclient.api.b0_2
import com.android.billingclient.api.g0_2
import com.google.android.gms.internal.measurement.bc_2
import com.google.android.gms.internal.measurement.m0_2
import com.google.android.gms.internal.measurement.wd_2
import com.google.android.gms.internal.measurement.wg
import com.google.android.gms.internal.play_billing.o1_2
import com.google.common.util.concurrent.ListenableFuture
import edges.Edge
import futures.AsyncCall
import futures.FutureHelpers
import futures.SameThreadExecutor
import geom.Bounds
import geom.Coord
import monotone.ChainSection
import navgraph.BackStackEntry
import navgraph.Destination
import navgraph.DestinationGraph
import navgraph.DestinationMatch
import noding.InputString
import noding.NodedString
import requests.NavRequest
import savedstate.StateController
import snapping.SnapPixel
import spatial.SpatialIndex
import state.EntryStateHolder
import visiting.SegmentVisitor
import java.io.PrintWriter
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeoutException

class RouteHelper : AsyncCall, SegmentVisitor {

    /**
     * Stores the entry's id, the passed int and the holder's arguments, then has the saved-state
     * controller write its state into a new Bundle, which is kept in dest.
     */
    constructor(secondHalf: BackStackEntry, costSaved: Int) {
        currentCandidate = secondHalf.id
        position = costSaved
        val holder: EntryStateHolder = secondHalf.stateHolder
        currentIndex = holder.arguments()
        val bundle: Bundle = com.google.firebase.b_2.d(*arrayOf<Pair<String, Any?>>())
        dest = bundle
        (holder.savedStateController as StateController).performSave(bundle)
    }

    constructor()

    override fun visit(nearestPoint: h) {
        // The segment runs from currentCandidate to currentIndex, and position is its index in the
        // NodedString held in dest.
        val other = currentIndex as Coord
        val start = currentCandidate as Coord
        val m1 = nearestPoint.q as SnapPixel
        if (m1.isNode || !m1.hasVertex(start) && !m1.hasVertex(other)) {
            val multiplier = m1.scale
            // At scale 1.0 the raw coordinates are tested; otherwise each one is multiplied first,
            // so at scale 10 a start of (1.2, 3) is tested as (12, 30).
            val hit = if (multiplier == 1.0) {
                m1.intersects(start.x, start.y, other.x, other.y)
            } else {
                m1.intersects(
                    start.x * multiplier,
                    start.y * multiplier,
                    other.x * multiplier,
                    other.y * multiplier
                )
            }
            // On a hit, the pixel center is added as an intersection at segment index position and
            // the pixel is marked as a node, so later segments pass the first test even when they
            // touch its vertices.
            if (hit) {
                val target = dest as NodedString
                val center = m1.center
                target.addIntersection(position, center)
                m1.isNode = true
            }
        }
    }

    /**
     * Expects currentIndex to hold optional Bounds, currentCandidate a SpatialIndex and dest a
     * list. Chains outside the bounds are skipped before they take an id, so ids counted up from
     * position are consecutive only across kept chains; null bounds keep every chain.
     */
    fun addPoints(queue: ArrayList<Any?>) {
        val size = queue.size
        var i = 0
        while (i < size) {
            val atc = queue[i] as InputString
            i++
            val tz = ChainBuilder.build(atc.coordinates(), atc)
            val size2 = tz.size
            var j = 0
            while (j < size2) {
                val fd = tz[j] as ChainSection
                j++
                val custom = currentIndex as Bounds?
                if (custom != null && !custom.intersects(fd.envelope(0.0))) {
                    continue
                }
                fd.id = position++
                (currentCandidate as SpatialIndex).insert(fd.envelope(0.0), fd)
                (dest as ArrayList<Any?>).add(fd)
            }
        }
    }

    // Keeps the coordinate with the largest x seen so far, with its edge and index.
    fun checkRightmost(edge: Edge) {
        // The loop stops before the last coordinate, so that one is never considered, and the
        // strict > keeps the earlier index on ties. For x values 3, 5, 5, 9 it keeps index 1,
        // because 9 sits at the last index. A null currentCandidate accepts the first coordinate.
        val coords = edge.line.coordinates
        for (i in 0 until coords.size - 1) {
            val current = currentCandidate as Coord?
            if (current == null || coords[i].x > current.x) {
                currentIndex = edge
                position = i
                currentCandidate = coords[i]
            }
        }
    }

    @Throws(ExecutionException::class)
    override fun call(): ListenableFuture<*> {
        val source = currentCandidate as wd_2
        val value = currentIndex as m0_2
        // position gives how many entries of pending are checked, so it must not exceed pending's
        // size. The future starts already completed with value and is extended once, on the same
        // thread, for each checked entry whose result is true.
        val count = position
        val pending = dest as ArrayList<*>
        var future: ListenableFuture<*> = FutureHelpers.immediate(value)
        for (i in 0 until count) {
            if (FutureHelpers.getDone(pending[i] as Future<*>) as Boolean) {
                if ((source.b as List<*>)[i] != null) {
                    throw ClassCastException()
                }
                future = FutureHelpers.transformAsync(future, wg.b(bc_2(1)), SameThreadExecutor.INSTANCE)
            }
        }
        return future
    }

    fun findNode(nodeIn: Int, nodeMax: Destination?, hdr: Destination?, forward: Boolean): Destination? {
        // Looks up nodeIn in this graph's map first. With hdr given, a hit counts only if it is
        // hdr with the same parent; without hdr, any hit is returned.
        val graph = currentCandidate as DestinationGraph
        val nodes = currentIndex as IntMap
        var found = nodes.get(nodeIn) as Destination?
        if (hdr != null) {
            if (found == hdr && found?.parent == hdr.parent) {
                return found
            }
            found = null
        } else if (found != null) {
            return found
        }
        // The forward search goes depth first into child graphs, skipping nodeMax, and passes this
        // graph as the child's nodeMax so the child does not climb back here.
        if (forward) {
            val it = kotlin.jvm.internal.b_2(nodes, 1).asSequence().iterator()
            do {
                if (!it.hasNext()) {
                    found = null
                    break
                }
                val child = it.next() as Destination
                found = if (child is DestinationGraph && child != nodeMax) {
                    child.impl.findNode(nodeIn, graph, hdr, true)
                } else {
                    null
                }
            } while (found == null)
        }
        // With no match, the search climbs to the parent unless that parent is nodeMax, passing
        // this graph as nodeMax so the parent's forward pass skips it; at the root it returns
        // null.
        if (found == null) {
            val parent = graph.parent
            if (parent != null && parent != nodeMax) {
                return graph.parent!!.impl.findNode(nodeIn, graph, hdr, forward)
            }
            return null
        }
        return found
    }

    /**
     * Matches every child except mark against the request and keeps the greatest. When nodeHome is
     * set and the parent is not mark, the parent is also asked while this graph is excluded. The
     * result is the greatest of nodeMax, that best match and the parent's match, by
     * DestinationMatch ordering; it is null only when all three are null.
     */
    fun combineResults(nodeMax: DestinationMatch?, nodeIn: NavRequest, nodeHome: Boolean, mark: Destination?): DestinationMatch? {
        val graph = currentCandidate as DestinationGraph
        val newName = ArrayList<DestinationMatch>()
        for (name in graph) {
            (if (name == mark) null else name.matchRequest(nodeIn))?.let {
                newName.add(it)
            }
        }
        val best = newName.maxOrNull()
        val home = graph.parent
        val fromParent = if (home != null && nodeHome && home != mark) {
            home.matchRequestExcluding(nodeIn, graph)
        } else {
            null
        }
        return arrayOf(nodeMax, best, fromParent).filterNotNull().maxOrNull()
    }

    fun handleOverrideFailure(e: Throwable) {
        val client = dest as b0_2
        // A timeout and any other error pass different first arguments to G with the same
        // remaining ones; in both cases the Runnable held in currentIndex runs after logging.
        if (e is TimeoutException) {
            client.G(114, 28, g0_2.s)
            o1_2.g("BillingClientTesting", "Asynchronous call to Billing Override Service timed out.", e)
        } else {
            client.G(107, 28, g0_2.s)
            o1_2.g("BillingClientTesting", "An error occurred while retrieving billing override.", e)
        }
        (currentIndex as Runnable).run()
    }

    companion object {
        // Returns 2 when y rises toward the next coordinate, 1 when it falls, -1 otherwise.
        @JvmStatic
        fun segmentDirection(edge: Edge, index: Int): Int {
            val coords = edge.line.coordinates
            // A negative index, the last index or equal y values give -1; for example, y going
            // from 2 to 5 gives 2.
            if (index >= 0) {
                val next = index + 1
                if (next < coords.size) {
                    val y = coords[index].y
                    val nextY = coords[next].y
                    if (y != nextY) {
                        if (y < nextY) {
                            return 2
                        }
                        return 1
                    }
                }
            }
            return -1
        }
    }

    @JvmField
    var currentCandidate: Any? = null
    /**
     * position serves as the segment index in visit, the next chain id in addPoints, the rightmost
     * index in checkRightmost and the entry count in call.
     */
    @JvmField
    var position: Int = 0
    @JvmField
    var currentIndex: Any? = null
    @JvmField
    var dest: Any? = null
}
