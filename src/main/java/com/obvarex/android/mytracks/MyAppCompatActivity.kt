/*
 * Base activity that other screens extend to get a toolbar title and task label from the
 * activity's manifest label, and an edge-to-edge window whose system-bar icons follow the night
 * mode. onPostCreate calls refreshToolbarTitle after the subclass's onCreate, so a toolbar set
 * there exists by then. setStatusBarColorAndEdgeToEdge turns off system-window fitting and then
 * installs an insets listener on the view with id main. On each side, that listener pads the view
 * by the larger of the system-bar and display-cutout insets and consumes the insets.
 */
package com.obvarex.android.mytracks

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

open class MyAppCompatActivity : AppCompatActivity() {

    /**
     * Masks uiMode down to its night bits so other uiMode flags don't affect the result; a night
     * mode that is undefined counts as not dark.
     */
    private fun isDarkMode(context: Context): Boolean {
        return (
                context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        ) == Configuration.UI_MODE_NIGHT_YES
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, so a subclass that calls setContentView there already has
        // R.id.my_toolbar in place when the title is looked up.
        refreshToolbarTitle()
    }

    fun refreshToolbarTitle() {
        // Any exception from the lookups, such as the package manager not finding this component,
        // is logged and skips the remaining steps, leaving the titles unchanged.
        try {
            val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
            // labelRes is 0 when the manifest gives the activity no label resource, and in that
            // case the toolbar and action bar keep their current titles.
            val labelResId = packageManager.getActivityInfo(componentName, 0).labelRes
            if (toolbar != null && labelResId != 0) {
                toolbar.setTitle(labelResId)
                val actionBar = supportActionBar
                if (actionBar != null) actionBar.setTitle(labelResId)
            }
            // The recent-tasks label falls back to the app name when the activity has no label
            // resource, so the task description is set even when the toolbar title is not.
            val labelId = if (labelResId != 0) labelResId else R.string.app_name
            val label:String = getString(labelId)
            val taskDesc = ActivityManager.TaskDescription(label)
            setTaskDescription(taskDesc)
        } catch (e: Exception) {
            Log.e("MyTracks", "Exception99:",e);
        }
    }

    /**
     * Must be called after setContentView, because setupEdgeToEdgeInsets looks up R.id.main and
     * force-unwraps it.
     */
    fun setStatusBarColorAndEdgeToEdge() {
        enableEdgeToEdge()

        window.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val edgeToEdgeImpl = WindowInsetsControllerCompat(window, window.decorView)
            edgeToEdgeImpl.show(WindowInsetsCompat.Type.systemBars())

            // Light system bars draw dark icons, so they are chosen in light mode to stay visible
            // on a light background.
            val isLight = !isDarkMode(this)
            edgeToEdgeImpl.isAppearanceLightStatusBars = isLight
            edgeToEdgeImpl.isAppearanceLightNavigationBars = isLight

            edgeToEdgeImpl.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
        }
        setupEdgeToEdgeInsets()
    }

    @Deprecated("")
    fun setStatusBarColorAndEdgeToEdgeOld() {
        val window = window
        window.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val edgeToEdgeImpl = WindowInsetsControllerCompat(window, window.decorView)
            edgeToEdgeImpl.show(WindowInsetsCompat.Type.systemBars())
            val isLightMode = android.os.Build.VERSION.SDK_INT >=
                    android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM
            edgeToEdgeImpl.isAppearanceLightStatusBars = isLightMode
            edgeToEdgeImpl.isAppearanceLightNavigationBars = isLightMode

            edgeToEdgeImpl.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
        }
    }

    fun setupEdgeToEdgeInsets() {
        val root = findViewById<View>(R.id.main)

        // The listener replaces any earlier one on root and runs again on every insets change,
        // such as rotation.
        ViewCompat.setOnApplyWindowInsetsListener(root!!) { v, windowInsets ->
            applyEdgeInsets(v, windowInsets)
        }
    }

    companion object {
        /**
         * Each side takes the larger of the system-bar and cutout insets: a 24 px status bar and
         * an 80 px safe cutout top give top padding 80. Returning CONSUMED stops the insets from
         * reaching v's children, so they don't pad themselves a second time.
         */
        fun applyEdgeInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {

            // Get system bars insets (status bar, nav bar)
            val systemBars = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )
            var left = systemBars.left
            var top = systemBars.top
            var right = systemBars.right
            var bottom = systemBars.bottom
            // Cutout safe insets are only read on API 28 (P) and up; below that every cutout value
            // is 0, so maxOf keeps the system-bar inset.
            windowInsets.displayCutout?.let { cut ->
                val cutoutRight = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                    (cut.safeInsetRight)
                }else{0}
                right = maxOf(right, cutoutRight)
                val cutoutLeft = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                    (cut.safeInsetLeft)
                }else{0}
                left = maxOf(left, cutoutLeft)
                val cutoutTop = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                    (cut.safeInsetTop)
                }else{0}
                top = maxOf(top, cutoutTop)
                val cutoutBottom = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                    (cut.safeInsetBottom)
                }else{0}
                bottom = maxOf(bottom, cutoutBottom)
            }
            // setPadding replaces the view's existing padding instead of adding to it.
            v.setPadding(left, top, right, bottom)
            return WindowInsetsCompat.CONSUMED
        }
    }
}
