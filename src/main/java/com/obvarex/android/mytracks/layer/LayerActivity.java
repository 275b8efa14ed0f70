/*
 * Hosts the layer screens in a navigation host, opens the track database for its fragments, and
 * applies the edits and deletions chosen in layer dialogs to both the tLayer table and the list
 * shown by LayerListFragment. Fragments read myDB from this activity. Dialog callbacks act on the
 * list fragment's selectedLayer and selectedPosition, so a layer must be selected and the fragment
 * found in onResume before they run. Back navigation first pops the navigation stack and finishes
 * with RESULT_OK only when nothing is left to pop.
 */
package com.obvarex.android.mytracks.layer;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.snackbar.Snackbar;
import com.obvarex.android.mytracks.MyAppCompatActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import java.util.List;

public class LayerActivity extends MyAppCompatActivity implements LayerActionListener, EditRouteDialogListener
{
    /**
     * Set in onResume by getFragment; it is null when no matching child fragment is found.
     */
    private LayerListFragment layerListFragment;
    protected TrackDatabase myDB = null;

    private void setBackPressedCallback(){
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // back from the add page to the list, else leave the screen
                NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().getFragments().get(0);
                if (!navHost.getNavController().popBackStack()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    public void showMessageWithSnackBar(String msg)
    {
        View anchor = findViewById(R.id.cl);
        Snackbar.make(anchor, msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onConfirmButtonClicked(DialogFragment dialog, String editTextContent, int selectedColorValue, int selectedWidthValue)
    {
        LayerListFragment layerListFragment = this.layerListFragment;
        String layerName = TrackUtils.sanitizeForExport(editTextContent.trim());
        // Widths outside 0 to 40 are stored as 0; for example 55 becomes 0. The name is trimmed
        // and passed through sanitizeForExport, and an empty result is rejected with a snackbar
        // before anything is written.
        if(selectedWidthValue<0 || selectedWidthValue>40)selectedWidthValue=0;
        if(layerName.equals("")){
            layerListFragment.layerActivity.showMessageWithSnackBar(layerListFragment.getString(R.string.layer_must_give_a_name));
            return;
        }
        long lid = layerListFragment.selectedLayer.getLid();
        ContentValues values = new ContentValues();
        values.put("layerName", layerName);
        values.put("color", selectedColorValue);
        values.put("width", selectedWidthValue);
        // The row is matched by its id. The in-memory bean and the adapter are updated only when
        // at least one row changed; otherwise a failure message is shown.
        if(TrackDatabase.database.update("tLayer", values, "_id=" + lid, null) > 0){
            layerListFragment.selectedLayer.setLayerName(layerName);
            layerListFragment.selectedLayer.setColor(selectedColorValue);
            layerListFragment.selectedLayer.setWidth(selectedWidthValue);
            layerListFragment.layerAdapter.notifyDataSetChanged();
            return;
        }
        layerListFragment.layerActivity.showMessageWithSnackBar(layerListFragment.getString(R.string.operation_failed));
    }

    @Override
    public void onRemoveButtonClick(DialogFragment dialog)
    {
        LayerListFragment layerListFragment = this.layerListFragment;
        long lid = layerListFragment.selectedLayer.getLid();
        // Removes both the row and the list entry at selectedPosition, which must point to the
        // same layer as selectedLayer.
        TrackDatabase.database.delete("tLayer", " _id=" + lid, null);
        layerListFragment.layerList.remove(layerListFragment.selectedPosition);
        layerListFragment.layerAdapter.notifyDataSetChanged();
    }

    public void onRenameButtonClick(DialogFragment dialog, String editTextContent)
    {
        LayerListFragment layerListFragment = this.layerListFragment;
        long lid = layerListFragment.selectedLayer.getLid();
        ContentValues values = new ContentValues();
        values.put("layerName", editTextContent);
        TrackDatabase.database.update("tLayer", values, "_id=" + lid, null);
        layerListFragment.selectedLayer.setLayerName(editTextContent);
        layerListFragment.layerAdapter.notifyDataSetChanged();
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer);
        setSupportActionBar(findViewById(R.id.toolbar3));

        // Enable edge-to-edge display
        setStatusBarColorAndEdgeToEdge();

        // Opened here and shared through myDB; the fragments' onViewCreated reads it from this
        // field.
        myDB = new TrackDatabase(this);
        myDB.openDatabase();

        //用于控制后退键的拦截
        setBackPressedCallback();
    }

    private Fragment getFragment(final Class<?> cls)
    {
        // Searches the children of the first top-level fragment, taken to be the NavHostFragment,
        // and returns the first child whose runtime class equals cls or is a superclass of it. It
        // returns null if there is no match.
        List fragmentList = getSupportFragmentManager().getFragments();
        if(!fragmentList.isEmpty()){
            NavHostFragment navHostFragment = (NavHostFragment) fragmentList.get(0);
            List childFragmentList = navHostFragment.getChildFragmentManager().getFragments();
            if(!childFragmentList.isEmpty()){
                for(Object f: childFragmentList){
                    if(f.getClass().isAssignableFrom(cls)) {
                        return (Fragment) f;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up again on every resume, so the dialog callbacks use the list fragment that is
        // currently attached.
        layerListFragment = (LayerListFragment) getFragment(LayerListFragment.class);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        final int id = item.getItemId();
        // The toolbar home button finishes at once with RESULT_OK, without popping the navigation
        // stack as back does.
        if (id == android.R.id.home)
        {
            setResult(RESULT_OK);
            Log.d("MyTracks","---back---");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
