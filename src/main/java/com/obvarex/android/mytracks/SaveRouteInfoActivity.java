/*
 * Form for naming and classifying a finished route: a name, a description, and a route type picked
 * in a spinner and mirrored into a text field. The type is preselected from the average speed
 * passed in the intent, and the name hint comes from the route's begin time. Saving, cancelling
 * and clearing the name are handled by separate listener objects that receive this activity. The
 * share check box is wired up but hidden.
 */
package com.obvarex.android.mytracks;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

public class SaveRouteInfoActivity extends Activity {
       

    EditText nameEditText;
    EditText descriptionEditText;
    private Spinner typeSpinner ;
    EditText typeEditText;   
    CheckBox shareCheckBox ;
    int selectedType;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_route);
        Log.d("MyTracks", "SaveRouteName:onCreate---");
 
        nameEditText = (EditText) findViewById(R.id.edit_route_name);
        descriptionEditText = (EditText) findViewById(R.id.edit_description);
        typeEditText = (EditText)findViewById(R.id.edit_route_type);

    	
        // The same index selects both the spinner item and this array's text, so their order must
        // match; index 11 is used below, so the array needs at least 12 entries.
        String[] routeTypeArray = getResources().getStringArray(R.array.route_type);
        
        typeSpinner =(Spinner) findViewById(R.id.route_type_spinner);    
        typeSpinner.setAdapter( new RouteTypeAdapter(this) );
        typeSpinner.setOnItemSelectedListener( new RouteTypeSelectListener(this, routeTypeArray) );    
        
        // preselect the route type from the average speed
        float averageSpeed = this.getIntent().getFloatExtra("com.obvarex.android.mytracks.intentExtraName_routeSpeed", 0);
        Log.d("MyTracks", "averageSpeed="+averageSpeed);       
        // Speed bands pick a type index: below 6 gives 0, below 15 gives 1, below 30 gives 6,
        // below 60 gives 7, below 150 gives 9, otherwise 11. A speed of 20 selects 6, and a
        // missing extra reads as 0 and selects 0.
        if( averageSpeed<6) { 
        	typeSpinner.setSelection(0);
        	typeEditText.setText(routeTypeArray[0]);
        }else if( averageSpeed<15){ 
        	typeSpinner.setSelection(1);
        	typeEditText.setText(routeTypeArray[1]);
        }else if( averageSpeed<30){ 
        	typeSpinner.setSelection(6);
        	typeEditText.setText(routeTypeArray[6]);
        }else if( averageSpeed<60){ 
        	typeSpinner.setSelection(7);
        	typeEditText.setText(routeTypeArray[7]);
        }else if( averageSpeed<150){ 
        	typeSpinner.setSelection(9);
        	typeEditText.setText(routeTypeArray[9]);
        }else { 
        	typeSpinner.setSelection(11);
        	typeEditText.setText(routeTypeArray[11]);
        }

    	long routeBegin = this.getIntent().getLongExtra("com.obvarex.android.mytracks.intentExtraName_routeBegin", 0);
    	// Only a positive begin time produces a hint, and as a hint it leaves the name field
    	// itself empty.
    	if(routeBegin>0) {
    		String pattern = getString(R.string.date_time_format3);
            String name = getString(R.string.nameprefix)+" "+AppUtils.formatTime(routeBegin, 16, false,pattern);
     
    		nameEditText.setHint(name);
    	}

    	
        shareCheckBox = (CheckBox)findViewById(R.id.check_share);    	
        shareCheckBox.setOnCheckedChangeListener(new ShareCheckListener(this) );    
        
        shareCheckBox.setVisibility(View.GONE);

        findViewById(R.id.btn_good).setOnClickListener(new SaveRouteClickListener(this) );    
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelRouteClickListener(this) );
        findViewById(R.id.clear_name).setOnClickListener(new ClearNameClickListener(this) );

        
        
    }

    
    @Override
    public void onResume(){
    	super.onResume();
    	// Puts focus back on the name field each time the screen returns.
    	nameEditText.requestFocus();
    }
    
}
