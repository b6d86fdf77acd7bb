/*
 * Shows the TV controls layout and, when its Continue button is tapped, opens
 * SelectMultiplayerModeActivity and finishes itself; it keeps no state and reads nothing from its
 * intent.
 */
package com.melraren.fireteam.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melraren.fireteam.ActivityHelper;
import com.melraren.fireteam.R;
import com.melraren.fireteam.SelectMultiplayerModeActivity;

/**
 * Shown once on a TV after the name is chosen: the controls that LocalGameActivity reads, then on
 * to the mode screen.
 */
public class TvControlsInfoActivity extends Activity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        setContentView(R.layout.activity_tv_controls_info);
        findViewById(R.id.buttonContinue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Like the name screen, Back does not return here.
        Intent intent = new Intent(this, SelectMultiplayerModeActivity.class);
        // If a mode screen is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking a second copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
