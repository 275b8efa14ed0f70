package com.obvarex.android.mytracks.main;

import java.util.ArrayList;
import java.util.Objects;

import common.PathUtils;
import query.FilterSource;

public final class RouteFilterKey extends PathUtils {
    public final FilterSource source;
    public final ArrayList items;
    public final String first;
    public final String second;

    public RouteFilterKey(FilterSource filterSource, ArrayList arrayList, String str, String str2) {
        this.source = filterSource;
        this.items = arrayList;
        this.first = str;
        this.second = str2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof RouteFilterKey) {
            RouteFilterKey routeFilterKey = (RouteFilterKey) obj;
            if (this.source.equals(routeFilterKey.source) && this.items.equals(routeFilterKey.items) && Objects.equals(this.first, routeFilterKey.first) && Objects.equals(this.second, routeFilterKey.second)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.second) + ((Objects.hashCode(this.first) + ((this.items.hashCode() + (this.source.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        Object[] objArr = {this.source, this.items, this.first, this.second};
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
