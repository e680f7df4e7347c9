/*
 * Drives the float icon and the pages it opens under Robolectric, after FloatTestSupport starts
 * the game and logs in against TestServer's GameServer. The icon is found among the game window
 * manager's views by its shape and touched with synthetic MotionEvents; other windows and views
 * are found by resource name. Started pages are read from the application's shadow and built with
 * Robolectric, so their WebView, JavaScript bridge and WebViewClient can be called directly.
 * Bubble requests are counted from FloatActions.bubblePosts by token and trigger, and the SDK is
 * destroyed after each test.
 */
package com.baidu.platform.floatweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.GameSdkTestSupport;
import com.baidu.gamesdk.flow.AccountActivity;
import com.baidu.gamesdk.flow.GameSdkManager;
import com.baidu.platform.ActionDispatcher;
import com.baidu.platform.FloatTestSupport;
import com.baidu.platform.ActionListener;
import com.baidu.platform.PlatformSdk;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platform.ui2.FullScreenDialog;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.pay.PayCenterActivity;
import com.baidu.platformsdk.login2.AutoLoginInfo;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import h5.sgs.stub.FloatActions;
import h5.sgs.stub.GameServer;
import h5.sgs.stub.TestServer;

/**
 * The float icon and the SDK's pages after login, against the stand-in server: the icon (show, dock,
 * click, close target, shake, close), its bubble and notice, the float page's bridge as the page
 * calls it, the announcement page, the full-screen page and the data upload.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * One server per test, used for base URLs, account extras and removing tokens.
     */
    private GameServer server;
    private Activity game;

    /**
     * Each test gets a freshly started game activity.
     */
    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        game = FloatTestSupport.startGame();
    }

    @After
    public void tearDown() {
        BDGameSDK.destroy();
    }

    /**
     * A down and up 50 ms apart at the same point (5, 5). This is short and still, so it counts as
     * a click, unlike the drags elsewhere.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Picks the first window view that is a RelativeLayout whose first child is an ImageView
     * without an id. It returns null when there is none, which tests use to check that the icon is
     * gone.
     */
    private RelativeLayout icon() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) {
            if (v instanceof RelativeLayout && ((ViewGroup) v).getChildCount() > 0
                    && ((ViewGroup) v).getChildAt(0) instanceof android.widget.ImageView
                    && ((ViewGroup) v).getChildAt(0).getId() == View.NO_ID) {
                return (RelativeLayout) v;
            }
        }
        return null;
    }

    /**
     * Resolves the id by name in the app's package and searches below root; the result is null
     * when root does not hold that view.
     */
    private static View find(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    /** The window views of the game activity that hold the named view. */
    private View window(String id) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) {
            // The first window that holds the view wins; the method returns null when none does.
            if (find(v, id) != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Reads starts recorded on the application's shadow. Each call consumes one, so it returns the
     * next start or null.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in, shows the icon and taps it: the float page's Intent. */
    private Intent openFloatPage(String name) {
        FloatTestSupport.logIn(name, false);
        BDGameSDK.showFloatView(game);
        // Idles the looper so the icon's window is added before icon() looks for it.
        ShadowLooper.idleMainLooper();
        tap(icon());
        return nextStarted();
    }

    @Test
    public void showFloatViewAfterLoginShowsTheIconThatDocksAndOpensTheFloatPage() throws Exception {
        GameServer.Account a = FloatTestSupport.logIn("floater", false);
        a.extra.put("unread", 3);
        FloatWindow.bubbleInfo = null; // an earlier player's info outlives its test
        BDGameSDK.showFloatView(game);
        // Waits until the icon's fetch has stored fresh info for this login, so the unread count
        // is in place before the icon is touched.
        GameSdkTestSupport.waitFor(() -> FloatWindow.bubbleInfo != null);
        ShadowLooper.idleMainLooper();
        RelativeLayout icon = icon();
        assertNotNull(icon);

        tap(icon);
        Intent page = nextStarted();
        assertNotNull(page);
        assertEquals(BDContainerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(308, page.getIntExtra("sdk_view_id", 0));
        // the server's page for the player, not the fixed default
        assertEquals(server.baseUrl() + "/web/profile.html?uid=" + a.uid, page.getStringExtra("bdp_operate_url"));

        // a drag to the right half docks the icon at the right edge
        int width = game.getWindowManager().getDefaultDisplay().getWidth();
        // With a display width W, the drag ends at W-30, which lies right of W/2. After one second
        // of looper time the window's x is W, not W-30.
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width / 2 + 40, 220, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, width - 30, 240, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, width - 30, 240, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(width, ((android.view.WindowManager.LayoutParams) icon.getLayoutParams()).x);
        // a drag is no click
        assertNull(nextStarted());
        // the docked icon hides to a tab with the server's unread count
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("3", ((TextView) icon().getChildAt(1)).getText().toString());
    }

    @Test
    public void thePageBridgeCallsReachTheirJobs() throws Exception {
        Intent page = openFloatPage("bridge");
        // Builds the container from the float page's Intent, so its WebView must have loaded the
        // URL carried in the Intent.
        ActivityController<BDContainerActivity> controller = Robolectric.buildActivity(BDContainerActivity.class, page).setup();
        BDContainerActivity container = controller.get();
        WebView web = (WebView) find(container.getWindow().getDecorView(), "float_web_view");
        assertEquals(page.getStringExtra("bdp_operate_url"), shadowOf(web).getLastLoadedUrl());
        FloatWebView.JsBridge bridge = (FloatWebView.JsBridge) shadowOf(web)
                .getJavascriptInterface("BaiduMobileGameJsBridge");
        // The login user, whose nickname is the bridge's token and whose expire time the real-name
        // result sets.
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();

        // the page's calls arrive on the bridge's own thread
        Thread bridgeThread = new Thread(() -> {
            bridge.setTitle("Profile");
            bridge.showProgressView("Loading");
        });
        bridgeThread.start();
        // join makes both calls finish first. The idle after it runs the UI work they posted
        // before the title and dialog are checked.
        bridgeThread.join();
        ShadowLooper.idleMainLooper();
        assertEquals("Profile", ((TextView) find(container.getWindow().getDecorView(), "bd_tv_title")).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenDialog && ShadowDialog.getLatestDialog().isShowing());
        bridge.closeProgressView();

        // getAccessToken returns the nickname, and the public parameter is non-empty.
        assertEquals(user.getNickname(), bridge.getAccessToken());
        assertTrue(bridge.getPublicParameter().length() > 0);
        // Each page-opening call starts one activity, read in turn from the application's shadow.
        bridge.bindPhoneNumber();
        assertEquals(AccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        bridge.getRechargeHistory();
        assertEquals(PayCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        bridge.pay("order-1", "gems", "600", "ext", false);
        assertEquals(PayCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        // AntiAddictionTime 3600 in this JSON sets the user's expire time to 3600 directly.
        bridge.onRealNameAuthResult("{\"ResultCode\":\"0\",\"BaiduOauthID\":\"" + user.getAccountId()
                + "\",\"IsRealNameAuth\":\"1\",\"AntiAddictionTime\":\"3600\"}");
        assertEquals(3600, user.getExpireTime());

        // the page's image upload asks for the camera or the gallery
        bridge.uploadImage("http://127.0.0.1/upload", "{}", "onUploaded");
        ShadowLooper.idleMainLooper();
        // The first item of the chooser dialog's list is compared as its text.
        assertEquals("拍照", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));

        // the full-screen page: its back button goes back while the page has history, then closes
        bridge.openFullWebView(server.baseUrl() + "/web/help.html");
        // The full-screen page is built from the next started Intent.
        ActivityController<FullWebViewActivity> full = Robolectric.buildActivity(FullWebViewActivity.class, nextStarted()).setup();
        WebView fullWeb = (WebView) find(full.get().getWindow().getDecorView(), "float_web_view");
        // startsWith lets the loaded URL carry text after the given address.
        assertTrue(shadowOf(fullWeb).getLastLoadedUrl().startsWith(server.baseUrl() + "/web/help.html"));
        // a page started within the eight seconds of the one before it is not taken for a timeout
        WebViewClient client = shadowOf(fullWeb).getWebViewClient();
        client.onPageStarted(fullWeb, server.baseUrl() + "/web/help.html", null);
        client.onPageFinished(fullWeb, server.baseUrl() + "/web/help.html");
        // help starts at 0 s and faq at 7 s, and the check comes at 9 s. That is past eight
        // seconds from the first start but two from the second, and the WebView is still visible.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        client.onPageStarted(fullWeb, server.baseUrl() + "/web/faq.html", null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, fullWeb.getVisibility());
        client.onPageFinished(fullWeb, server.baseUrl() + "/web/faq.html");
        // setCanGoBack picks the back button's branch. With true it calls goBack once and the page
        // stays open; with false it finishes the activity.
        shadowOf(fullWeb).setCanGoBack(true);
        find(full.get().getWindow().getDecorView(), "bd_iv_web_back").performClick();
        assertEquals(1, shadowOf(fullWeb).getGoBackInvocations());
        assertFalse(full.get().isFinishing());
        shadowOf(fullWeb).setCanGoBack(false);
        find(full.get().getWindow().getDecorView(), "bd_iv_web_back").performClick();
        assertTrue(full.get().isFinishing());
        full.destroy();

        // Captures the JSON that ActionDispatcher hands out. changeAccount must finish the
        // container and dispatch state code 2005, the code BDGameSDKTest dispatches for an account
        // switch.
        final String[] state = {null};
        ActionDispatcher.setActionListener(new ActionListener() {
            @Override
            public void onCallback(String json) {
                state[0] = json;
            }
        });
        bridge.changeAccount();
        assertTrue(container.isFinishing());
        assertEquals(2005, new JSONObject(state[0]).getInt("state_code"));
        controller.destroy();
    }

    @Test
    public void aGuestsIconClickAsksToSignIn() throws Exception {
        // With the login made with true, tapping the icon starts VisitorBindActivity instead of
        // the float page.
        FloatTestSupport.logIn("visitor", true);
        BDGameSDK.showFloatView(game);
        ShadowLooper.idleMainLooper();
        tap(icon());
        assertEquals(VisitorBindActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aNoticeStoredAtLoginShowsBeforeTheBubble() throws Exception {
        // Stores a notice before login: type "1", a title, HTML content, two dates joined by '#',
        // and an empty link.
        PreferenceStore prefs = PreferenceStore.getInstance(game);
        prefs.putString("bdp_actionanno_actiontype", "1");
        prefs.putString("bdp_actionanno_title", "Winter event");
        prefs.putString("bdp_actionanno_content", "<p>Double gems</p>");
        prefs.putString("bdp_actionanno_time", "12.01#12.31");
        prefs.putString("bdp_actionanno_link", "");
        FloatTestSupport.logIn("noticed", false);
        BDGameSDK.showFloatView(game);
        ShadowLooper.idleMainLooper();

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Winter event", ((TextView) find(notice.getWindow().getDecorView(), "bd_actionnotice_toptitle")).getText().toString());
        // The stored "12.01#12.31" is shown with the '#' replaced by '-' after the label.
        assertEquals("活动时间：12.01-12.31", ((TextView) find(notice.getWindow().getDecorView(), "bd_actionnotice_actiontime")).getText().toString());
        // While the notice shows, no bubble request has been made for this token.
        assertEquals(0, bubblePostsFor(LoginManager.getInstance().getLoginUser().getNickname()));

        find(notice.getWindow().getDecorView(), "bd_ll_actionnotice_close").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(notice.isShowing());
        // Closing the notice resets the stored type to the empty string.
        assertEquals("", prefs.getString("bdp_actionanno_actiontype"));
        // the bubble is asked for once the notice is gone
        final String token = LoginManager.getInstance().getLoginUser().getNickname();
        GameSdkTestSupport.waitFor(() -> bubblePostsFor(token) == 1);
    }

    /**
     * Counts the bubble posts for the token, whatever their trigger.
     */
    private static int bubblePostsFor(String token) {
        return bubblePostsFor(token, null);
    }

    /**
     * A null trigger matches any post; otherwise bubbleTriggerTime must equal it. The shared list
     * is read under its own monitor.
     */
    private static int bubblePostsFor(String token, String trigger) {
        int n = 0;
        synchronized (FloatActions.bubblePosts) {
            for (JSONObject post : FloatActions.bubblePosts) {
                if (token.equals(post.optString("accessToken"))
                        && (trigger == null || trigger.equals(post.optString("bubbleTriggerTime")))) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Shows the icon and waits out the bubble's post (its text, when answered) and its 3.5 s delay:
     * the bubble's text or null.
     */
    private String bubbleAfterLogin(boolean answered) throws Exception {
        final String token = LoginManager.getInstance().getLoginUser().getNickname();
        // With answered set, the wait is for exactly one post with this token. Without it, the
        // wait is for any post beyond the list size taken here.
        final int before = FloatActions.bubblePosts.size();
        BDGameSDK.showFloatView(game);
        // a stale token's session may end (see below) before the post reads the token
        GameSdkTestSupport.waitFor(() -> answered ? bubblePostsFor(token) == 1
                : FloatActions.bubblePosts.size() > before);
        // the answer is read on a worker thread: wait for its text (or give a failed one time)
        java.lang.reflect.Field window = PlatformSdk.class.getDeclaredField("floatWindow");
        // Reads PlatformSdk's private static float window and that window's resourceName by
        // reflection. resourceName stays null until the answer's text has been stored.
        window.setAccessible(true);
        final java.lang.reflect.Field text = FloatWindow.class.getDeclaredField("resourceName");
        text.setAccessible(true);
        final Object icon = window.get(null);
        // Waits 20 s for a real answer but only 1 s when none is expected, so the failing case
        // does not sit out the long wait. The loop checks every 20 ms.
        long end = System.currentTimeMillis() + (answered ? 20000 : 1000);
        // a stale token's operation info is answered 18: the session ends and the icon may be gone
        while (icon != null && text.get(icon) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Four seconds of looper time is past the bubble's 3.5 s delay.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        View bubble = window("tv_float_big_bubble_content");
        // Null when no window holds the bubble's content view.
        return bubble == null ? null : ((TextView) find(bubble, "tv_float_big_bubble_content")).getText().toString();
    }

    @Test
    public void theBubbleShowsTheServersTextAndNothingWhenItsPostFails() throws Exception {
        FloatTestSupport.logIn("bubbly", false);
        // The first login gets the server's welcome text with the player's name; PlatformSdk is
        // released before the second login.
        assertEquals("Welcome back, bubbly!", bubbleAfterLogin(true));
        PlatformSdk.release();

        FloatTestSupport.logIn("stale", false);
        // the server no longer knows the token: status 1, no text
        server.tokens.remove(LoginManager.getInstance().getLoginUser().getNickname());
        assertNull(bubbleAfterLogin(false));
    }

    @Test
    public void theAnnouncementPageOpensWithTheServersUrl() throws Exception {
        FloatTestSupport.logIn("reader", false);
        BDGameSDK.getAnnouncementInfo(game);
        final Intent[] page = {null};
        GameSdkTestSupport.waitFor(() -> (page[0] = nextStarted()) != null);
        // The announcement page uses view id 309, where the float page uses 308, and loads the
        // server's announce.html.
        assertEquals(309, page[0].getIntExtra("sdk_view_id", 0));
        ActivityController<BDContainerActivity> controller = Robolectric.buildActivity(BDContainerActivity.class, page[0]).setup();
        WebView web = (WebView) find(controller.get().getWindow().getDecorView(), "float_web_view");
        assertEquals(server.baseUrl() + "/web/announce.html", shadowOf(web).getLastLoadedUrl());
        controller.destroy();
    }

    @Test
    public void theGamesUserDataIsUploaded() throws Exception {
        final GameServer.Account a = FloatTestSupport.logIn("reporter", false);
        BDGameSDK.reportUserData("{\"role\":\"mage\"}");
        GameSdkTestSupport.waitFor(() -> a.extra.optJSONArray("uploads") != null);
        // The first upload is the exact JSON text the game passed.
        assertEquals("{\"role\":\"mage\"}", a.extra.getJSONArray("uploads").getString(0));
    }

    @Test
    public void theIconDroppedOnTheCloseTargetComesBackWithAShakeAndCloseFloatViewRemovesIt() throws Exception {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adds an accelerometer to the shadow SensorManager so sensor events can be sent to
        // registered listeners.
        shadowOf(sensors).addSensor(accelerometer);
        FloatTestSupport.logIn("shaker", false);
        BDGameSDK.showFloatView(game);
        ShadowLooper.idleMainLooper();
        RelativeLayout icon = icon();

        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
        // Moves from (5, 200) to (100, 300); the idle that follows lets the close target's window
        // appear.
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        ShadowLooper.idleMainLooper();
        View target = find(window("bd_iv_icon"), "bd_iv_icon");
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // Aims at the target's centre: its on-screen position plus half its size. Dropping the
        // icon there removes its window.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(icon());

        // seven strong shakes bring it back
        for (int i = 0; i < 8; i++) {
            // Eight readings alternate +20 and -20 on x, so the direction flips seven times.
            // Thread.sleep spaces them by 60 ms of real time.
            float ax = i % 2 == 0 ? 20f : -20f;
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {ax, 0f, 0f}).build());
            Thread.sleep(60);
        }
        ShadowLooper.idleMainLooper();
        assertNotNull(icon());

        BDGameSDK.closeFloatView(game);
        // closeFloatView removes the icon that the shake brought back.
        assertNull(icon());
    }

    @Test
    public void theOnlineTimeLimitFromTheServerBringsTheBubbleAgain() throws Exception {
        GameServer.Account a = FloatTestSupport.logIn("longplay", false);
        // A 4000 ms online limit on the server account.
        a.onlineLimitMillis = 4000;
        final String token = LoginManager.getInstance().getLoginUser().getNickname();
        // the icon after login, then the foreground timer
        GameSdkManager.loadSuspendWindow(game);
        // Waits for one bubble post with trigger "1" and then one with trigger "3" for this token.
        GameSdkTestSupport.waitFor(() -> bubblePostsFor(token, "1") == 1);
        GameSdkTestSupport.waitFor(() -> bubblePostsFor(token, "3") == 1);
    }
}
