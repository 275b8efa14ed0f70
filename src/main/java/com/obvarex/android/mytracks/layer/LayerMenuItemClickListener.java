/*
 * Handles the layer row's popup menu. Remove opens a confirmation dialog built from the layer
 * name. Edit opens EditLayerDialogFragment with the layer's name, color, width and kind in its
 * arguments. Both dialogs are shown through the list fragment's child fragment manager.
 */
package com.obvarex.android.mytracks.layer;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.bean.LayerBean;

public final class LayerMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final LayerListFragment fragment;
    public final LayerBean layer;

    public LayerMenuItemClickListener(LayerListFragment fragment, LayerBean layer) {
        this.fragment = fragment;
        this.layer = layer;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.remove_tracklayer) {
            String name = layer.getLayerName();
            RemoveLayerDialogFragment dialog = new RemoveLayerDialogFragment(name);
            dialog.show(fragment.getChildFragmentManager(), "RemoveLayer");
        } else if (item.getItemId() == R.id.edit_tracklayer) {
            EditLayerDialogFragment dialog = new EditLayerDialogFragment();
            // These keys must match the ones EditLayerDialogFragment.onCreate reads; a mismatch
            // leaves the dialog with default values.
            Bundle bundle = new Bundle();
            bundle.putString("name", layer.getLayerName());
            bundle.putInt("color", layer.getColor());
            bundle.putInt("width", layer.getWidth());
            bundle.putInt("layerKind", layer.getLayerKind());
            dialog.setArguments(bundle);
            dialog.show(fragment.getChildFragmentManager(), "EditLayer");
        }
        // Returns true for every item, including unmatched ones, so each click counts as consumed.
        return true;
    }
}
