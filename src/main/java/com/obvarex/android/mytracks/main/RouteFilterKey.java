/*
 * Value object that bundles a polyline style, its point list, a route name and a label. Equality
 * and hashing use all four fields, so keys with equal contents match in maps and sets.
 */
package com.obvarex.android.mytracks.main;

import java.util.ArrayList;
import java.util.Objects;

import com.google.android.gms.maps.model.PolylineOptions;

public final class RouteFilterKey {
    public final PolylineOptions style;
    public final ArrayList points;
    public final String routeName;
    public final String label;

    public RouteFilterKey(PolylineOptions style, ArrayList points, String routeName, String label) {
        this.style = style;
        this.points = points;
        this.routeName = routeName;
        this.label = label;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof RouteFilterKey) {
            RouteFilterKey routeFilterKey = (RouteFilterKey) obj;
            // style and points are dereferenced directly, so both must be non-null; the name and
            // label may be null.
            if (this.style.equals(routeFilterKey.style) && this.points.equals(routeFilterKey.points) && Objects.equals(this.routeName, routeFilterKey.routeName) && Objects.equals(this.label, routeFilterKey.label)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Usual 31-multiplier chain: ((style·31 + points)·31 + routeName)·31 + label, where a null
        // name or label counts as 0.
        return Objects.hashCode(this.label) + ((Objects.hashCode(this.routeName) + ((this.points.hashCode() + (this.style.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        Object[] objArr = {this.style, this.points, this.routeName, this.label};
        // Fields print under the names a to d, for example "RouteFilterKey[a=…, b=…, c=null,
        // d=x]".
        String[] split = "a;b;c;d".length() == 0 ? new String[0] : "a;b;c;d".split(";");
        StringBuilder sb = new StringBuilder();
        sb.append(RouteFilterKey.class.getSimpleName());
        sb.append("[");
        for (int i = 0; i < split.length; i++) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(objArr[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
