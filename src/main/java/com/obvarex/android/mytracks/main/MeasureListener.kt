/*
 * Turns three kinds of callback into updates for one target object: tab labels for a track list, a
 * picked route color for a route dialog, and a live distance or area while a map camera moves.
 * Each callback casts the same `target` to its own type, so an instance only works for the
 * callback that matches the object it was built with. On camera moves the map center acts as a
 * floating last vertex. It is appended to the controller's point list to draw the shape, then
 * removed again, so `points` keeps only the fixed vertices between calls.
 */
package com.obvarex.android.mytracks.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.TrackUtils

/**
 * Callback shared by several screens: tab labels of [FragmentTrackList], the live distance or area
 * while the camera of a [MeasureController] moves, and the picked route color of an [EditSharedRouteDialog].
 * */
class MeasureListener(val target: Any) : ActivityResultCallback<ActivityResult>, TabLayoutMediator.TabConfigurationStrategy, GoogleMap.OnCameraMoveListener {

    /**
     * Tabs 0 and 1 always get a label. Tabs 2 and 3 depend on two flags: with both set, tab 2 is
     * peer and tab 3 is server; with only global set, tab 2 is server; with neither, tab 2 gets no
     * label.
     */
    override fun onConfigureTab(sink: TabLayout.Tab, choice: Int) {

        // Throws ClassCastException if the target is not a FragmentTrackList.
        val engine = target as FragmentTrackList
        when (choice) {
            0 -> sink.setText(engine.getString(R.string.local))
            1 -> sink.setText(engine.getString(R.string.cloud))

            2 -> {
                if (engine.groupTracksAllowed) {
                    sink.setText(engine.getString(R.string.peer))
                } else if (engine.globalTracksAllowed) {
                    sink.setText(engine.getString(R.string.server))
                }
            }
            3 -> {
                if (engine.groupTracksAllowed && engine.globalTracksAllowed) {
                    sink.setText(engine.getString(R.string.server))
                }
            }
        }
    }

    /**
     * Acts only on an OK result that carries data; an intent without the color extra falls back to
     * TrackUtils.blueColor.
     */
    override fun onActivityResult(result: ActivityResult) {
        val routeDialog = target as EditSharedRouteDialog
        val data: Intent? = result.data
        if (data != null && result.resultCode == Activity.RESULT_OK) {
            val color: Int = data.getIntExtra(
                "com.obvarex.android.mytracks.intentExtraName_routeColor",
                TrackUtils.blueColor)
            routeDialog.color = color
            // Integer.toHexString gives the unsigned form, so an opaque color such as 0xFF2196F3
            // prints as FF2196F3.
            routeDialog.colorInput.setText(routeDialog.getString(R.string.route_color_string, Integer.toHexString(color).uppercase()))
            val drawable = (routeDialog.dialogView.findViewById<View>(R.id.iv_route_edit_color) as ImageView).drawable
            (drawable as GradientDrawable).setColor(color)
            // Redraws the width preview after the color change, passing the width the dialog
            // already holds.
            routeDialog.updateWidthPreview(routeDialog.width)
        }
    }

