package app.core

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Parcel
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.l0_2
import androidx.lifecycle.c0_2
import androidx.viewpager2.widget.ViewPager2

import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.common.api.internal.l_2
import com.google.android.gms.internal.measurement.j6_2
import com.google.android.gms.internal.play_billing.d0_2
import com.google.android.gms.measurement.internal.e5_2
import com.obvarex.android.mytracks.MyApplication

import ed.i_2
import ed.j_2
import ed.q_2
import ed.v_2

import j8.y_2

import java.io.IOException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import k9.t0_2

import l3.n_2

import lc.p_2
import lc.s_2

import m.e0_2
import m.k_2
import m.m_2
import m.x_2

import n.c3_2
import n.d3_2
import n.s2_2

import o0.b0_2
import o0.c2_2
import o0.n0_2
import o0.o_2
import o0.t_2
import o0.v0_2

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface

import p0.r_2


/**
 * 包装器类，用于代理多种类型的目标对象并统一处理接口行为。
 */
class DispatchWrapper : t_2, s2_2, e.b_2, l_2, e4.b_2, sb.c_2, r_2,
    m9.b_2, k1.c_2, n_2, lc.h, x_2, k_2 {

    /**
     * Selects behaviour in two places: the one-argument constructor builds the target from it (15,
     * 16, 27, or anything else), and get() branches on 18 versus every other value; the factories
     * below use 29 and 8.
     */
    @JvmField
    val kind: Int

    /**
     * The wrapped object. Each interface method casts it to the one type that method expects, so
     * calling a method whose cast does not match the current target throws ClassCastException;
     * setProductList replaces it.
     */
    @JvmField
    var target: Any? = null

    /**
     * 构造函数1：使用两个参数，分别为类型标识和布尔标识（布尔标识未使用）。
     */
    constructor(kind: Int, flag: Boolean) {
        // The Boolean is ignored and target stays null; requestFocusSafely treats a null target as
        // a no-op, while the other methods cast it and throw.
        this.kind = kind
    }

    /**
     * 构造函数2：使用两个参数，分别为目标对象和类型标识。
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        // Stored without any check; the kind given here is not used to validate the target's type.
        this.target = target
    }

    /**
     * 构造函数3：使用单个类型标识，内部初始化资源。
     */
    constructor(kind: Int) {
        this.kind = kind
        // Every kind other than 15, 16 and 27 falls into the else branch, so an unexpected kind
        // still gets a c0_2 target instead of failing.
        when (kind) {
            // kind=15 时初始化一个 ConcurrentHashMap
            15 -> this.target = ConcurrentHashMap<Any, Any>(16)

            // kind=16 时使用 taskRunner 创建目标对象
            16 -> this.target = e5_2(kc.c_2.l)

            27 -> this.target = na.a_2()

            else -> this.target = c0_2()
        }
    }

    companion object {
        /**
         * 评估给定目标节点的状态。
         *
         * @param target 需要评估的目标对象。
         * @param root 根对象。
         * @return 返回评估结果的整型值，2 表示未得出结论。
         */
        @JvmStatic
        fun evaluateNode(
            target: ed.a_2,
            root: ed.h?
        ): Int {
            // For a v_2 root, the spine is checked first: g() failing gives 2, otherwise H
            // decides. Only a spine result of 0 goes on to the x entries. If rootSpine.u() is
            // true, none of this runs and the method falls through to return 2.
            if (root is v_2) {
                val rootSpine: q_2 = root.q
                if (!rootSpine.u()) {
                    val baseCase = if (!rootSpine.p().g(target)) {
                        2
                    } else {
                        sc.g_2.H(target, rootSpine.q.q)
                    }
                    // Any non-zero spine result, including 2, is returned directly without looking
                    // at x.
                    if (baseCase != 0) {
                        return baseCase
                    }

                    val xList = root.x
                    for (i in xList.indices) {
                        val value = xList[i]
                        val xBaseCase = if (!value.p().g(target)) {
                            2
                        } else {
                            sc.g_2.H(target, value.q.q)
                        }
                        // Per entry, 1 wins at once, 0 turns into an overall 2, and 2 moves on to
                        // the next entry. Example: spine 0 with entries giving [2, 1] returns 1;
                        // [2, 0] returns 2.
                        if (xBaseCase == 1) return 1
                        if (xBaseCase == 0) return 2
                    }
                    // Reached only when the spine gave 0 and x is empty or every entry gave 2.
                    return 0
                }
            } else if (root is i_2) {
                // For an i_2 root, the loop yields root first, then each child in order; a child
                // that is itself i_2 is drained through its own j_2 iterator before the next
                // child. Only one nested iterator is active at a time.
                val children = root.q
                val length = children.size
                var currentIterator: j_2? = null // 当前展开的嵌套迭代器
                var i = 0                        // 当前子节点下标
                var firstIteration = true        // 第一次迭代返回 root 自身

                // 依次遍历 root 自身及其展开后的子节点
                while (
                    firstIteration ||
                    (currentIterator != null && currentIterator.hasNext()) ||
                    i < length
                ) {
                    val node: Any? = when {
                        firstIteration -> {
                            firstIteration = false
                            root
                        }
                        currentIterator != null && currentIterator.hasNext() -> {
                            currentIterator.next()
                        }
                        else -> {
                            // The nested iterator is exhausted, so it is dropped and the next
                            // direct child is taken.
                            currentIterator = null
                            if (i < length) {
                                val current = children[i++]

                                // 子节点本身是 i_2 时展开为嵌套迭代器
                                if (current is i_2) {
                                    val nested = j_2(current)
                                    currentIterator = nested
                                    nested.next()
                                } else {
                                    current
                                }
                            } else {
                                // The loop condition guarantees i < length whenever this branch
                                // runs, so this throw acts only as a guard.
                                throw NoSuchElementException()
                            }
                        }
                    }

                    // Every produced node must be an ed.h, or the cast throws ClassCastException.
                    val typedNode = node as ed.h

                    // 跳过 root 自身，避免无限递归
                    if (typedNode !== root) {
                        // Recurses, so nested v_2 and i_2 nodes are evaluated at any depth; the
                        // first result other than 2 ends the whole search.
                        val result = evaluateNode(target, typedNode)
                        if (result != 2) {
                            return result
                        }
                    }
                }

                // Every node gave 2, or root had no children.
                return 2
            }

            // Covers a null root, a root of any other type, and a v_2 whose spine u() is true.
            return 2
        }

        /**
         * 创建 CollectionItemInfo 对象
         */
        @JvmStatic
        fun obtainCollectionItem(
            selected: Boolean,
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int
        ): DispatchWrapper {
            // Argument order differs from the parameters: heading is always false and selected
            // goes last. Example: (true, 2, 1, 0, 1) gives row 2, row span 1, column 0, column
            // span 1, selected; the wrapper gets kind 29.
            return DispatchWrapper(
                AccessibilityNodeInfo.CollectionItemInfo.obtain(
                    rowIndex,
                    rowSpan,
                    columnIndex,
                    columnSpan,
                    false,
                    selected
                ),
                29
            )
        }

        // 以空格为分隔符创建 y_2 对象
        @JvmStatic
        fun createSpaceJoiner(): DispatchWrapper = DispatchWrapper(y_2(' '.toString(), 1), 8)
    }

    /**
     * On close, an e0_2 menu first has c(false) called on its c0.k(), and then the event is
     * forwarded to the y callback of the n.k_2 target.
     */
    override fun a(
        menu: m_2,
        allMenusAreClosing: Boolean
    ) {
        if (menu is e0_2) {
            menu.c0.k().c(false)
        }
        // Without a callback the close is not forwarded.
        val callback = (target as n.k_2).y
        if (callback != null) {
            callback.a(menu, allMenusAreClosing)
        }
    }

    /**
     * Loops until planner.k.S is set. Each pass takes a plan from b(). If d() is false, it tries
     * e() and, when that yields neither a next plan nor a failure, g(). A failure is thrown into
     * the catch, a next plan is pushed onto the front of planner.p for another pass, and otherwise
     * plan.b() is returned.
     */
    override fun c(): p_2 {
        val planner = target as lc.q_2
        var firstException: IOException? = null
        while (!planner.k.S) {
            try {
                val plan = planner.b()
                if (!plan.d()) {
                    var result: s_2 = plan.e()
                    if (result.b == null && result.c == null) {
                        result = plan.g()
                    }
                    val nextPlan = result.b
                    val failure = result.c
                    if (failure != null) {
                        throw failure
                    }
                    if (nextPlan != null) {
                        planner.p.addFirst(nextPlan)
                        continue
                    }
                }
                // Reached either when d() is true or when neither e() nor g() produced a next plan
                // or failure.
                return plan.b()
            } catch (e: IOException) {
                // The first IOException is kept as the one rethrown; later ones are handed to
                // sa.a_2.a together with it. Example: E1 then E2 with planner.a(null) returning
                // true, then false, throws E1, with E2 passed alongside.
                if (firstException == null) {
                    firstException = e
                } else {
                    sa.a_2.a(firstException, e)
                }
                if (!planner.a(null)) {
                    throw firstException
                }
            }
        }
        // Only thrown when the loop ends because planner.k.S became true.
        throw IOException("Canceled")
    }

    /**
     * Delegates to the target factory, then passes the returned object and the boundary interface
     * class to bd.b_2.g and casts the result; the three getters below follow the same pattern.
     */
    override fun createWebView(view: WebView): WebViewProviderBoundaryInterface {
        return bd.b_2.g(
            WebViewProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).createWebView(view)
        ) as WebViewProviderBoundaryInterface
    }

    /**
     * The new index comes from the view argument, but b(i) is called on holder.y, and only when
     * that pager's U flag is true. Example: currentItem 3 calls b(2); at item 0, -1 is passed. The
     * method returns true in either case.
     */
    override fun d(view: View): Boolean {
        val pager = view as ViewPager2
        val holder = target as androidx.work.impl.constraints.trackers.h
        val i: Int = pager.currentItem - 1
        val vp: ViewPager2 = holder.y as ViewPager2
        if (vp.U) {
            vp.b(i)
        }
        return true
    }

    override fun f(result: Any?) {
        (target as ProxyBillingActivityV2).zza(result as e.a_2)
    }

    override fun g(): lc.q_2 {
        return target as lc.q_2
    }

    /**
     * Kind 18 builds j4.k_2 from the Context supplied by the target's get(). Every other kind,
     * including 18's siblings, expects an m9.c_2 target and wraps its value in t0_2.
     */
    override fun get(): Any {
        return when (kind) {
            18 -> {
                val context = (target as ra.a_2).get() as Context
                j4.k_2(
                    context,
                    "com.google.android.datatransport.events",
                    j4.k_2.x
                )
            }
            else -> {
                val z0 = (target as m9.c_2).get() as k9.z0_2
                t0_2(z0)
            }
        }
    }

    override fun getDropDataProvider(): DropDataContentProviderBoundaryInterface {
        return bd.b_2.g(
            DropDataContentProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).getDropDataProvider()
        ) as DropDataContentProviderBoundaryInterface
    }

    override fun getProfileStore(): ProfileStoreBoundaryInterface {
        return bd.b_2.g(
            ProfileStoreBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).getProfileStore()
        ) as ProfileStoreBoundaryInterface
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return bd.b_2.g(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).getStatics()
        ) as StaticsBoundaryInterface
    }

    /**
     * Lays out the content view Y, grows or resizes a guard view f0 to match Y's top margin, and
     * may drop the top inset before dispatching to v through v0_2.i.
     */
    override fun h(v: View, insets: c2_2): c2_2 {
        // The original top inset is kept so the end of the method can tell whether applyTop
        // changed it.
        val systemWindowInsetTop = insets.d()
        val activity = target as androidx.appcompat.app.e0_2
        val c = activity.N
        var applyTop = insets.d()
        val showStatusGuard: Boolean

        val host = activity.Y
        if (host != null && host.layoutParams is ViewGroup.MarginLayoutParams) {
            val mlp = activity.Y.layoutParams as ViewGroup.MarginLayoutParams
            val updatedLayout: Boolean

            if (activity.Y.isShown) {
                if (activity.F0 == null) {
                    // Both rects are allocated together on first use and reused on later calls.
                    activity.F0 = Rect()
                    activity.G0 = Rect()
                }

                val rect = activity.F0
                val set = activity.G0
                // Rect.set takes left, top, right, bottom, so insets b, d, c and a supply those
                // sides in that order.
                rect.set(insets.b(), insets.d(), insets.c(), insets.a())
                val decor = activity.d0
                if (Build.VERSION.SDK_INT >= 29) {
                    c3_2.a(decor, rect, set)
                } else {
                    // 低版本通过反射调用 View.computeFitSystemWindows
                    if (!d3_2.a) {
                        // The flag is set before the lookup, so a missing method is looked up only
                        // once; d3_2.b then stays null and the invocation below is skipped.
                        d3_2.a = true
                        try {
                            val method = View::class.java.getDeclaredMethod(
                                "computeFitSystemWindows",
                                Rect::class.java,
                                Rect::class.java
                            )
                            d3_2.b = method
                            if (!method.isAccessible) {
                                method.isAccessible = true
                            }
                        } catch (e: NoSuchMethodException) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.")
                        }
                    }
                    val computeFitSystemWindows: Method? = d3_2.b
                    if (computeFitSystemWindows != null) {
                        try {
                            computeFitSystemWindows.invoke(decor, rect, set)
                        } catch (e: Exception) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e)
                        }
                    }
                }

                // The margins are read from rect after the compute call has run on it.
                val newMargin: Int = rect.top
                val newLeftMargin: Int = rect.left
                val newRightMargin: Int = rect.right

                val rootInsets: c2_2? = n0_2.a(activity.d0)
                // Without root insets, the guard gets zero side margins.
                val systemWindowInsetLeft = if (rootInsets == null) 0 else rootInsets.b()
                val systemWindowInsetRight = if (rootInsets == null) 0 else rootInsets.c()

                val marginsChanged: Boolean
                // Margins are written only when they differ, and marginsChanged decides whether
                // Y's layoutParams are reassigned further down.
                if (mlp.topMargin == newMargin &&
                    mlp.leftMargin == newLeftMargin &&
                    mlp.rightMargin == newRightMargin
                ) {
                    marginsChanged = false
                } else {
                    mlp.topMargin = newMargin
                    mlp.leftMargin = newLeftMargin
                    mlp.rightMargin = newRightMargin
                    marginsChanged = true
                }

                // Now handle insets for the status bar
                if (newMargin > 0 && activity.f0 == null) {
                    val guard = View(c)
                    activity.f0 = guard
                    guard.visibility = View.GONE
                    val lp = FrameLayout.LayoutParams(-1, mlp.topMargin, 51)
                    lp.leftMargin = systemWindowInsetLeft
                    lp.rightMargin = systemWindowInsetRight
                    activity.d0.addView(activity.f0, -1, lp)
                } else {
                    // An existing guard is resized only when its height or side margins differ; a
                    // top margin of 0 shrinks it to height 0.
                    val guard = activity.f0
                    if (guard != null) {
                        val lp = guard.layoutParams as ViewGroup.MarginLayoutParams
                        if (lp.height != mlp.topMargin ||
                            lp.leftMargin != systemWindowInsetLeft ||
                            lp.rightMargin != systemWindowInsetRight
                        ) {
                            lp.height = mlp.topMargin
                            lp.leftMargin = systemWindowInsetLeft
                            lp.rightMargin = systemWindowInsetRight
                            activity.f0.layoutParams = lp
                        }
                    }
                }

                // 状态栏背景视图尚不可见时，按浅色状态栏标志设置背景色
                val guard = activity.f0
                val hasGuard = guard != null
                if (guard != null && guard.visibility != View.VISIBLE) {
                    guard.setBackgroundColor(
                        if ((guard.windowSystemUiVisibility and 0x2000) != 0)
                            c.getColor(2131099654)
                        else
                            c.getColor(2131099653)
                    )
                }

                // The top inset is consumed only when a guard exists and k0_3 is false.
                if (!activity.k0_3 && hasGuard) {
                    applyTop = 0
                }
                showStatusGuard = hasGuard
                updatedLayout = marginsChanged
            } else if (mlp.topMargin != 0) {
                // reset the margin
                mlp.topMargin = 0
                // Y is hidden but still has a top margin, so the margin is reset to 0 and its
                // layoutParams are reapplied.
                showStatusGuard = false
                updatedLayout = true
            } else {
                showStatusGuard = false
                updatedLayout = false
            }

            if (updatedLayout) {
                activity.Y.layoutParams = mlp
            }
        } else {
            // Y is missing or lacks margin layout params, so the guard is hidden.
            showStatusGuard = false
        }

        val statusGuard = activity.f0
        if (statusGuard != null) {
            // Guard visibility is re-synced on every call from showStatusGuard.
            statusGuard.visibility = if (showStatusGuard) View.VISIBLE else View.GONE
        }

        // New insets are built only if the top changed. Example: a top inset of 63 with a guard
        // and k0_3 false becomes f(left, 0, right, bottom).
        return v0_2.i(
            v,
            if (systemWindowInsetTop != applyTop)
                insets.f(insets.b(), applyTop, insets.c(), insets.a())
            else
                insets
        )
    }

    /**
     * Before forwarding to the toolbar's u0 callback, each provider in m0.b gets t() called,
     * unless presenter W exists and its i() returns true.
     */
    override fun i(menu: m_2) {
        val toolbar = target as Toolbar
        val presenter: n.k_2? = toolbar.b.W

        // 溢出菜单未显示时，通知各菜单提供者准备菜单
        if (presenter == null || !presenter.i()) {
            // Every provider in the list must be an l0_2, or the cast throws.
            @Suppress("UNCHECKED_CAST")
            for (provider in toolbar.m0.b as CopyOnWriteArrayList<o_2>) {
                (provider as l0_2).a.t()
            }
        }

        val callback = toolbar.u0
        if (callback != null) {
            callback.i(menu)
        }
    }

    /**
     * Returns false for the presenter's own menu q. Otherwise it records the submenu's d0.b in b0,
     * which requires an e0_2, and then defers to callback y, giving false when there is none.
     */
    override fun k(subMenu: m_2): Boolean {
        val presenter = target as n.k_2
        if (subMenu === presenter.q) {
            return false
        }
        presenter.b0 = (subMenu as e0_2).d0.b
        val callback = presenter.y
        return if (callback != null) callback.k(subMenu) else false
    }

    /**
     * The collector is wrapped in k1.t_2 with 0. A suspension marker is passed through, and any
     * other outcome returns sa.v_2.a regardless of the actual result value.
     */
    override fun l(collector: sb.d_2, continuation: ya.c_2): Any? {
        val result = (target as n5.c_2).l(k1.t_2(collector, 0), continuation)
        if (result === xa.a_2.COROUTINE_SUSPENDED) {
            return result
        }
        return sa.v_2.a
    }

    /**
     * Never handles the item, so callers always see false.
     */
    override fun m(menu: m_2, item: MenuItem): Boolean {
        return false
    }

    override fun n(): Array<String> {
        return (target as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    override fun o(value: k1.b_2): Any? {
        return (target as fb.l_2).b(value)
    }

    /**
     * Null or empty lists are rejected. Product types are collected while ignoring
     * "play_pass_subs", and more than one distinct type is rejected. Example: subs,
     * play_pass_subs, subs passes; subs, inapp throws. On success, the previous target is replaced
     * with d0_2.j(productList).
     */
    fun setProductList(productList: t7.q_2?) {
        if (productList == null || productList.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }
        val productTypeSet = HashSet<String>()
        val iterator = productList.listIterator(0)
        while (iterator.hasNext()) {
            val product = iterator.next() as com.android.billingclient.api.o_2
            if ("play_pass_subs" != product.b) {
                productTypeSet.add(product.b)
            }
        }
        if (productTypeSet.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        this.target = d0_2.j(productList)
    }

    // 找到合适的焦点视图，在其拥有窗口焦点时投递 b0_2 任务
    fun requestFocusSafely() {
        // A null target makes the whole method a no-op.
        val host = target as View?
        if (host != null) {
            // A host that is neither in edit mode nor a text editor uses whatever already has
            // focus in its root. Otherwise the host requests focus and is used as the view,
            // whether or not that request succeeded.
            var view: View? = if (!host.isInEditMode && !host.onCheckIsTextEditor()) {
                host.rootView.findFocus()
            } else {
                host.requestFocus()
                host
            }
            if (view == null) {
                // Falls back to the root's content view when nothing has focus.
                view = host.rootView.findViewById(android.R.id.content)
            }
            // Nothing is posted when the chosen view's window lacks focus.
            if (view != null && view.hasWindowFocus()) {
                view.post(b0_2(0, view))
            }
        }
    }

    /////////////////////////////////////////////////////////////
    // l_2 接口实现
    /////////////////////////////////////////////////////////////

    override fun accept(client: Any?, completionSource: Any?) {
        // Builds a callback from the target and the completion source, then writes the callback
        // binder, the target's token O and the holder into a parcel from service.y(), and sends it
        // with code 2.
        val source = completionSource as y5.j_2
        val result = target as i5.a_2
        val gmsClient = client as i5.d_2
        val callback = i5.c_2(result, source)

        val service: j6_2 = gmsClient.getService() as i5.l_2
        // The returned context is not used.
        gmsClient.getContext()

        val key = com.google.android.gms.common.api.g_2(true, -1, -1, 0)

        val listenerHolder = com.google.android.gms.common.api.f_2(key, false)
        listenerHolder.q = false

        val token = result.O

        // The write order of binder, string and holder forms the parcel layout, so the receiving
        // side must read the values in this same order.
        val infoParcel: Parcel = service.y()
        infoParcel.writeStrongBinder(callback)
        infoParcel.writeString(token)
        i5.g_2.b(infoParcel, listenerHolder)

        service.O(2, infoParcel)
    }
}
