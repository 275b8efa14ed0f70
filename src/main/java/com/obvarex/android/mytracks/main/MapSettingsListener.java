/*
 * Handles two different radio groups of the map fragment, chosen by kind when the listener is
 * built. With kind 0, a checked button sets the fragment's map type and saves that type plus the
 * fragment's isSatellite flag to preferences. With any other kind, it saves a map theme preference
 * and then asks the fragment to apply the theme.
 */
package com.obvarex.android.mytracks.main;

import android.widget.RadioGroup;

import com.obvarex.android.mytracks.R;

public final class MapSettingsListener implements RadioGroup.OnCheckedChangeListener {
    public final FragmentMap fragment;
    /**
     * 0 selects the map-type behaviour; every other value selects the theme behaviour.
     */
    public final int kind;

    public MapSettingsListener(FragmentMap fragmentMap, int i) {
        this.kind = i;
        this.fragment = fragmentMap;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (this.kind) {
            case 0:
                FragmentMap fragmentMap = this.fragment;
                if (i == R.id.normal) {
                    // The map type code goes both to setMapType and to pref_map_type; isSatellite
                    // is read after setMapType runs, so the saved flag reflects any change that
                    // call makes.
                    fragmentMap.setMapType(1);
                    com.obvarex.android.mytracks.TrackUtils.setPrefInt(fragmentMap.requireContext(), "pref_map_type", 1);
                    com.obvarex.android.mytracks.TrackUtils.setPrefBoolean(fragmentMap.requireContext(), "pref_is_satellite", fragmentMap.isSatellite);
                    return;
                } else if (i == R.id.terrain) {
                    fragmentMap.setMapType(3);
                    com.obvarex.android.mytracks.TrackUtils.setPrefInt(fragmentMap.requireContext(), "pref_map_type", 3);
                    com.obvarex.android.mytracks.TrackUtils.setPrefBoolean(fragmentMap.requireContext(), "pref_is_satellite", fragmentMap.isSatellite);
                    return;
                } else if (i == R.id.hybrid) {
                    fragmentMap.setMapType(4);
                    com.obvarex.android.mytracks.TrackUtils.setPrefInt(fragmentMap.requireContext(), "pref_map_type", 4);
                    com.obvarex.android.mytracks.TrackUtils.setPrefBoolean(fragmentMap.requireContext(), "pref_is_satellite", fragmentMap.isSatellite);
                    return;
                } else {
                    // An unrecognised id changes and saves nothing.
                    return;
                }
            default:
                // The checks are independent, so an unrecognised id saves no theme, yet
                // applyMapTheme still runs with whatever is stored.
                if (i == R.id.system_theme) {
                    com.obvarex.android.mytracks.TrackUtils.setPrefString(fragment.requireContext(), "pref_map_theme", "map_theme_device");
                }
                if (i == R.id.light_theme) {
                    com.obvarex.android.mytracks.TrackUtils.setPrefString(fragment.requireContext(), "pref_map_theme", "map_theme_daylight");
                }
                if (i == R.id.dark_theme) {
                    com.obvarex.android.mytracks.TrackUtils.setPrefString(fragment.requireContext(), "pref_map_theme", "map_theme_dark");
                }
                fragment.applyMapTheme();
                return;
        }
    }
}
