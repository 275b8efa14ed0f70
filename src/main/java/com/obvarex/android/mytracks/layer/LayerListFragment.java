/*
 * Shows every stored layer, newest first, by reading the tLayer table into LayerBean objects and
 * handing them to LayerListAdapter. LayerActivity's dialog callbacks change layerList,
 * selectedLayer and selectedPosition directly and then refresh layerAdapter, so these fields are
 * shared with that activity. If the database is not open, no adapter is set.
 */
package com.obvarex.android.mytracks.layer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.LayerBean;

import java.util.ArrayList;
import java.util.Objects;

public class LayerListFragment extends Fragment
{
    public Context context;
    public LayerActivity layerActivity;
    public TrackDatabase myDB = null;

    public ArrayList layerList;
    public LayerListAdapter layerAdapter;
    public ListView listView;

    public LayerBean selectedLayer;
    public int selectedPosition;

    /**
     * Passed to the adapter with mode 1, while the floating button gets its own listener built
     * with 0.
     */
    public final LayerMenuClickListener layerMenuClickListener = new LayerMenuClickListener(this, 1);

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_layer_list,container,false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        context = getContext();

        layerActivity = (LayerActivity)getActivity();
        myDB = Objects.requireNonNull(layerActivity).myDB;

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new LayerMenuClickListener(this, 0));

        listView = view.findViewById(R.id.layer_list_view);
        // Returns early when the database is not open, leaving layerList and layerAdapter unset.
        if((myDB == null) || !TrackDatabase.isDatabaseOpen()) {
            Log.d("MyTracks", "LLF: DB null---");
            return;
        }

        ArrayList list = new ArrayList<>();
        Cursor cursor = TrackDatabase.database.query("tLayer",
                new String[]{"_id", "uri", "layerName", "layerKind", "makeTime", "shown", "color", "width"}, null,
                null, null, null, " makeTime DESC ");
        while (cursor.moveToNext()) {
            // Layer content is not loaded for the list, so the bean's third argument is an empty
            // string; shown is true only when the stored value is 1.
            list.add(new LayerBean(cursor.getLong(0), cursor.getString(1), "", cursor.getString(2),
                    cursor.getInt(3), cursor.getLong(4), cursor.getInt(5) == 1, cursor.getInt(6), cursor.getInt(7)));
        }
        cursor.close();
        layerList = list;
        layerAdapter = new LayerListAdapter(context, myDB, layerList, layerMenuClickListener);
        listView.setAdapter(layerAdapter);
    }
}
