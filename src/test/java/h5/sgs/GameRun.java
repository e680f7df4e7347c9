/*
 * start builds a run and drives the program up to the game Activity. Tests then press page buttons
 * with page(), which looks up the button's arguments in pageCalls and hands them to call() on a
 * separate thread. The program's answers to the page are read back from Robolectric's log.
 * callbacks() copies each new "callBackToJs" line of the PluginUserBase tag into a list that only
 * grows, and awaitCallback polls that list from a given index. The login helpers need a fixed
 * order: savedAccount before the button, then passLoginScreens or leaveLoginScreens once the
 * button or a dispatch has started the relay.
 */
package h5.sgs;

import static org.junit.Assert.assertNotNull;
import static com.baidu.gamesdk.GameSdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.gamesdk.GameSdkTestSupport;
import com.baidu.gamesdk.flow.AccountActivity;
import com.baidu.platformsdk.login2.AutoLoginInfo;

import h5.sgs.plugin.PluginWrapper;
import h5.sgs.stub.GameServer;
import h5.sgs.stub.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A run of the program under Robolectric with the stand-in server: the launcher started as Android
 * starts it, the game Activity it leads to, the page's calls of the bridge (with the arguments of the
 * page's buttons, on a thread of their own as the WebView's JavaBridge thread) and the user's part
 * where the SDK's screens need one. Each callBackToJs that reaches the page is collected in order
 * (and printed when echo is set).
 */
final class GameRun {
    /**
     * Passed as the first argument of every bridge call made in call().
     */
    static final String PLUGIN = "h5.sgs.platform.AnysdkDispatch";

    final GameServer server;
    /**
     * Maps method name to JSON argument text, in the order the buttons appear on the page.
     */
    final Map<String, String> pageCalls;
    /**
     * Set only by start; webView, call and passLoginScreens all need it.
     */
    ActivityController<MainActivity> main;
    boolean echo;
    /**
     * Index of the first PluginUserBase log line not yet read, so each log line becomes at most
     * one entry of callbacks.
     */
    private int seenLogs;
    private final List<String> callbacks = new ArrayList<>();

    private GameRun(GameServer server, Map<String, String> pageCalls) {
        this.server = server;
        this.pageCalls = pageCalls;
    }

