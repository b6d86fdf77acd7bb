/*
 * Asks for a player name on first launch, then forwards to mode selection, or once to a TV
 * controls screen on TV devices. If PlayerProps already holds a name and id, onCreate skips the
 * form and forwards at once. On Done the trimmed name is checked and saved with the previous id if
 * one exists, or with a new random one, and the activity finishes.
 */
package com.melraren.fireteam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melraren.fireteam.tv.TvControlsInfoActivity;

import java.util.Random;

public class SelectNameActivity extends FragmentActivity implements View.OnClickListener
{
    EditText editTextName;
    Button buttonDone;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        if (PlayerProps.getPlayerProps(getApplicationContext()) != null) {
            showSelectDeviceActivity();
        } else {
            setContentView(R.layout.activity_select_name);

            editTextName = (EditText) findViewById(R.id.editTextName);
            // Letters are upper-cased as they are entered, so stored names are in capitals.
            editTextName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

            buttonDone = (Button) findViewById(R.id.buttonDone);
            buttonDone.setOnClickListener(this);
        }
    }

    @Override
	public void onClick(View v) {
		switch(v.getId()) {
            case R.id.buttonDone:
                String name = editTextName.getText().toString().trim();
                // Checked after trimming, e.g. " AB " becomes "AB" and is rejected.
                if (name.length() < 3)  {
                    Toast.makeText(getApplicationContext(), "Minimum name length is 3 characters.", Toast.LENGTH_LONG).show();
                } else {
                    Integer prev_id = PlayerProps.getPlayerId(getApplicationContext());
                    Integer id = new Random().nextInt();
                    // Keeps an id left behind by clearPlayerName, so only a missing id gets a new
                    // random int.
                    if (prev_id != null) {
                        id = prev_id;
                    }

                    PlayerProps.savePlayerProps(name, id, getApplicationContext());
                    showSelectDeviceActivity();
                }
            break;
		}
	}

    @Override
    protected void onStart() {
        super.onStart(); 
    }    
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void showSelectDeviceActivity() {
        Intent intent = new Intent();
        // needShowControlsInfoUpdate runs only on TV because of the short-circuit, so on other
        // devices the flag is never consumed.
        if (Commons.isTV(this) && needShowControlsInfoUpdate()) {
            intent.setClass(this, TvControlsInfoActivity.class);
        } else {
            intent.setClass(this, SelectMultiplayerModeActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes this screen, so Back does not return to the name form.
        finish();
    }

    boolean needShowControlsInfoUpdate() {
        String key = "show_controls_info";
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Read-then-clear: the first call returns the default true and stores false, so every
        // later call returns false.
        Boolean needShow = settings.getBoolean(key, true);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, false);
        editor.commit();
        return needShow;
    }
}
