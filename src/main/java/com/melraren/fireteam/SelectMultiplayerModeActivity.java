/*
 * Lists the four game modes as a grid of labelled images and opens the next screen for the tapped
 * one. onCreate builds the modes list from makeMode maps keyed "name", "code" and "image", then
 * refreshes the adapter. The list is built synchronously, so the spinner is hidden straight away.
 * selectMode passes the mode code on as the "gameMode" extra, which SelectMapActivity reads when a
 * map must be chosen.
 */
package com.melraren.fireteam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectMultiplayerModeActivity extends Activity
{
    GridView gridView;
	ModesListAdapter modesListAdapter;
	ProgressBar spinner;
	
	int gameMode = -1;
	/**
	 * Raw HashMaps, so values come back as Object and readers cast them: code and image to
	 * Integer, name to String.
	 */
	ArrayList<HashMap> modes = new ArrayList<HashMap>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        setContentView(R.layout.activity_select_multiplayer_mode);

		gameMode = getIntent().getIntExtra("gameMode", Commons.MODE_DEATHMATCH);
		
		gridView = (GridView) findViewById(R.id.gridView1);
        spinner = (ProgressBar)findViewById(R.id.progressBarMaps);
        
		modesListAdapter = new ModesListAdapter(this);
		gridView.setAdapter(modesListAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid position equals list index: 0 survival, 1 deathmatch, 2 flag capture, 3
                // team.
                Integer modeCode = (Integer)modes.get(position).get("code");
                selectMode(modeCode);
            }
        });

		// The adapter reads modes on demand, so filling the list after attaching it works once
		// notifyDataSetChanged runs.
		modes.add(makeMode("SURVIVAL", Commons.MODE_SURVIVAL, R.drawable.survival_btn));
		modes.add(makeMode("DEATHMATCH", Commons.MODE_DEATHMATCH, R.drawable.deathmatch_btn));
		modes.add(makeMode("FLAG CAPTURE", Commons.MODE_FLAG_CAPTURE, R.drawable.flag_capture_btn));
		modes.add(makeMode("TEAM vs TEAM", Commons.MODE_TEAM, R.drawable.group_vs_group_btn));
		
		modesListAdapter.notifyDataSetChanged();
		
        spinner.setVisibility(View.GONE);
	}
    
    HashMap makeMode(String name, Integer code, int image) {
    	HashMap hm = new HashMap();
    	hm.put("name", name);
    	hm.put("code", code);
    	hm.put("image", image);
    	return hm;
    }
    
    @Override
    protected void onStart() {
      super.onStart(); 
    }

	void selectMode(int mode) {
		Intent intent = new Intent();
		intent.putExtra("gameMode", mode);
		
		// survival starts without choosing a map
		if (mode == Commons.MODE_SURVIVAL) {
			intent.setClass(this, LocalGameActivity.class);
			startActivity(intent);
		} else {
			// Every other mode goes through map selection, where MapsFilter picks maps that suit
			// the mode.
			intent.setClass(this, SelectMapActivity.class);
			startActivity(intent);
		}
	}
	
	class ModesListAdapter extends BaseAdapter
	{
	    private Context context;
		
	    public ModesListAdapter(Context context) {
	        this.context = context;
	    }

	    public int getCount() {
	        return modes.size();
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    // create a new view for each item referenced by the Adapter
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
	        View gridView;

	        // Only one layout is used, so any recycled view can be refilled directly.
	        if (convertView == null) {
	            gridView = new View(context);

	            gridView = inflater.inflate(R.layout.item_select_mode, null);

	            // Reuses the map screen's item width for the same two-thirds cell height, e.g. 300
	            // px gives 198 px.
	            float h = getResources().getDimension(R.dimen.select_map_item_width);
	            h *= 0.66f;
	            gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)h));
	        } else {
	            gridView = convertView;
	        }
	        
	        TextView textViewBottom = (TextView) gridView.findViewById(R.id.grid_item_label_bottom);
	        textViewBottom.setText((String)modes.get(position).get("name"));

	        ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);
	        // The value is the drawable resource id stored by makeMode.
	        imageView.setImageResource((Integer)modes.get(position).get("image"));

	        return gridView;
	    }
	}


	
}
