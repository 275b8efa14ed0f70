package com.obvarex.android.mytracks.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.pm.g_2
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.obvarex.android.mytracks.R
import com.obvarex.android.mytracks.TrackUtils

/**
 * Callback shared by several screens: tab labels of [FragmentTrackList], the live distance or area
 * while the camera of a [MeasureController] moves, and the picked route color of an [EditSharedRouteDialog].
 * */
class MeasureListener(val target: Any) : e.b_2<Any?>, e7.o_2, r5.b_2 {

    override fun a(sink: e7.i_2, choice: Int) {

        val engine = target as FragmentTrackList
        when (choice) {
            0 -> sink.a(engine.o(R.string.local))
            1 -> sink.a(engine.o(R.string.cloud))

            2 -> {
                if (engine.groupTracksAllowed) {
                    sink.a(engine.o(R.string.peer))
                } else if (engine.globalTracksAllowed) {
                    sink.a(engine.o(R.string.server))
                }
            }
            3 -> {
                if (engine.groupTracksAllowed && engine.globalTracksAllowed) {
                    sink.a(engine.o(R.string.server))
                }
            }
        }
    }

    override fun f(result: Any?) {
        val routeDialog = target as EditSharedRouteDialog
        val data: Intent? = (result as e.a_2).f
        if (data != null && result.b == Activity.RESULT_OK) {
            val color: Int = data.getIntExtra(
                "com.obvarex.android.mytracks.intentExtraName_routeColor",
                TrackUtils.blueColor)
            routeDialog.color = color
            routeDialog.colorTextView.setText(routeDialog.p(R.string.route_color_string, Integer.toHexString(color).uppercase()))
            val drawable = (routeDialog.dialogView.findViewById<View>(R.id.bt_colorSelectRoute) as ImageView).drawable
            (drawable as GradientDrawable).setColor(color)
            routeDialog.updateWidthPreview(routeDialog.routeWidth)
        }
    }

    override fun b() {
        val shape = target as MeasureController
        val hintView: TextView = shape.hintView
        val context: Context = shape.activity

        val options: t5.o_2 = shape.polygonOptions
        val mapPosition: CameraPosition = shape.mapView.e()
        shape.lastPoint = mapPosition.b
        shape.scaleView.run {
            b.c = mapPosition.f
            b.d = mapPosition.b.b
            a()
        }

        when (shape.action) {
            "ACTION_MEASURE_DISTANCE", "ACTION_CONNECT_POINTS" -> {
                shape.points.add(shape.lastPoint) // for polyline drawing
                shape.polyline.d(shape.points)
                shape.points.removeAt(shape.points.size - 1) //for distance calculation
                shape.distance = 0.0
                //Calculate at run time and show the current distance.
                var p1: LatLng? = null
                for (p2 in shape.points) {
                    if (null == p1) {
                        p1 = p2
                    } else {
                        shape.distance += g_2.f(p1, p2)
                        p1 = p2
                    }
                }
                val lastPoint = shape.lastPoint
                if (null != p1 && null != lastPoint) {
                    shape.distance += g_2.f(p1, lastPoint)
                }
                when {
                    shape.distance < 1 -> hintView.text = ""
                    shape.distance < 1000 -> {
                        hintView.text = context.getString(
                            R.string.distance_in_meter,
                            shape.distance.toInt()
                        )
                    }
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
                    options.b(shape.points)
                    shape.areaShape = shape.areaFactory.m(options)
                } else if (shape.points.size >= 3) {
                    shape.areaShape!!.a(shape.points)
                }

                shape.points.removeAt(shape.points.size - 1) //for Area calculation because 1st != last
                if (shape.points.size != 1 && (2 != shape.points.size || shape.points[1] != shape.lastPoint)) {
                    shape.points.add(shape.lastPoint) //for Area calculation

                    var result = 0.0
                    if (shape.points.size >= 3) {
                        //Calculate at run time and show the current area in square meters.
                        val p1: LatLng = shape.points[shape.points.size - 1] //the last point is the product of adding above
                        val x1 = Math.PI / 2 - Math.toRadians(p1.b)
                        var tan1 = Math.tan(x1 / 2)
                        var t1: Double = Math.toRadians(p1.f)
                        for (p2 in shape.points) {
                            val x2 = Math.PI / 2 - Math.toRadians(p2.b)
                            val tan2 = Math.tan(x2 / 2)
                            val t2 = Math.toRadians(p2.f)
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
                    val area = Math.abs(result)

                    shape.points.removeAt(shape.points.size - 1) //removed again after calculation

                    when {
                        area < 1 -> hintView.text = ""
                        area < 10000 -> {
                            hintView.text =
                                context.getString(R.string.area_in_meter, area.toInt())
                        }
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
