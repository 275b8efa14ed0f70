/*
 * Click handler for FragmentMap: type 0 slides the side panel only while panelOpen is set, and any
 * other type opens SettingsActivity4 from the fragment's context.
 */
package com.obvarex.android.mytracks.main;

import android.content.Intent;
import android.view.View;

import com.obvarex.android.mytracks.settings.SettingsActivity4;

public final class MapClickListener implements View.OnClickListener {
    public final int type;
    public final FragmentMap map;

    public MapClickListener(FragmentMap fragmentMap, int i) {
        this.type = i;
        this.map = fragmentMap;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // With the panel closed, a click does nothing.
                if (map.panelOpen) {
                    map.slideInView(map.sidePanel);
                    return;
                }
                return;
            default:
                map.startActivity(new Intent(map.requireContext(), SettingsActivity4.class));
                return;
        }
    }
}
