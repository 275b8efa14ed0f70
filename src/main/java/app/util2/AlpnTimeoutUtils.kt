/*
 * Bundles static helpers for ALPN protocol lists and for a deadline queue served by a daemon
 * watchdog thread, along with small interface implementations that return fixed results.
 * scheduleTimeout computes a node's deadline, inserts the node into the shared queue xc.b_2.h and
 * may signal the condition xc.b_2.k. takeExpiredNode is the counterpart on the waiting side: it
 * waits on that same condition and hands back an expired node. encodeProtocols builds on
 * toAlpnProtocolNames to produce length-prefixed bytes.
 */
package app.util2

import c5.g_2

import com.google.android.gms.common.api.internal.j_2

import hc.d0_2

import java.io.EOFException
import java.util.concurrent.TimeUnit

import m.m_2
import m.x_2

import r2.d_2

import ta.h
import ta.k_2

/**
 * Apart from trimStackTrace and the cast in onDataRemoved, the interface members here are empty or
 * return a constant.
 */
class AlpnTimeoutUtils : ActionRunnable, x_2, j_2, d_2, s8.a_2 {
    companion object {
        /**
         * Drops every HTTP_1_0 entry, keeps the rest in their order and maps each one to its b
         * name, so [HTTP_1_0, X, Y] yields the names of X and Y; the initial capacity comes from
         * k_2.O.
         */
        @JvmStatic
        fun toAlpnProtocolNames(protocols: List<d0_2>): ArrayList<String> {
            val protocolList: MutableList<d0_2> = ArrayList()
            for (protocol in protocols) {
                if (protocol != d0_2.HTTP_1_0) {
                    protocolList.add(protocol)
                }
            }

            val protocolNames: ArrayList<String> = ArrayList(k_2.O(protocolList, 10))
            for (protocol in protocolList) {
                protocolNames.add(protocol.b)
            }
            return protocolNames
        }

        @JvmStatic
        fun scheduleTimeout(node: xc.b_2) {
            // The first call lazily creates the shared node xc.b_2.i and starts the watchdog
            // thread; later calls skip this. The thread is a daemon, so it does not keep the JVM
            // alive on its own.
            if (xc.b_2.i == null) {
                xc.b_2.i = xc.b_2()
                val watchdog: Thread = g_2("Okio Watchdog")
                watchdog.setDaemon(true)
                watchdog.start()
            }
            val now: Long = System.nanoTime()
            // The deadline g is absolute in System.nanoTime terms. When both c and a are set, g is
            // the earlier of now + c and c(): with c = 5 s and c() 2 s ahead, g is now + 2 s. A
            // node with neither set is treated as a caller error.
            if (node.c != 0L && node.a) {
                node.g = now + Math.min(
                    node.c,
                    node.c() - now
                )
            } else if (node.c != 0L) {
                node.g = node.c + now
            } else if (node.a) {
                node.g = node.c()
            } else {
                throw AssertionError()
            }
            var i = 0
            // The count is raised before the insert, so the new slot i lies one past the last used
            // one, and the array doubles once i reaches its length.
            xc.b_2.h.f = xc.b_2.h.f + 1
            i = xc.b_2.h.f
            val nodes = xc.b_2.h.q as Array<xc.b_2?>
            if (i == nodes.size) {
                val grown = arrayOfNulls<xc.b_2>(i * 2)
                h.W(nodes, 0, grown, 0, 14)
                xc.b_2.h.q = grown
            }
            xc.b_2.h.e(i, node)
            // Signals k only when node.f is 1 after the insertion; otherwise a waiter already in
            // takeExpiredNode keeps its current wait.
            if (node.f == 1) {
                xc.b_2.k.signal()
            }
        }

        /**
         * Treats slot 1 of the queue array as the head. It returns null whenever the caller should
         * call again, the shared node xc.b_2.i once the queue has stayed empty for the idle limit,
         * and otherwise the expired head.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun takeExpiredNode(): xc.b_2? {
            val node = (xc.b_2.h.q as Array<xc.b_2?>)[1]
            if (node == null) {
                val startNanos: Long = System.nanoTime()
                xc.b_2.k.await(xc.b_2.l, TimeUnit.MILLISECONDS)
                // The shared node is returned only if the queue is still empty after waiting up to
                // l milliseconds and at least m nanoseconds really passed; an early or spurious
                // wake returns null instead.
                return if ((xc.b_2.h.q as Array<xc.b_2?>)[1] == null && System.nanoTime() - startNanos >= xc.b_2.m) {
                    // The idle timeout elapsed.
                    xc.b_2.i
                } else {
                    null // The situation has changed.
                }
            }
            val waitNanos: Long = node.g - System.nanoTime()
            if (waitNanos > 0) {
                // The head of the queue hasn't timed out yet. Await that.
                xc.b_2.k.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }
            // Removes the node from the queue and sets e to 2 before returning it, so only expired
            // nodes leave through this path.
            xc.b_2.h.k(node)
            node.e = 2
            return node
        }

        /**
         * Writes each name as its length followed by its characters, so the names "h2" and "x"
         * give 2, h, 2, 1, x. It then reads out all buffer.f bytes.
         */
        @JvmStatic
        @Throws(EOFException::class)
        fun encodeProtocols(protocols: List<d0_2>): ByteArray {
            val buffer: xc.d_2 = xc.d_2()
            for (protocol in toAlpnProtocolNames(protocols)) {
                buffer.F(protocol.length)
                buffer.L(protocol)
            }
            return buffer.k(
                buffer.f
            )
        }
    }

    override fun onStateChanged(menu: m_2, closing: Boolean) { }

    override fun shouldRetry(menu: m_2): Boolean {
        return false
    }

    /**
     * Ignores value and always returns 1.0.
     */
    fun getScale(value: Float): Float {
        return 1.0F
    }

    /**
     * Wall-clock milliseconds, unlike the elapsed-realtime now() in GeometryWktWriter.
     */
    override fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Traces longer than 1024 frames keep the first 512 and the last 512, so 3000 frames keep
     * 0–511 and 2488–2999; shorter traces come back unchanged.
     */
    override fun trimStackTrace(e: Array<StackTraceElement>): Array<StackTraceElement>? {
        val maxDepth = 1024
        return if (e.size <= maxDepth) e else {
            val depth = arrayOfNulls<StackTraceElement>(maxDepth) as Array<StackTraceElement>
            System.arraycopy(e, 0, depth, 0, 512)
            System.arraycopy(e, e.size - 512, depth, 512, 512)
            depth
        }
    }

    override fun onChanged(
        coordinate: Int,
        oldValue: Any?
    ) { }

    override fun onDataRemoved(oldValue: Any?) {
        // Only a cast: any value that is not a q5.b_2 throws ClassCastException, and nothing else
        // happens.
        oldValue as q5.b_2
    }

    override fun onStop() { }
}
