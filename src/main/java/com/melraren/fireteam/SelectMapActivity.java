/*
 * Shows a grid of maps playable in the game mode passed by the previous screen and starts a local
 * game on the tapped map. onCreate disables the grid and calls loadMaps, which reads
 * game/maps.json from the assets, filters its "maps" array through MapsFilter and stores the
 * result in maps. hideSpinnerIfNeed then refreshes the adapter, hides the progress bar and
 * re-enables the grid. When isMapsBuyed is false, only free maps are listed and the adapter
 * appends one extra "more" cell after the last map.
 */
package com.melraren.fireteam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectMapActivity extends Activity
{
	public static String SKU_ALL_MAPS = "all_maps";
	public static String publicKey = "YOUR_BASE64_PUBLIC_KEY";
	
	GridView gridView;
	MapListAdapter mapListAdapter;
	ProgressBar spinner;
	
	JSONArray unfilteredMaps;
	String allMapsPrice = "";
	
	int gameMode = -1;
	ArrayList<JSONObject> maps = new ArrayList<JSONObject>();

    Boolean isMapsBuyed = true;

    private static final int TYPE_MAP = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_MAX_COUNT = TYPE_MORE + 1;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        setContentView(R.layout.activity_select_map);
        
        // A missing extra falls back to deathmatch.
        gameMode = getIntent().getIntExtra("gameMode", Commons.MODE_DEATHMATCH);

        gridView = (GridView) findViewById(R.id.gridView1);
        spinner = (ProgressBar)findViewById(R.id.progressBarMaps);
        
        mapListAdapter = new MapListAdapter(this);
        gridView.setAdapter(mapListAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position maps.size() can only be the extra "more" cell, which exists when maps
                // are not bought, and taps on it are ignored. Example: with 5 maps not bought,
                // position 5 does nothing.
                if (isMapsBuyed || maps.size() != position) {
                    String mapId = maps.get(position).optString("id");

                    Intent intent = new Intent();
                    // The map's "id" (empty if absent) and the mode are passed as extras.
                    intent.putExtra("map", mapId);
                    intent.putExtra("gameMode", gameMode);
                    intent.setClass(SelectMapActivity.this, LocalGameActivity.class);
                    startActivity(intent);
                }
            }
        });

		// Stays disabled until loading finishes; if loadMaps fails, the spinner stays visible and
		// the grid stays disabled.
		gridView.setEnabled(false);
        doings = 0;
        loadMaps();
	}
	
	/**
	 * Count of pending loads; each finished load decrements it and the spinner goes once it
	 * reaches zero or below. Starting at 0 with one load, it ends at -1, which still hides it.
	 */
	int doings = 0;
	void hideSpinnerIfNeed() {
        doings--;
        mapListAdapter.notifyDataSetChanged();
		if (doings <= 0) {
			spinner.setVisibility(View.GONE);
			gridView.setEnabled(true);
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	public String loadJSONFromAsset() {
	    String json = null;
	    try {

	        InputStream is = getAssets().open("game/maps.json");

	        int size = is.available();

	        byte[] buffer = new byte[size];

	        is.read(buffer);

	        is.close();

	        json = new String(buffer, "UTF-8");


	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;

	}


    void loadMaps() {
        try {
            unfilteredMaps = new JSONObject(loadJSONFromAsset()).getJSONArray("maps");
            // !isMapsBuyed makes the filter keep only free maps when the full set is not bought.
            maps = Commons.jsonToArray(new MapsFilter().filterMaps(unfilteredMaps, gameMode, !isMapsBuyed));
            hideSpinnerIfNeed();
        } catch (Exception e) {
            // Any exception leaves maps as it was and skips hideSpinnerIfNeed.
            Crashlytics.log(Log.DEBUG, Commons.TAG, "Cant parse maps");
        }
    }
	
	class MapListAdapter extends BaseAdapter
	{
	    private Context context;
		
	    public MapListAdapter(Context context) {
	        this.context = context;
	    }

	    public int getCount() {
	        // Adds the "more" cell only when maps are not bought and at least one map is listed,
	        // so an empty list shows nothing.
	        return isMapsBuyed || maps.size() == 0 ? maps.size() : maps.size() + 1;
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override  
	    public int getViewTypeCount() {
	        return TYPE_MAX_COUNT;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // Only the position just past the last map is the "more" cell; getViewTypeCount lets
	        // GridView recycle each type separately.
	        return (maps.size() == position) ? TYPE_MORE : TYPE_MAP;
	    }
	    
	    // create a new view for each item referenced by the Adapter
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
	        View gridView;
	        int type = getItemViewType(position);

	        if (convertView == null) {
	            gridView = new View(context);

	            switch (type) {
	                case TYPE_MAP:
	                	gridView = inflater.inflate(R.layout.item_select_map, null);
	                    break;

	                case TYPE_MORE:
	                	gridView = inflater.inflate(R.layout.item_select_map_more_cell, null);
	                    break;
	            }

	            // Height is two thirds of the item width dimension, e.g. 300 px gives 198 px. The
	            // params are set here because the view was inflated without a parent.
	            float h = getResources().getDimension(R.dimen.select_map_item_width);
	            h *= 0.66f;
	            gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)h));
	        } else {
	            gridView = convertView;
	        }
	        
	        // The "more" cell has no map data, so only map cells are filled, including recycled
	        // views whose old text and image get replaced.
	        if (type != TYPE_MORE) {
	            
		        // set value into textview
		        TextView textViewTop = (TextView) gridView.findViewById(R.id.grid_item_label_top);
		        textViewTop.setText(maps.get(position).optString("name"));

		        // set value into textview
		        TextView textViewBottom = (TextView) gridView.findViewById(R.id.grid_item_label_bottom);
		        textViewBottom.setText("Up to "+maps.get(position).optInt("spawns_count")+" players.");

		        ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);
		        // Thumbnails come from the assets as map_thumbnails/<id>.png, loaded
		        // asynchronously and center-cropped into the cell.
		        Glide.with(context).
		        load("file:///android_asset/game/map_thumbnails/"+maps.get(position).optString("id")+".png").
		        centerCrop().
		        into(imageView);
	        }
	       
	        return gridView;
	    }
	}
	

}
