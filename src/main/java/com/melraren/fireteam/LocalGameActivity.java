/*
 * Hosts an HTML5 game in a Crosswalk web view, turns game-controller input into JSON messages for
 * it, and runs rewarded-video and interstitial ads alongside it. The page calls back through a
 * JavaScript object named "bridge", whose gameMessageReceived drives a handshake: game_is_ready
 * sends the mode, and the echoed mode sends the map unless in survival. The echoed map welcomes
 * the local player and moves to waiting, start moves to in progress, and game_over returns to
 * preparing and schedules an interstitial. Every outgoing message goes through sendGameMessage,
 * which calls the page's own gameMessageReceived function through a javascript: URL. Key and
 * motion events map each input device to a Player whose control JSON is resent on each handled
 * change, and ad callbacks report their status to the page.
 */
package com.melraren.fireteam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public class LocalGameActivity extends Activity implements RewardedVideoAdListener {
    XWalkView xWalkWebView;
    FrameLayout mWebContainer;

    /**
     * Game phases kept in gameState: preparing until the page echoes the map, waiting while
     * players join, then in progress once the page echoes start; game_over sets it back to
     * preparing.
     */
    int GS_PREPEARE = 0;
    int GS_WAIT_FOR_PLAYERS = 1;
    int GS_GAME_IN_PROGRESS = 2;
    /**
     * Only the bridge's map, start and game_over messages change this; key handling and
     * onBackPressed read it.
     */
    int gameState = GS_PREPEARE;
    /**
     * Overwritten in onCreate from the intent, where a missing extra gives deathmatch, so this
     * survival default does not last past onCreate.
     */
    int gameMode = Commons.MODE_SURVIVAL;
    String map = "";
    /**
     * Stays false until the page sends game_is_ready; until then connectIfNeed returns null and
     * both input paths consume events without sending anything.
     */
    boolean gameIsReady = false;

    //for teams
    HashMap<String, Integer> teams = new HashMap<String, Integer>();
    /**
     * Keyed by device identifier (descriptor, controller number or device id), not by player id;
     * entries are never removed, so a device keeps its player across rounds while the activity
     * lives.
     */
    HashMap<String, Player> connectedPlayers = new HashMap<String, Player>();

    /**
     * Names given in this order to the second and later controllers; see getFreeName.
     */
    private String[] namesPool = {"CHEESE", "ALI", "CHUCK", "DUDE", "FIREBOLT", "SMOKE"};

    private RewardedVideoAd mAd;
    /**
     * Reset by showVideoAd, set by onRewarded and read when the video closes to choose between
     * ads_watched and ads_closed.
     */
    private boolean videoWatched = false;
    private boolean adInitialized = false;
    /**
     * Set when the game-over interstitial is shown and cleared by its close listener.
     */
    private boolean interstitialAdsIsShowing = false;

    InterstitialAd mGameEndInterstitialAd;

    /**
     * Ads are set up before the web view so the interstitial object exists before any game_over
     * message reaches the bridge; the bridge is added before the page is loaded so the script can
     * find it from its first run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);

        setContentView(R.layout.activity_local_game);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(true);

        // Use an activity context to get the rewarded video instance.
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(this);
        // Creates the interstitial and requests the first one; the game-over handler dereferences
        // mGameEndInterstitialAd.
        setupAdsIfNeed();
        loadRewardedVideoAd();


        // The map extra can be absent, leaving map null, which is later put into the map message
        // as is.
        gameMode = getIntent().getIntExtra("gameMode", Commons.MODE_DEATHMATCH);
        map = getIntent().getStringExtra("map");
        xWalkWebView = new XWalkView(this, this);

        mWebContainer = (FrameLayout) findViewById(R.id.web_container);

        mWebContainer.addView(xWalkWebView);
        mWebContainer.setFocusable(false);
        mWebContainer.setFocusableInTouchMode(false);

        xWalkWebView.setFocusable(false);
        xWalkWebView.setFocusableInTouchMode(false);
        // Methods on this object are called from the page as bridge.name(...); any web view or ad
        // work they trigger is posted through runOnUiThread.
        xWalkWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void gameMessageReceived(String playerId, String msg) {
                int msgType;
                try {
                    final JSONObject obj = new JSONObject(msg);
                    String type = obj.getString("type");
                    switch (type) {
                        case "mode":
                            msgType = 2;
                            break;
                        case "welcome":
                            msgType = 1;
                            break;
                        case "map":
                            msgType = 3;
                            break;
                        case "start":
                            msgType = 4;
                            break;
                        case "join_status":
                            msgType = 5;
                            break;
                        case "game_over":
                            msgType = 7;
                            break;
                        case "game_is_ready":
                            msgType = 0;
                            break;
                        case "show_ads":
                            msgType = 6;
                            break;
                        default:
                            msgType = -1;
                    }
                    switch (msgType) {
                        // The page is ready, so controllers may now connect, and the current mode
                        // is sent; the page then answers with its own mode message (case 2).
                        case 0: {
                            gameIsReady = true;
                            LocalGameActivity.this.sentModeMsg(LocalGameActivity.this.gameMode);
                            break;
                        }
                        case 1: { //welcome
                            // Only survival and deathmatch auto-join the welcomed player to team
                            // 0; in other modes the player joins by pressing select (see
                            // handleKeyChange). sentJoinMsg posts to the UI thread itself.
                            if (LocalGameActivity.this.gameMode == Commons.MODE_SURVIVAL || LocalGameActivity.this.gameMode == Commons.MODE_DEATHMATCH) {
                                final String pid = playerId;
                                LocalGameActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            sentJoinMsg(pid, 0);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            break;
                        }
                        case 2: {  //SYNC MODE RECEIVED
                            int mode = obj.getInt("mode");
                            // Survival sends no map; any other mode sends the map from the intent,
                            // and a map message from the page (case 3) continues the handshake.
                            if (mode != Commons.MODE_SURVIVAL)
                                LocalGameActivity.this.sentSelectMapMsg(LocalGameActivity.this.map);
                            break;
                        }
                        case 3: { //MAP SYNC received
                            // Only while preparing is the local player welcomed with the saved
                            // profile name and id; the state then moves to waiting either way, so
                            // a repeated map message does not welcome twice.
                            if (LocalGameActivity.this.gameState == LocalGameActivity.this.GS_PREPEARE) {
                                LocalGameActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            PlayerProps props = PlayerProps.getPlayerProps(LocalGameActivity.this);
                                            Player p = new Player();
                                            p.name = props.name;
                                            p.id = "" + props.id;
                                            LocalGameActivity.this.sentWelcomeMsg(p.id, p.name);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            LocalGameActivity.this.gameState = LocalGameActivity.this.GS_WAIT_FOR_PLAYERS;
                            break;
                        }
                        case 4: {  //START received
                            // From here Back asks for confirmation, select/B becomes "action" and
                            // A stays "bomb".
                            LocalGameActivity.this.gameState = LocalGameActivity.this.GS_GAME_IN_PROGRESS;
                            break;
                        }
                        case 5: { //join status
                            String status = obj.getString("status");
                            // Any status other than "ok" must carry "msg" for the toast; without
                            // it getString throws and the message is dropped by the outer catch.
                            if (!status.equals("ok")) {
                                String m = obj.getString("msg");
                                Toast.makeText(LocalGameActivity.this, m, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        case 6: {
                            // The rewarded video is shown from the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showVideoAd();
                                }
                            });
                            break;
                        }
                        case 7: {  //GAME OVER
                            // State resets first; after one second the interstitial is shown only
                            // if it has finished loading, otherwise nothing is shown this round.
                            LocalGameActivity.this.gameState = LocalGameActivity.this.GS_PREPEARE;

                            // A no-argument Handler binds to the calling thread's Looper; the
                            // inner runOnUiThread puts the show call on the UI thread whatever
                            // thread runs the delayed task.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mGameEndInterstitialAd.isLoaded()) {
                                                interstitialAdsIsShowing = true;
                                                mGameEndInterstitialAd.show();
                                            }
                                        }
                                    });
                                }
                            }, 1000);
                            break;
                        }
                        default:
                            break;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void openMainMenu() {
                // Finishing the activity leads to onDestroy, which tears down the web view and the
                // rewarded ad.
                LocalGameActivity.this.finish();
            }

            @JavascriptInterface
            public void setInt(String key, String value) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(LocalGameActivity.this.getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                // The value arrives as text and goes through Integer.parseInt, which throws
                // NumberFormatException for non-numeric input; this method does not catch it.
                // commit writes synchronously.
                editor.putInt(key, Integer.parseInt(value));
                editor.commit();
            }

            @JavascriptInterface
            public String getInt(String key) {
                // A missing key comes back as "-1", the same text as a stored -1.
                Integer value = PreferenceManager.getDefaultSharedPreferences(LocalGameActivity.this.getApplicationContext()).getInt(key, -1);
                return "" + value;
            }

            @JavascriptInterface
            public void setString(String key, String value) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(LocalGameActivity.this.getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                // Shares the default preferences file with setInt.
                editor.putString(key, value);
                editor.commit();
            }

            @JavascriptInterface
            public String getString(String key) {
                // A missing key comes back as an empty string.
                return PreferenceManager.getDefaultSharedPreferences(LocalGameActivity.this.getApplicationContext()).getString(key, "");
            }

            @JavascriptInterface
            public String isDebugMode() {
                // Always the text "false".
                return "" + false;
            }

            @JavascriptInterface
            public String isTV() {
                // Returns "true" or "false" as text because the page receives strings.
                return Commons.isTV(LocalGameActivity.this) ? "" + true : "" + false;
            }

            @JavascriptInterface
            public String deviceName() {
                String deviceName = Build.MODEL;
                String deviceMan = Build.MANUFACTURER;
                // Manufacturer and model joined by one space.
                return deviceMan + " " + deviceName;
            }

            @JavascriptInterface
            public String getPlayerId() {
                return "" + PlayerProps.getPlayerId(LocalGameActivity.this);
            }
        }, "bridge");


        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
        XWalkPreferences.setValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, true);
        // The URL carries map=0 and debug=0; the real map is sent later by the map message.
        xWalkWebView.load("file:///android_asset/game/local.html?map=0&debug=0", null);

        Log.d(Commons.TAG, "DEBUG URL: " + xWalkWebView.getRemoteDebuggingUrl());
    }


    /*GAME MESSAGES*/
    void sentWelcomeMsg(String playerID, String playerName) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("type", "welcome");
        obj.put("player_name", playerName);
        obj.put("player_id", playerID);
        sendGameMessage(playerID, obj.toString());
    }

    /**
     * Survival adds the stored high_score, 0 when none is saved; the send is posted because this
     * is called from the bridge.
     */
    void sentModeMsg(int mode) throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put("type", "mode");
        obj.put("mode", mode);
        if (mode == Commons.MODE_SURVIVAL) {
            Integer high_score = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("high_score", 0);
            obj.put("high_score", high_score);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendGameMessage("", obj.toString());
            }
        });
    }

    /**
     * Sends directly; its only caller is handleKeyChange on the UI thread. An empty player id
     * marks a message not tied to one player.
     */
    void sentStartMsg() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("type", "start");
        sendGameMessage("", obj.toString());
    }

    /**
     * Posted to the UI thread because it is called from the bridge's mode handler.
     */
    void sentSelectMapMsg(String mapId) throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put("type", "map");
        obj.put("map", mapId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendGameMessage("", obj.toString());
            }
        });
    }

    /**
     * team is 0 or 1 in team and flag modes, 0 in survival and -1 in any other mode when joined
     * from handleKeyChange.
     */
    void sentJoinMsg(String playerID, Integer team) throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put("type", "join");
        obj.put("team", team);
        obj.put("player_id", playerID);
        final String pid = playerID;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendGameMessage(pid, obj.toString());
            }
        });
    }


    /**
     * Tags the message with the local profile's id; the ad status messages use this.
     */
    void sendGameMessageAndPlayerId(String data) {
        PlayerProps p = PlayerProps.getPlayerProps(LocalGameActivity.this);
        sendGameMessage("" + p.id, data);
    }

    /**
     * Builds a javascript: URL that calls the page's gameMessageReceived with both values as
     * single-quoted string literals.
     */
    void sendGameMessage(String playerId, String data) {
        Log.d(Commons.TAG, data);
        // Escape backslashes and quotes so the values stay inside the JS string literals
        String safeId = String.valueOf(playerId).replace("\\", "\\\\").replace("'", "\\'");
        String safeData = String.valueOf(data).replace("\\", "\\\\").replace("'", "\\'");
        // For example, id O'Neil becomes O\'Neil inside the call; the double quotes of JSON text
        // need no escaping in a single-quoted literal.
        xWalkWebView.load("javascript:gameMessageReceived('" + safeId + "', '" + safeData + "')", null);
    }

    /**
     * Wraps the player's whole control object; if a put fails the error is printed and whatever
     * fields were set are still sent.
     */
    void sendControllsGameMessage(String playerId, JSONObject controllsState) {
        JSONObject resobj = new JSONObject();
        try {
            resobj.put("type", "controls");
            resobj.put("player_id", playerId);
            resobj.put("controls", controllsState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendGameMessage(playerId, resobj.toString());
    }


    /**
     * The first call for an id gives 0, and each later call flips the stored value, so three
     * presses by one player give 0, 1, 0.
     */
    int teamForPlayerId(String playerID) {
        int team = 0;
        if (teams.get(playerID) != null) {
            team = (teams.get(playerID) + 1) % 2;
            teams.put(playerID, team);
        } else {
            teams.put(playerID, 0);
        }
        return team;
    }

    /**
     * Returns the first pool name no connected player uses; once all six are taken every new
     * player gets "NO NAME", so that name can repeat.
     */
    String getFreeName() {
        for (String s : namesPool) {
            boolean used = false;
            for (Player p : connectedPlayers.values()) {
                if (p.name.equals(s)) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return s;
            }
        }
        return "NO NAME";
    }

    /**
     * Returns null until the page is ready; otherwise finds or creates the Player bound to this
     * input device. A null device throws here and both callers catch it.
     */
    Player connectIfNeed(InputDevice device) {
        if (!gameIsReady)
            return null;

        String deviceID;
        // On KitKat and later the descriptor is used unless the device has a controller number
        // above 0, so controller 2 gets id "2"; older versions use the device id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            deviceID = device.getDescriptor();
            if (device.getControllerNumber() > 0)
                deviceID = "" + device.getControllerNumber();
        } else {
            deviceID = "" + device.getId();
        }

        Player p = connectedPlayers.get(deviceID);
        if (p == null) {
            p = new Player();
            // The first device becomes the local player with the saved profile name and id and
            // gets no welcome here, since the map handler welcomes that player; later devices take
            // a pool name, use the device id as player id and are welcomed now.
            if (connectedPlayers.size() == 0) {
                PlayerProps props = PlayerProps.getPlayerProps(this);
                p.name = props.name;
                p.id = "" + props.id;
            } else {
                p.name = getFreeName();
                p.id = deviceID;
                try {
                    sentWelcomeMsg(p.id, p.name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            connectedPlayers.put(deviceID, p);
        }
        return p;
    }

    /**
     * Yes calls Activity's onBackPressed directly, skipping this class's override, which would
     * only reopen the dialog while a game is in progress.
     */
    void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Finish the game")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        LocalGameActivity.super.onBackPressed();
                    }

                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void

    onBackPressed() {
        if (gameState == GS_GAME_IN_PROGRESS) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Indexes into the state array in dispatchGenericMotionEvent; CENTER has a slot but no control
     * key.
     */
    final static int UP = 0;
    final static int LEFT = 1;
    final static int RIGHT = 2;
    final static int DOWN = 3;
    final static int CENTER = 4;

    /**
     * Returning true consumes the key; false lets dispatchKeyEvent pass it on. Before the page is
     * ready every key is consumed, Back included.
     */
    boolean handleKeyChange(int keyCode, KeyEvent event) {
        try {
            boolean isPressed = (event.getAction() == KeyEvent.ACTION_DOWN);
            InputDevice device = event.getDevice();
            Player p = connectIfNeed(device);
            if (p == null)
                return true;
            boolean handled = false;

            // Both the press and the release of a key have repeat count 0, so releases still clear
            // a control, while auto-repeats fall through and return false.
            if (event.getRepeatCount() == 0) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        p.controllsState.put("up", isPressed);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        p.controllsState.put("down", isPressed);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        p.controllsState.put("left", isPressed);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        p.controllsState.put("right", isPressed);
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_BUTTON_B:
                    case KeyEvent.KEYCODE_BUTTON_SELECT:
                        // On press in the waiting phase, survival joins team 0, team and flag
                        // modes alternate the team with each press, and other modes send -1; a
                        // release there changes nothing but still resends the control state.
                        if (gameState == GS_WAIT_FOR_PLAYERS) {
                            if (isPressed) {
                                int team = -1;
                                if (gameMode == Commons.MODE_SURVIVAL)
                                    team = 0;
                                else if (gameMode == Commons.MODE_TEAM || gameMode == Commons.MODE_FLAG_CAPTURE) {
                                    team = this.teamForPlayerId(p.id);  //get next team/role
                                }
                                this.sentJoinMsg(p.id, team);

                            }
                        } else if (gameState == GS_GAME_IN_PROGRESS) {
                            p.controllsState.put("action", isPressed);
                        }
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_BUTTON_A:
                        // A or play/pause on press starts the game while waiting; in the preparing
                        // and in-progress phases it sets "bomb".
                        if (gameState == GS_WAIT_FOR_PLAYERS) {
                            if (isPressed) {
                                LocalGameActivity.this.sentStartMsg();
                            }
                        } else {
                            p.controllsState.put("bomb", isPressed);
                        }
                        handled = true;
                        break;

                    case KeyEvent.KEYCODE_BUTTON_Y:
                        // Y acts as Back on press; its release only resends the control state.
                        if (isPressed) {
                            this.onBackPressed();
                        }
                        handled = true;
                        break;
                }
            }

            if (handled) {
                // Each handled key resends the full control object, including keys that only
                // joined or started.
                sendControllsGameMessage(p.id, p.controllsState);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rebuilds the four direction flags from the one direction found, so only one direction is
     * held at a time; an event with no direction clears all four, while "action" and "bomb" are
     * left alone. super.dispatchGenericMotionEvent is never called.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        int dir = getDirectionPressed(ev);
        // Five slots matching UP to CENTER.
        Boolean[] state = {false, false, false, false, false};
        if (dir > -1)
            state[dir] = true;
        try {
            InputDevice device = ev.getDevice();
            Player p = connectIfNeed(device);
            if (p == null)
                return true;

            p.controllsState.put("up", state[UP]);
            p.controllsState.put("left", state[LEFT]);
            p.controllsState.put("right", state[RIGHT]);
            p.controllsState.put("down", state[DOWN]);
            sendControllsGameMessage(p.id, p.controllsState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns -1 unless isDpadDevice is true for the event; motion events use a 0.8 threshold on X
     * and Y, key events map the D-pad codes.
     */
    public int getDirectionPressed(InputEvent event) {
        int direction = -1;
        if (!isDpadDevice(event)) {
            return -1;
        }

        if (event instanceof MotionEvent)
        {
            // Use the X/Y axis values to find the direction
            final MotionEvent motionEvent = (MotionEvent) event;
            final float xaxis = motionEvent.getX();
            final float yaxis = motionEvent.getY();

            final float trashhold = 0.8f;

            // X is tested before Y, so a diagonal such as x = -0.9, y = 0.9 resolves to LEFT, and
            // values within ±0.8 on both axes give -1.
            if (xaxis < -trashhold) direction = LEFT;
            else if (xaxis > trashhold) direction = RIGHT;
            else if (yaxis < -trashhold) direction = UP;
            else if (yaxis > trashhold) direction = DOWN;
        }
        else if (event instanceof KeyEvent)
        {
            // Use the key code to find the D-pad direction.
            final KeyEvent keyEvent = (KeyEvent) event;
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                direction = LEFT;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                direction = RIGHT;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                direction = UP;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                direction = DOWN;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                direction = CENTER;
            }
        }

        return direction;
    }

    /**
     * For example, a joystick source gives true, while a source equal to SOURCE_DPAD gives false.
     */
    public static boolean isDpadDevice(InputEvent event)
    {
        // True when the source does not carry the full D-pad source bits.
        return (event.getSource() & InputDevice.SOURCE_DPAD)
                != InputDevice.SOURCE_DPAD;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key goes to handleKeyChange first, so only unconsumed keys reach the normal path,
        // and through it onKeyDown, onKeyUp and onBackPressed.
        boolean result = handleKeyChange(event.getKeyCode(), event);
        return result ? true : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Logs the new configuration before the default handling.
        Log.d(Commons.TAG, newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    public void destroyWebView() {
        // The view is taken out of its container before Crosswalk releases it.
        mWebContainer.removeAllViews();
        xWalkWebView.onDestroy();
    }

    //-------------------videoAds

    public void showVideoAd() {
        videoWatched = false;
        if (mAd.isLoaded()) {
            mAd.show();

            try {
                final JSONObject obj = new JSONObject();
                obj.put("type", "ads_will_show");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendGameMessageAndPlayerId(obj.toString());
                    }
                });
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, Commons.TAG, "failed to send CAST message for ads_watched");
                Crashlytics.logException(e);
            }

        }
    }

    private void loadRewardedVideoAd() {
        // The ad unit id comes from resources; the outcome arrives through the listener callbacks
        // below.
        mAd.loadAd(getString(R.string.video_ad_id), new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem reward) {
        videoWatched = true;
    }


    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
        if (videoWatched) {
            try {
                final JSONObject obj = new JSONObject();
                obj.put("type", "ads_watched");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendGameMessageAndPlayerId(obj.toString());
                    }
                });
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, Commons.TAG, "failed to send CAST message for ads_watched");
                Crashlytics.logException(e);
            }
        } else {
            try {
                final JSONObject obj = new JSONObject();
                obj.put("type", "ads_closed");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendGameMessageAndPlayerId(obj.toString());
                    }
                });

            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, Commons.TAG, "failed to send CAST message for ads_closed");
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Crashlytics.log(Log.ERROR, Commons.TAG, "failed to load Video ads, code: " + errorCode);
        // Retries the load every four seconds after a failure, stopping once the activity has been
        // destroyed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isDestroyed()) {
                    loadRewardedVideoAd();
                }
            }
        }, 4000);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        try {
            final JSONObject obj = new JSONObject();
            obj.put("type", "ads_ready");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendGameMessageAndPlayerId(obj.toString());
                }
            });
        } catch (Exception e) {

            Crashlytics.log(Log.ERROR, Commons.TAG, "failed to send CAST message for ads_ready");
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    /**
     * Creates the interstitial and requests one; the close listener requests the next, so one can
     * be loaded for the following game over.
     */
    private void setupAdsIfNeed() {
        if (!adInitialized) {
            mGameEndInterstitialAd = new InterstitialAd(this);
            mGameEndInterstitialAd.setAdUnitId(getString(R.string.interstitials_ad_id));
            mGameEndInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAdsIsShowing = false;
                    requestNewInterstitial();
                }
            });

            requestNewInterstitial();
        }
    }

    /**
     * Loads a fresh interstitial; the game-over handler checks isLoaded, so a request still in
     * flight means no ad that round.
     */
    private void requestNewInterstitial() {
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        CommonUtils.md5(android_id).toUpperCase();

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mGameEndInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        // The rewarded ad is resumed and paused along with the activity.
        mAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Tears down the web view, then the rewarded ad, then the activity.
        destroyWebView();
        mAd.destroy(this);
        super.onDestroy();
    }


    /*Helper classes*/
    class Player {
        String id = "";
        String name = "";
        JSONObject controllsState = new JSONObject();

        /**
         * All controls start released and speed starts at 0.0; no shown code changes speed.
         */
        Player() {
            try {
                controllsState.put("up", false);
                controllsState.put("right", false);
                controllsState.put("down", false);
                controllsState.put("left", false);
                controllsState.put("action", false);
                controllsState.put("bomb", false);
                controllsState.put("speed", 0.0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
