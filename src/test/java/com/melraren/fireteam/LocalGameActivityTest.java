/*
 * Drives LocalGameActivity under Robolectric the way its game page would. start() saves the player
 * BOB with id 42 and builds the activity from a mode and a map. bridge() then calls the
 * page-facing methods by reflection, and sent() reads back what the activity loaded into the web
 * view. All helpers share the activity and the seen cursor, so each test calls start() first, and
 * calls prepare() before any controller input that should make players or joins.
 */
package com.melraren.fireteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.JavascriptInterface;

/**
 * The test plays the game page: it calls the "bridge" object the web view was given and reads the
 * messages the activity sends the page as javascript: URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalGameActivityTest {
    /**
     * Group 1 is the recipient player id, which is empty for messages to the game as a whole, such
     * as mode, map and start. Group 2 is the JSON as escaped inside the quotes.
     */
    private static final Pattern MESSAGE = Pattern.compile("javascript:gameMessageReceived\\('(.*)', '(.*)'\\)");
    /**
     * Two pads with ids 1 and 2. In the controller test the second pad's id becomes the new
     * player's id, "2".
     */
    private static final InputDevice PAD_1 = pad(1);
    private static final InputDevice PAD_2 = pad(2);

    private ActivityController<LocalGameActivity> controller;
    private LocalGameActivity activity;
    /**
     * Index in loadedUrls of the first URL that sent() has not yet returned; start() moves it past
     * everything loaded during setup.
     */
    private int seen;

    /**
     * Each call replaces controller and activity, so a test that starts twice only talks to the
     * newest activity. The saved props make 42 the local player's id and BOB its name.
     */
    private LocalGameActivity start(int gameMode, String map) {
        Context context = RuntimeEnvironment.getApplication();
        PlayerProps.savePlayerProps("BOB", 42, context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent intent = new Intent(context, LocalGameActivity.class).putExtra("gameMode", gameMode).putExtra("map", map);
        controller = Robolectric.buildActivity(LocalGameActivity.class, intent).setup();
        activity = controller.get();
        seen = activity.xWalkWebView.loadedUrls.size();
        return activity;
    }

    private Object bridge(String method, Object... args) throws Exception {
        Object bridge = activity.xWalkWebView.javascriptInterfaces.get("bridge");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                // Lets the call go through when the bridge's class is not public; otherwise
                // invoking even a public method would throw IllegalAccessException.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Delivers one message from the page; an empty player id marks a message about the game rather
     * than about a player.
     */
    private void page(String playerId, String message) throws Exception {
        bridge("gameMessageReceived", playerId, message);
    }

    /** The messages sent to the page since the last call, as "to|json". */
    private List<String> sent() {
        List<String> urls = activity.xWalkWebView.loadedUrls;
        List<String> messages = new ArrayList<String>();
        // Every URL after seen must be a message, so a stray page load fails the test here. seen
        // only moves forward, so each message is returned once.
        for (; seen < urls.size(); seen++) {
            Matcher m = MESSAGE.matcher(urls.get(seen));
            assertTrue(urls.get(seen), m.matches());
            // Undoes the quoting in the URL, so a body carrying it\'s reads back as it's.
            messages.add(m.group(1) + "|" + m.group(2).replace("\\'", "'").replace("\\\\", "\\"));
        }
        return messages;
    }

    private String sentOne() {
        List<String> messages = sent();
        // Fails and lists the messages when there are none or more than one.
        assertEquals(messages.toString(), 1, messages.size());
        return messages.get(0);
    }

    private static InputDevice pad(int number) {
        // Gamepad and joystick sources let the same device send both keys and stick motion; the
        // id, controller number and descriptor all differ per pad.
        return new InputDevice.Builder().setId(number).setControllerNumber(number).setDescriptor("pad" + number)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
    }

    private boolean key(InputDevice device, int action, int keyCode) {
        KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, 0, device.getId(), 0, 0, InputDevice.SOURCE_GAMEPAD);
        // Attaching the pad makes getDevice() on the event return the device built here.
        shadowOf(event).setDevice(device);
        // Returns whether the activity consumed the key.
        return activity.dispatchKeyEvent(event);
    }

    private void press(InputDevice device, int keyCode) {
        // Only the down event is sent, so the button stays held in the activity's controls until
        // key() sends ACTION_UP for it.
        key(device, KeyEvent.ACTION_DOWN, keyCode);
    }

    /** game_is_ready, the mode echo and the map sync: the state is then waiting for players. */
    private void prepare() throws Exception {
        // The map echoed is always duel, whatever map start() was given. The replies to these
        // three messages, the mode, the map and the welcome to 42, are dropped by the sent() at
        // the end.
        page("", "{\"type\":\"game_is_ready\"}");
        page("", "{\"type\":\"mode\",\"mode\":" + activity.gameMode + "}");
        page("", "{\"type\":\"map\",\"map\":\"duel\"}");
        sent();
    }

    @Test
    public void handshakeSendsModeMapWelcomeAndJoin() throws Exception {
        start(Commons.MODE_DEATHMATCH, "duel");
        assertEquals("file:///android_asset/game/local.html?map=0&debug=0", activity.xWalkWebView.loadedUrls.get(0));

        // Each page message gets the next step as its reply. Ready gets mode 0, and the mode echo
        // gets the map. The map echo gets a welcome to 42 and the wait-for-players state, and 42's
        // welcome gets a join on team 0.
        page("", "{\"type\":\"game_is_ready\"}");
        assertEquals("|{\"type\":\"mode\",\"mode\":0}", sentOne());
        page("", "{\"type\":\"mode\",\"mode\":0}");
        assertEquals("|{\"type\":\"map\",\"map\":\"duel\"}", sentOne());
        page("", "{\"type\":\"map\",\"map\":\"duel\"}");
        assertEquals("42|{\"type\":\"welcome\",\"player_name\":\"BOB\",\"player_id\":\"42\"}", sentOne());
        assertEquals(activity.GS_WAIT_FOR_PLAYERS, activity.gameState);
        page("42", "{\"type\":\"welcome\"}");
        assertEquals("42|{\"type\":\"join\",\"team\":0,\"player_id\":\"42\"}", sentOne());

        // A failed join shows its msg as a toast; start and game_over then move the state to in
        // progress and back to prepare.
        page("", "{\"type\":\"join_status\",\"status\":\"fail\",\"msg\":\"Game is full\"}");
        assertEquals("Game is full", ShadowToast.getTextOfLatestToast());
        page("", "{\"type\":\"start\"}");
        assertEquals(activity.GS_GAME_IN_PROGRESS, activity.gameState);
        page("", "{\"type\":\"game_over\"}");
        assertEquals(activity.GS_PREPEARE, activity.gameState);
    }

    @Test
    public void survivalSendsTheHighScoreAndNoMap() throws Exception {
        // Survival starts with a null map, so the mode message carries the stored high score
        // instead, 0 before anything is saved. The mode echo gets no map reply.
        start(Commons.MODE_SURVIVAL, null);
        page("", "{\"type\":\"game_is_ready\"}");
        assertEquals("|{\"type\":\"mode\",\"mode\":3,\"high_score\":0}", sentOne());
        page("", "{\"type\":\"mode\",\"mode\":3}");
        assertTrue(sent().isEmpty());

        // setInt stores 120 under high_score, and the next game_is_ready sends it. A welcome from
        // any id, here 7, is answered with a join on team 0.
        bridge("setInt", "high_score", "120");
        page("", "{\"type\":\"game_is_ready\"}");
        assertEquals("|{\"type\":\"mode\",\"mode\":3,\"high_score\":120}", sentOne());
        page("7", "{\"type\":\"welcome\"}");
        assertEquals("7|{\"type\":\"join\",\"team\":0,\"player_id\":\"7\"}", sentOne());
    }

    @Test
    public void teamModesDoNotJoinOnWelcome() throws Exception {
        // No prepare() is needed here. In either team mode a welcome gets no join, because there
        // the team comes from the join key instead.
        for (int mode : new int[] {Commons.MODE_TEAM, Commons.MODE_FLAG_CAPTURE}) {
            start(mode, "two_bases");
            page("42", "{\"type\":\"welcome\"}");
            assertTrue(sent().isEmpty());
        }
    }

    @Test
    public void controllersBecomePlayersThatJoinStartAndSteer() throws Exception {
        start(Commons.MODE_DEATHMATCH, "duel");
        // Before prepare() the B key is still consumed, yet it makes no player and sends nothing.
        assertTrue(key(PAD_1, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        assertTrue(activity.connectedPlayers.isEmpty());
        assertTrue(sent().isEmpty());

        prepare();
        // After prepare(), pad 1's first key takes the saved player 42 and joins on team -1. A new
        // pad's first key creates player "2", named CHEESE, with a welcome and a join.
        press(PAD_1, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals("42|{\"type\":\"join\",\"team\":-1,\"player_id\":\"42\"}", sent().get(0));
        press(PAD_2, KeyEvent.KEYCODE_DPAD_CENTER);
        List<String> second = sent();
        assertEquals("2|{\"type\":\"welcome\",\"player_name\":\"CHEESE\",\"player_id\":\"2\"}", second.get(0));
        assertEquals("2|{\"type\":\"join\",\"team\":-1,\"player_id\":\"2\"}", second.get(1));
        // A on a pad that has joined asks the game to start.
        press(PAD_1, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals("|{\"type\":\"start\"}", sent().get(0));

        page("", "{\"type\":\"start\"}");
        String controls = "42|{\"type\":\"controls\",\"player_id\":\"42\",\"controls\":";
        // Once the page confirms start, each key change sends that player's full controls: up from
        // the D-pad, action from B and bomb from A. The second message after B then A shows the
        // last two.
        press(PAD_1, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(controls + "{\"up\":true,\"right\":false,\"down\":false,\"left\":false,"
                + "\"action\":false,\"bomb\":false,\"speed\":0}}", sentOne());
        press(PAD_1, KeyEvent.KEYCODE_BUTTON_B);
        press(PAD_1, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(controls + "{\"up\":true,\"right\":false,\"down\":false,\"left\":false,"
                + "\"action\":true,\"bomb\":true,\"speed\":0}}", sent().get(1));
        key(PAD_1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
        assertTrue(sentOne().contains("\"bomb\":false"));

        // A stick at x -1, y 0.5 sets left and clears the up held from the D-pad, while y 0.5 sets
        // neither up nor down; action stays held.
        long now = SystemClock.uptimeMillis();
        MotionEvent stick = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -1f, 0.5f, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        shadowOf(stick).setDevice(PAD_1);
        activity.dispatchGenericMotionEvent(stick);
        assertEquals(controls + "{\"up\":false,\"right\":false,\"down\":false,\"left\":true,"
                + "\"action\":true,\"bomb\":false,\"speed\":0}}", sentOne());

        // Y down then up opens exactly one dialog.
        press(PAD_1, KeyEvent.KEYCODE_BUTTON_Y);
        key(PAD_1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void joinKeysPickTeamsByMode() throws Exception {
        // In team mode each SELECT press sends two messages, and the joins at indexes 0, 2 and 4
        // switch team 0, 1, 0. Survival joins B on team 0, where deathmatch gives -1.
        start(Commons.MODE_TEAM, "crossroads");
        prepare();
        press(PAD_1, KeyEvent.KEYCODE_BUTTON_SELECT);
        press(PAD_1, KeyEvent.KEYCODE_BUTTON_SELECT);
        press(PAD_1, KeyEvent.KEYCODE_BUTTON_SELECT);
        List<String> joins = sent();
        assertEquals("42|{\"type\":\"join\",\"team\":0,\"player_id\":\"42\"}", joins.get(0));
        assertEquals("42|{\"type\":\"join\",\"team\":1,\"player_id\":\"42\"}", joins.get(2));
        assertEquals("42|{\"type\":\"join\",\"team\":0,\"player_id\":\"42\"}", joins.get(4));

        start(Commons.MODE_SURVIVAL, null);
        prepare();
        press(PAD_1, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals("42|{\"type\":\"join\",\"team\":0,\"player_id\":\"42\"}", sent().get(0));
    }

    @Test
    public void backAsksDuringAGameAndLeavesElsewhere() throws Exception {
        start(Commons.MODE_DEATHMATCH, "duel");
        // During a game, Back only shows a dialog; its positive button finishes the activity once
        // the main looper runs.
        page("", "{\"type\":\"start\"}");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Outside a game, Back finishes at once, as the page's openMainMenu does, and destroy
        // removes the bridge from the web view.
        start(Commons.MODE_DEATHMATCH, "duel");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        start(Commons.MODE_DEATHMATCH, "duel");
        bridge("openMainMenu");
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertTrue(activity.xWalkWebView.javascriptInterfaces.isEmpty());
    }

    @Test
    public void bridgeStoresValuesAndAnswersDeviceCalls() throws Exception {
        start(Commons.MODE_DEATHMATCH, "duel");
        // Unset values read back as -1 and as the empty string, and all values cross the bridge as
        // strings. isTV is false because Robolectric's default UI mode is not television.
        assertEquals("-1", bridge("getInt", "level"));
        bridge("setInt", "level", "12");
        assertEquals("12", bridge("getInt", "level"));
        assertEquals("", bridge("getString", "skin"));
        bridge("setString", "skin", "red");
        assertEquals("red", bridge("getString", "skin"));
        assertEquals("false", bridge("isDebugMode"));
        assertEquals("false", bridge("isTV"));
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, bridge("deviceName"));
        assertEquals("42", bridge("getPlayerId"));
    }

    @Test
    public void adsAreReportedToThePageAndInterstitialsFollowGameOver() throws Exception {
        start(Commons.MODE_DEATHMATCH, "duel");
        // Rewinds past only the page URL at index 0, so the ads_ready sent for the load made
        // during setup is read.
        seen = 1;
        assertEquals("42|{\"type\":\"ads_ready\"}", sentOne());

        // show_ads answers ads_will_show at once. Idling runs the stub ad's posted open and close,
        // giving ads_closed and then ads_ready for the reload.
        page("", "{\"type\":\"show_ads\"}");
        assertEquals("42|{\"type\":\"ads_will_show\"}", sentOne());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[42|{\"type\":\"ads_closed\"}, 42|{\"type\":\"ads_ready\"}]", sent().toString());
        page("", "{\"type\":\"show_ads\"}");
        assertEquals("42|{\"type\":\"ads_will_show\"}", sentOne());
        shadowOf(Looper.getMainLooper()).idle();
        sent();
        // After a failed load with code 3, a new ads_ready arrives within the four seconds idled.
        activity.onRewardedVideoAdFailedToLoad(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("42|{\"type\":\"ads_ready\"}", sentOne());

        start(Commons.MODE_DEATHMATCH, "duel");
        page("", "{\"type\":\"show_ads\"}");
        // A reward reported before idling comes out as ads_watched, the second message after
        // ads_will_show.
        activity.onRewarded(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42|{\"type\":\"ads_watched\"}", sent().get(1));

        // The interstitial stays loaded for 999 ms after game_over. The next task shows it, which
        // unloads it, and the posted close loads it again.
        page("", "{\"type\":\"game_over\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(activity.mGameEndInterstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(activity.mGameEndInterstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mGameEndInterstitialAd.isLoaded());
    }
}