    /** Starts the program: launcher, channel splash, then the game Activity it names. */
    static GameRun start(boolean echo) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GameRun run = new GameRun(TestServer.get(), pageCalls(app));
        run.echo = echo;
        // Moves seenLogs past the log lines present now, adding any callBackToJs among them to the
        // list.
        run.callbacks();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher", launch);
        final ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // the channel's splash stays on screen for its time
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The lambda can only capture effectively final locals, so the array hands the started
        // intent out of waitFor's condition.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        // The game Activity is built from the very intent the splash started, so its component and
        // extras are the ones the program chose.
        run.main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // Android reports the game Activity as the task's top
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        return run;
    }

    /** The page's buttons: method -> JSON arguments, from data-call / data-args of game.html. */
    static Map<String, String> pageCalls(Context app) throws Exception {
        String page;
        try (InputStream in = app.getAssets().open("game.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> calls = new LinkedHashMap<>();
        // A match needs data-call, exactly one space, then data-args with the arguments in single
        // quotes. For example, data-call="login" data-args='{}' gives "login" -> "{}". Arguments
        // that contain a single quote, or attributes in the other order, are not picked up.
        Matcher m = Pattern.compile("data-call=\"([^\"]+)\" data-args='([^']*)'").matcher(page);
        while (m.find()) {
            // A method listed twice keeps its first position in the map but the arguments of its
            // last button.
            calls.put(m.group(1), m.group(2));
        }
        return calls;
    }

    WebView webView() {
        ViewGroup content = main.get().findViewById(android.R.id.content);
        // The WebView must be the first child of the content view; anything else there makes the
        // cast fail.
        return (WebView) content.getChildAt(0);
    }

    /** The page's button for this method: the bridge called with the page's arguments. */
    String page(String method) throws Exception {
        String args = pageCalls.get(method);
        assertNotNull("no such button on the page: " + method, args);
        String result = call(method, args);
        if (echo) {
            System.out.println("page " + method + args + (result == null ? "" : " -> " + result));
        }
        return result;
    }

    /** Calls the page's bridge as the page does, from another thread; gives what it returns. */
    String call(final String method, final String argsJson) throws Exception {
        // This is the object the program registered under PluginWrapper.JS_NAME, the same one the
        // page's JavaScript reaches.
        final PluginWrapper.JsInterface js =
                (PluginWrapper.JsInterface) shadowOf(webView()).getJavascriptInterface(PluginWrapper.JS_NAME);
        FutureTask<String> task = new FutureTask<>(() -> js.call(PLUGIN, method, argsJson));
        new Thread(task, "JavaBridge").start();
        // The test thread polls with waitFor rather than blocking in get(); get() then returns at
        // once with the result, or throws ExecutionException carrying the call's own exception.
        waitFor(task::isDone);
        return task.get();
    }

    /** The callBackToJs calls so far, as "code msg", oldest first. */
    List<String> callbacks() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PluginUserBase");
        // Reading resumes where the previous call stopped, so repeated calls never add a line
        // twice; lines without the prefix are still counted past.
        for (; seenLogs < logs.size(); seenLogs++) {
            String msg = logs.get(seenLogs).msg;
            if (msg.startsWith("callBackToJs ")) {
                // For example, "callBackToJs 603 logined sucess!" is stored as "603 logined
                // sucess!".
                callbacks.add(msg.substring("callBackToJs ".length()));
                if (echo) {
                    System.out.println("  " + msg);
                }
            }
        }
        // The same list object is returned each time, so a caller can take size() as a position
        // that stays valid while the list grows.
        return callbacks;
    }

    /** Waits for a callBackToJs with this code after the first `from` ones; gives its message. */
    String awaitCallback(int from, int code) throws Exception {
        final String[] found = new String[1];
        waitFor(() -> {
            List<String> all = callbacks();
            for (int i = from; i < all.size(); i++) {
                // The space after the code keeps codes apart: a search for 60 does not match "603
                // ...". For 603 the prefix is "603 ", and the text after those 4 characters is
                // returned.
                if (all.get(i).startsWith(code + " ")) {
                    found[0] = all.get(i).substring(String.valueOf(code).length() + 1);
                    return true;
                }
            }
            return false;
        });
        // The first match at or after from wins, so a caller that wants a later callback with the
        // same code must pass a larger from.
        return found[0];
    }

    /** The user's part of a login: an account of the server that signed in on this device before. */
    AutoLoginInfo savedAccount(String name) {
        AutoLoginInfo user = GameSdkTestSupport.savedUser(0, name);
        user.save(RuntimeEnvironment.getApplication());
        return user;
    }

    /** The SDK's login screens, started from the game Activity, take the saved account. */
    void passLoginScreens() throws Exception {
        // The game Activity first starts a relay AccountActivity, and the relay starts the login
        // screens for a result, so the screens' result must go back to the relay.
        Activity relay = loginRelay(main.get());
        ShadowActivity.IntentForResult forResult = shadowOf(relay).getNextStartedActivityForResult();
        Activity screens = Robolectric.buildActivity(AccountActivity.class, forResult.intent).setup().get();
        // Runs whatever the screens post on the main looper within three seconds; waitFor then
        // waits until the screens finish themselves.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(screens::isFinishing);
        // The relay gets the screens' own intent, result code and result data, as Android would
        // deliver them.
        shadowOf(relay).receiveResult(screens.getIntent(), shadowOf(screens).getResultCode(),
                shadowOf(screens).getResultIntent());
    }

    /** The user leaves the SDK's login screens (started from the application) without signing in. */
    void leaveLoginScreens() throws Exception {
        Activity relay = loginRelay(null);
        // RESULT_CANCELED with no data is what Android delivers when the user backs out of the
        // screen.
        shadowOf(relay).receiveResult(shadowOf(relay).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
    }

    /** The login relay Activity that `from` (the application when null) started, brought up. */
    private static Activity loginRelay(final Activity from) throws Exception {
        final Intent[] relayIntent = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each call builds the next
        // relay. With from null the application's queue is read, which holds activities started
        // outside an Activity.
        waitFor(() -> (relayIntent[0] = from != null ? shadowOf(from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(AccountActivity.class, relayIntent[0]).setup().get();
    }

    /**
     * The user confirms the SDK's exit dialog. The program then ends the process (System.exit),
     * which this run turns into an exception so that the JVM goes on; gives its text.
     */
    static String confirmExit() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // the exit dialog with the server's ad ("btnA"), or the plain one ("bd_tv_exit")
        final int[] buttons = {app.getResources().getIdentifier("btnA", "id", app.getPackageName()),
                app.getResources().getIdentifier("bd_tv_exit", "id", app.getPackageName())};
        final View[] exitButton = new View[1];
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) {
                return false;
            }
            for (int id : buttons) {
                // getIdentifier gives 0 for a name the resources lack; the loop keeps the first id
                // found in the showing dialog.
                if ((exitButton[0] = d.findViewById(id)) != null) {
                    return true;
                }
            }
            return false;
        });
        // Both checkPermission overrides allow everything, so installing and removing this manager
        // and all other program code go on as before; only checkExit refuses.
        SecurityManager exitGuard = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + "): the program ends here");
            }
        };
        System.setSecurityManager(exitGuard);
        try {
            // The click runs on the test thread, so a System.exit it reaches throws here and lands
            // in the catch; "the program did not end" means no exit was called.
            exitButton[0].performClick();
            return "the program did not end";
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            // Removing the manager in finally keeps later code and tests from hitting checkExit.
            System.setSecurityManager(null);
        }
    }

    /** The latest dialog once one is showing. */
    static Dialog awaitDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
