/*
 * Click listener whose behavior depends on the kind given at construction. Kind 0 navigates to the
 * import destination. Any other kind handles a row's menu button: it stores the selected position
 * and layer on the fragment, then shows a popup menu whose item clicks go to
 * LayerMenuItemClickListener.
 */
package com.obvarex.android.mytracks.layer;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.navigation.fragment.NavHostFragment;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.bean.LayerBean;

public final class LayerMenuClickListener implements View.OnClickListener {

    public final LayerListFragment fragment;
    public final int kind;

    public LayerMenuClickListener(LayerListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                NavHostFragment.findNavController(fragment).navigate(R.id.nav_import, null);
                break;
            default:
                ImageView colorButton = (ImageView) view;
                // The tag holds the row position that LayerListAdapter.getView set on the button.
                final int position = (int) colorButton.getTag();
                // The selection is stored on the fragment before the menu opens, so later handlers
                // can read it.
                fragment.selectedPosition = position;
                fragment.selectedLayer = (LayerBean) fragment.layerList.get(position);
                PopupMenu popupMenu = new PopupMenu(fragment.context, view); //实际效果是弹在按钮上
                popupMenu.inflate(R.menu.menu_layer_list); //从PopupMenu获得MenuInflater
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new LayerMenuItemClickListener(fragment, fragment.selectedLayer));
                break;
        }
    }
}