    override fun onCameraMove() {
        val shape = target as MeasureController
        val hintView: TextView = shape.hintView
        val context: Context = shape.activity

        val options: PolygonOptions? = shape.polygonOptions
        val mapPosition: CameraPosition = shape.mapView.cameraPosition
        // The current map center is stored as the tentative next point, so a later tap can use it
        // without reading the camera again.
        shape.lastPoint = mapPosition.target
        shape.scaleView.update(mapPosition.zoom, mapPosition.target.latitude)

        when (shape.action) {
            "ACTION_MEASURE_DISTANCE", "ACTION_CONNECT_POINTS" -> {
                shape.points.add(shape.lastPoint) // for polyline drawing
                shape.polyline.points = shape.points
                // The distance sums each pair of consecutive fixed points, then adds the stretch
                // from the last fixed point to the center. For example, points A and B 300 m apart
                // with the center 50 m past B give 350, which shows as 350 m.
                shape.points.removeAt(shape.points.size - 1) //for distance calculation
                shape.distance = 0.0
                //Calculate at run time and show the current distance.
                var p1: LatLng? = null
                for (p2 in shape.points) {
                    if (null == p1) {
                        p1 = p2
                    } else {
                        shape.distance += TrackUtils.calculateDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude)
                        p1 = p2
                    }
                }
                val lastPoint = shape.lastPoint
                // With no fixed points, p1 stays null, the distance stays 0 and the hint is
                // cleared below.
                if (null != p1 && null != lastPoint) {
                    shape.distance += TrackUtils.calculateDistance(p1.latitude, p1.longitude, lastPoint.latitude, lastPoint.longitude)
                }
                when {
                    shape.distance < 1 -> hintView.text = ""
                    shape.distance < 1000 -> {
                        hintView.text = context.getString(
                            R.string.distance_in_meter,
                            shape.distance.toInt()
                        )
                    }
                    // From 1000 m up to 10000 m the distance shows in km with three decimals;
                    // beyond that, two decimals.
                    shape.distance < 10000 -> {
                        hintView.text = context.getString(
                            R.string.distance_in_kilometer,
                            TrackUtils.threeDecimalFormat.format(shape.distance / 1000.0)
                        )
                    }
                    else -> {
                        hintView.text = context.getString(
                            R.string.distance_in_kilometer,
                            TrackUtils.twoDecimalFormat.format(shape.distance / 1000.0)
                        )
                    }
                }

            }
            "ACTION_MEASURE_AREA" -> {
                shape.points.add(shape.lastPoint) // for polygon drawing
                if (shape.points.size == 3 && null == shape.areaShape) {
                    // The polygon is created once, when the fixed points plus the center first
                    // reach three. This needs polygonOptions to be non-null at that moment, and
                    // later moves only replace its points.
                    options!!.addAll(shape.points)
                    shape.areaShape = shape.areaFactory.addPolygon(options)
                } else if (shape.points.size >= 3) {
                    shape.areaShape!!.points = shape.points
                }

                shape.points.removeAt(shape.points.size - 1) //for Area calculation because 1st != last
                // No area is computed with one fixed point, or with two when the second equals the
                // center. In those cases the center is not re-added, and the hint is cleared.
                if (shape.points.size != 1 && (2 != shape.points.size || shape.points[1] != shape.lastPoint)) {
                    shape.points.add(shape.lastPoint) //for Area calculation

                    var result = 0.0
                    if (shape.points.size >= 3) {
                        //Calculate at run time and show the current area in square meters.
                        val p1: LatLng = shape.points[shape.points.size - 1] //the last point is the product of adding above
                        // This is a spherical-excess sum: each edge adds 2·atan2 of terms built
                        // from the tangent of half the colatitude. Starting from the last point
                        // closes the ring back to the first vertex.
                        val x1 = Math.PI / 2 - Math.toRadians(p1.latitude)
                        var tan1 = Math.tan(x1 / 2)
                        var t1: Double = Math.toRadians(p1.longitude)
                        for (p2 in shape.points) {
                            val x2 = Math.PI / 2 - Math.toRadians(p2.latitude)
                            val tan2 = Math.tan(x2 / 2)
                            val t2 = Math.toRadians(p2.longitude)
                            val dt = t2 - t1
                            result += 2 * Math.atan2(
                                tan1 * tan2 * Math.sin(dt),
                                1 + tan1 * tan2 * Math.cos(dt)
                            )
                            tan1 = tan2
                            t1 = t2
                        }
                        // square of the earth radius of 6371009 m
                        result = 4.0589755678081E13 * result
                    }
                    // The sum is signed by winding order; taking the absolute value makes
                    // clockwise and counter-clockwise rings give the same area.
                    val area = Math.abs(result)

                    // Drops the center again, so points holds only fixed vertices for the next
                    // camera move.
                    shape.points.removeAt(shape.points.size - 1) //removed again after calculation

                    when {
                        area < 1 -> hintView.text = ""
                        area < 10000 -> {
                            hintView.text =
                                context.getString(R.string.area_in_meter, area.toInt())
                        }
                        // Areas below 10000 m² show in m²; up to 1,000,000 m² they show in
                        // hectares, e.g. 25000 m² is 2.50 ha; larger areas show in km².
                        area > 10000 && area < 1000000 -> {
                            hintView.text = context.getString(
                                R.string.area_in_hectare,
                                TrackUtils.twoDecimalFormat.format(area / 10000)
                            )
                        }
                        else -> {
                            hintView.text = context.getString(
                                R.string.area_in_square_kilometer,
                                TrackUtils.twoDecimalFormat.format(area / 1000000)
                            )
                        }
                    }

                } else {
                    hintView.text = ""
                }
            }
        }
    }

}
