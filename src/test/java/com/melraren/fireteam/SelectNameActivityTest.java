/*
 * Drives the name screen from the launch intent. Names are trimmed, checked for length and stored
 * upper-cased, and a saved name makes later launches go straight on. On a TV, the controls info
 * screen comes between the name and the modes. launch() and enterName() share one application
 * context, whose stored player props carry over between launches within a test.
 */
package com.melraren.fireteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.widget.EditText;

import com.melraren.fireteam.tv.TvControlsInfoActivity;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectNameActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity from the manifest's launch intent. */
    static Activity launch(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(SelectNameActivity.class, intent).setup().get();
    }

    /**
     * Types the name, taps Done and returns the next started intent, or null when the name was
     * refused.
     */
    static Intent enterName(Activity activity, String name) {
        ((EditText) activity.findViewById(R.id.editTextName)).setText(name);
        activity.findViewById(R.id.buttonDone).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void nameEntryStoresAnUpperCasedNameAndOpensTheModeScreen() {
        Activity first = launch(context);
        // "  ab " trims to two letters, under the minimum of three, so a toast is shown and
        // nothing is saved.
        assertNull(enterName(first, "  ab "));
        assertEquals("Minimum name length is 3 characters.", ShadowToast.getTextOfLatestToast());
        assertNull(PlayerProps.getPlayerProps(context));

        // " bob " is saved as BOB, and the name screen finishes as the mode screen opens.
        Intent next = enterName(first, " bob ");
        assertEquals(SelectMultiplayerModeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        PlayerProps stored = PlayerProps.getPlayerProps(context);
        assertEquals("BOB", stored.name);

        // With a name saved, a new launch shows no name field and goes straight to the mode
        // screen.
        Activity second = launch(context);
        assertNull(second.findViewById(R.id.editTextName));
        assertEquals(SelectMultiplayerModeActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // After the name is cleared, a new one is saved while the player id stays the same.
        PlayerProps.clearPlayerName(context);
        enterName(launch(context), "ALICE");
        assertEquals("ALICE", PlayerProps.getPlayerProps(context).name);
        assertEquals(stored.id, PlayerProps.getPlayerProps(context).id);
    }

    @Test
    public void onATvTheControlsInfoIsShownOnceBeforeTheModeScreen() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // The TV UI mode makes the name screen open the controls info screen, whose Continue opens
        // the mode screen; a later launch skips both.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Intent next = enterName(launch(context), "TVMAN");
        assertEquals(TvControlsInfoActivity.class.getName(), next.getComponent().getClassName());

        Activity info = Robolectric.buildActivity(TvControlsInfoActivity.class, next).setup().get();
        info.findViewById(R.id.buttonContinue).performClick();
        assertEquals(SelectMultiplayerModeActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        Activity again = launch(context);
        assertEquals(SelectMultiplayerModeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startUpAsksForLandscapeAndSetsUpCrashReporting() {
        // Launching initialises Fabric and asks for user landscape; with no name saved, the screen
        // stays open.
        Activity activity = launch(context);
        assertTrue(Fabric.isInitialized());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }
}
