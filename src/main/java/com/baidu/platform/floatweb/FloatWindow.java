/*
 * Shows a draggable floating icon in its own application window over an Activity, docks it to the
 * left or right screen edge after a drag, and after idle time fades it and tucks it into a narrow
 * edge tab. Touches go through touchListener. Down restores the full icon and cancels pending
 * work; move updates layoutParams and reveals a close target held in a second window; up removes
 * both windows over that target, treats a short press as a click, or animates the icon to an edge.
 * Hiding runs as a chain of scheduleHide, ScheduleRunnable, fadeToHalf, EdgePeekRunnable and a
 * hideTo method, with its tasks and animators kept in pendingTasks and runningAnimators so
 * cancelScheduled and cancelAnimations can stop it. Broadcasts, a server-fetched bubble prompt and
 * the static bubbleInfo supply unread state and prompt text, and a shake rebuilds the window after
 * the user closed it.
 */
package com.baidu.platform.floatweb;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.flow.GameSdkManager;
import com.baidu.platform.ActionDispatcher;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.json.JsonInfoHolder;
import com.baidu.platform.model.OperateInfo;
import com.baidu.platform.resource.ActivityUtils;
import com.baidu.platform.resource.ConfigFileUtil;
import com.baidu.platformsdk.utils.OrientationUtils;
import com.baidu.platform.resource.GlobalConfig;
import com.baidu.platform.resource.HttpClient;
import com.baidu.platform.resource.Logger;
import com.baidu.platform.resource.PreferenceStore;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platform.resource.ToastUtils;
import com.baidu.platform.statistics.StatisticsTracker;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.ui.BdMultipleActivity;
import com.baidu.platform.ui.notice.NoticeDialogManager;
import com.baidu.platform.ui.popup.PopupBase;
import com.baidu.platform.ui.popup.PopupWindow;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platform.resource.ThreadUtil;
import com.baidu.platformsdk.utils.WindowUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWindow extends PopupBase {
    /**
     * Window parameters of the icon window. The drag code and the edge animators write x and y
     * here, and updateFloatLayout or updateLayout then pushes them to the WindowManager; without
     * that push a change has no visible effect.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager.LayoutParams closeLayoutParams;
    private ObjectAnimator animator;
    /**
     * Created in the constructor and unregistered in release; its step callback only acts after
     * the icon was dropped on the close target.
     */
    private ShakeDetector shakeDetector;
    /**
     * Used by the move handler to stop upward drags near the top; loadUserConfig falls back to 50
     * when the status bar height is reported as -1.
     */
    private int statusBarHeight;
    /**
     * Combined with suspensionEnabled, this moves the icon a third of the display height away from
     * its default vertical position on creation, on shake and on left-edge docking.
     */
    private boolean fullScreen;
    private boolean hasUnread = false;
    private MessageReceiver receiver;
    private LayoutInflater inflater;
    private int userType;
    private static final String TAG = "c";
    /**
     * Static, so it is shared by every instance; loadUserConfig reads the profile URL and unread
     * count from it, updateUnread writes the count, and release sets it back to null.
     */
    public static OperateInfo bubbleInfo;
    private TextView bubbleContent;
    private PopupWindow bigBubble;
    private String actionAnnoType;
    private String bubbleType;
    private String bubbleAction;
    private String actionUrl;
    private String packageName;
    private View bubbleView = null;
    private ImageView bubbleClose;
    private RelativeLayout.LayoutParams countLayoutParams;
    private ViewGroup.LayoutParams iconLayoutParams;
    private CloseBubbleRunnable closeBubbleTask;
    /**
     * Sent as a form field with every bubble request in fetchBubbleInfo.
     */
    public static int bubbleTriggerTime = 1;
    /**
     * Raw finger position at the last applied move, not at the last event: it only advances when a
     * move exceeds 10 px, so small steps add up until they cross that threshold.
     */
    private float lastRawX = 0.0f;
    private float lastRawY = 0.0f;
    private boolean snapLeft = true;
    private boolean moved = false;
    private Context context = null;
    private Display display = null;
    private RelativeLayout closeLayout;
    private RelativeLayout floatLayout = null;
    private WindowManager windowManager = null;
    private WindowManager closeWindowManager = null;
    private boolean visible = true;
    private String resourceName;
    private String profileUrl = "https://platform.example/static/profile.html";
    /**
     * Finger offset inside the icon at touch down; a move sets x to rawX minus this offset so the
     * icon does not jump under the finger.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * True between touch down and release; fadeToHalf, EdgePeekRunnable and every hideTo method
     * check it so that the hide chain stops while a finger is down.
     */
    private boolean touching = false;
    /**
     * Animators started through animateProperty, kept so cancelAnimations can cancel them all; the
     * copy-on-write list lets callbacks add to it while it is being iterated.
     */
    private List<ObjectAnimator> runningAnimators = new CopyOnWriteArrayList<>();
    /**
     * Delayed runnables of the hide chain; cancelScheduled removes each from the handler and
     * clears the list. Entrance, restore and bubble runnables are posted without being added here.
     */
    private List<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Placeholder sizes in pixels until EntranceRunnable replaces them with the measured icon
     * size; the slide and peek distances are derived from them.
     */
    private int iconWidth = 140;
    private int iconHeight = 140;
    private TextView countText;
    // Edge the icon is docked to: 1 left, 2 top, 3 right, 4 bottom
    private int edge = 1;
    /**
     * Shown in the count badge of an edge tab; loadUserConfig reloads it from bubbleInfo, or sets
     * it to 0 when bubbleInfo is null.
     */
    private int unreadCount = 0;
    private ImageView closeImage;
    /**
     * Position at touch down; a release within 10 px of it on both axes counts as a tap rather
     * than a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Set when a release is treated as a tap, so the same release schedules no hide of its own; it
     * is reset at the end of the release path.
     */
    private boolean suppressClick = false;
    /**
     * Closes the big bubble from its close button; the removeCallbacks call stops the 5 second
     * auto-close so that it cannot run again on a bubble that is already gone.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            FloatWindow.this.handler.removeCallbacks(FloatWindow.this.closeBubbleTask);
            if (FloatWindow.this.bigBubble != null && FloatWindow.this.bigBubble.isShowing()) {
                FloatWindow.this.bigBubble.dismiss();
                FloatWindow.this.bigBubble = null;
                imageHidden = false;
                ActionReporter.getInstance(FloatWindow.this.context).report(new ActionData().applyAction("23", "clickCloseBubble"));
                StatisticsTracker.getInstance().trackEvent("71");
                // The click is reported twice, once through ActionReporter and once through
                // StatisticsTracker, both only when a bubble was actually showing.
                StatisticsTracker.getInstance().initialize(FloatWindow.this.context, "cp_bigbubble_close_click");
            }
        }
    };
    /**
     * Body click of the big bubble: action "2" opens actionUrl in the web panel, action "3"
     * launches packageName, and any other value only dismisses the bubble and records the click.
     */
    View.OnClickListener bubbleClickListener = new View.OnClickListener() {
        // Starts the app named by packageName when it is installed and has a launch intent. If the
        // package is not found, or it has no launch intent, control falls through to the short
        // toast, which is shown only when the SDK is initialized.
        private void launchPackage() {
            if (TextUtils.isEmpty(FloatWindow.this.packageName)) {
                return;
            }
            try {
                if (FloatWindow.this.context.getPackageManager().getPackageInfo(FloatWindow.this.packageName, 0) != null) {
                    Intent intent = FloatWindow.this.context.getPackageManager().getLaunchIntentForPackage(FloatWindow.this.packageName);
                    if (FloatWindow.this.context != null && intent != null) {
                        FloatWindow.this.context.startActivity(intent);
                        return;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (GlobalConfig.sdkInitialized) {
                ToastUtils.showShort(FloatWindow.this.context, "已添加到下载管理器");
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // Removes the pending auto-close first, so a bubble closed by this click is not
            // dismissed a second time 5 seconds later.
            FloatWindow.this.handler.removeCallbacks(FloatWindow.this.closeBubbleTask);
            if ("2".equals(FloatWindow.this.bubbleAction)) {
                FloatWindow.this.showFloatView(FloatWindow.this.actionUrl);
            } else if ("3".equals(FloatWindow.this.bubbleAction)) {
                launchPackage();
            }
            FloatWindow.this.dismissBigBubble();
            StatisticsTracker.getInstance().trackEvent("70");
            StatisticsTracker.getInstance().initialize(FloatWindow.this.context, "cp_bigbubble_click");
        }
    };
    /**
     * Switches the icon container between visible and gone by message code, 1 for visible and 2
     * for gone; any other code, or a null floatLayout, is ignored.
     */
    private Handler visibilityHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (FloatWindow.this.floatLayout == null) {
                        return;
                    }
                    FloatWindow.this.floatLayout.setVisibility(View.VISIBLE);
                    return;
                case 2:
                    if (FloatWindow.this.floatLayout == null) {
                        return;
                    }
                    FloatWindow.this.floatLayout.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Implements drag, tap, close-by-drop and edge docking for the icon. The raw action codes are
     * 0 down, 1 up, 2 move and 3 cancel. Every path that ends through break or the catch block
     * returns moved, so a drag consumes the gesture while a tap leaves it unconsumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent event) {
            try {
                // The view's own handling runs first; its result is only returned for actions
                // other than down, up, move and cancel.
                boolean handled = view.onTouchEvent(event);
                switch (event.getAction()) {
                    case 0:
                        FloatWindow.this.moved = false;
                        // touching is set before the cancel calls below, so that any end callbacks
                        // delivered by the cancelled animators see a finger down and stop without
                        // hiding the icon.
                        FloatWindow.this.touching = true;
                        // getX and getY are relative to the icon while getRawX and getRawY are
                        // screen coordinates; both kinds are kept because moves place the window
                        // by raw position minus this offset.
                        FloatWindow.this.touchOffsetX = (int) event.getX();
                        FloatWindow.this.touchOffsetY = (int) event.getY();
                        FloatWindow.this.lastRawX = (int) event.getRawX();
                        FloatWindow.this.lastRawY = (int) event.getRawY();
                        FloatWindow.this.downRawX = event.getRawX();
                        FloatWindow.this.downRawY = event.getRawY();
                        if (imageView != null) {
                            // Compared on release: a click on a square icon opens the profile
                            // page, while a click on a non-square one, such as a 15 dp edge tab,
                            // only restarts the hide timer.
                            FloatWindow.this.iconSquare = imageView.getWidth() == imageView.getHeight();
                        }
                        FloatWindow.this.handler.removeCallbacks(FloatWindow.this.updateImageTask);
                        FloatWindow.this.cancelScheduled();
                        FloatWindow.this.cancelAnimations();
                        // Brings back the full 32 dp icon in case the icon was tucked into an edge
                        // tab, so the user drags the whole icon.
                        FloatWindow.this.resetIcon();
                        break;
                    // Release or cancel. The order is: check the close target, then the
                    // half-screen jump, then choose the edge, then detect a tap, animate to the
                    // edge, and finally schedule hiding.
                    case 1:
                    case 3:
                        ActionReporter.getInstance(FloatWindow.this.context).report(new ActionData().applyEvent(EventTypes.floatViewDrag));
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        int[] closeLocation = new int[2];
                        if (FloatWindow.this.closeImage != null) {
                            FloatWindow.this.closeImage.getLocationOnScreen(closeLocation);
                            // The bounds test is strict, so a release exactly on the border of the
                            // close image does not count as a drop on it.
                            if (rawX > closeLocation[0] && rawX < closeLocation[0] + FloatWindow.this.closeImage.getWidth() && rawY > closeLocation[1] && rawY < closeLocation[1] + FloatWindow.this.closeImage.getHeight()) {
                                FloatWindow.this.touching = false;
                                FloatWindow.this.cancelScheduled();
                                FloatWindow.this.cancelAnimations();
                                try {
                                    // Both windows are removed and removed is set, after which
                                    // broadcasts are ignored and the shake detector may rebuild
                                    // the icon through onShake.
                                    FloatWindow.this.closeWindowManager.removeView(FloatWindow.this.closeLayout);
                                    FloatWindow.this.floatLayout.removeAllViews();
                                    FloatWindow.this.windowManager.removeView(FloatWindow.this.floatLayout);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                FloatWindow.this.removed = true;
                                ActionReporter.getInstance(FloatWindow.this.context).report(new ActionData().applyEvent(EventTypes.floatViewClose));
                                return true;
                            } else if (FloatWindow.this.closeLayout != null) {
                                FloatWindow.this.closeLayout.setVisibility(View.GONE);
                            }
                        }
                        // The second read of the raw position gives the same values as the first;
                        // from here on the release is handled as a drag end or a tap.
                        FloatWindow.this.touching = false;
                        rawX = (int) event.getRawX();
                        rawY = (int) event.getRawY();
                        int[] layoutLocation = new int[2];
                        if (FloatWindow.this.floatLayout == null) {
                            return true;
                        }
                        FloatWindow.this.applyIconImage();
                        FloatWindow.this.floatLayout.getLocationOnScreen(layoutLocation);
                        int layoutX = layoutLocation[0];
                        int layoutY = layoutLocation[1];
                        float upX = rawX;
                        // A horizontal jump of at least half the display width since the last
                        // applied move snaps the icon to a side without animation and ends the
                        // release here. With a 1080 px display, going from rawX 900 to rawX 300 is
                        // a 600 px jump, which is at least 540.
                        if (Math.abs(upX - FloatWindow.this.lastRawX) >= FloatWindow.this.display.getWidth() / 2) {
                            if (layoutX < FloatWindow.this.display.getWidth() / 2) {
                                FloatWindow.this.layoutParams.x = 0;
                                FloatWindow.this.snapLeft = true;
                            } else {
                                FloatWindow.this.snapLeft = false;
                            }
                            FloatWindow.this.updateLayout(view);
                            return false;
                        }
                        float upY = rawY;
                        // bottomRatio compares the distance to the bottom with the distance from
                        // the left, and screenRatio is the display's height-to-width ratio; the
                        // two are compared to place the release point relative to the screen
                        // diagonals.
                        float bottomRatio = (FloatWindow.this.display.getHeight() - rawY) / upX;
                        float screenRatio = (float) FloatWindow.this.display.getHeight() / FloatWindow.this.display.getWidth();
                        final int startX = FloatWindow.this.layoutParams.x;
                        final int startY = FloatWindow.this.layoutParams.y;
                        // Example on a 1080 by 1920 display with a release at (300, 1500):
                        // screenRatio is about 1.78, upY/upX is 5 and bottomRatio is 420/300 =
                        // 1.4, so the bottom branch runs and shifts y so the icon sits on the
                        // bottom edge. The half-width test below then sets edge to 1, because 300
                        // is less than 540.
                        if (upY / upX > screenRatio) {
                            if (bottomRatio > screenRatio) {
                                FloatWindow.this.edge = 1;
                                FloatWindow.this.layoutParams.x = 0;
                            } else {
                                FloatWindow.this.edge = 4;
                                // Moves y by the distance between the layout's on-screen top and
                                // the display bottom, then subtracts the view height so the whole
                                // icon stays visible.
                                FloatWindow.this.layoutParams.y = (FloatWindow.this.layoutParams.y + FloatWindow.this.display.getHeight()) - layoutY;
                                FloatWindow.this.layoutParams.y -= view.getHeight();
                            }
                        } else if (bottomRatio > screenRatio) {
                            if (rawX < FloatWindow.this.display.getWidth() / 2) {
                                FloatWindow.this.layoutParams.x = 0;
                                FloatWindow.this.edge = 1;
                            } else {
                                FloatWindow.this.layoutParams.x = FloatWindow.this.display.getWidth();
                                FloatWindow.this.edge = 3;
                            }
                        } else {
                            FloatWindow.this.edge = 3;
                            FloatWindow.this.layoutParams.x = FloatWindow.this.display.getWidth();
                        }
                        // This test runs after the ratio block and overrides its edge, so after it
                        // edge is always 1 or 3, and x is 0 or the display width. Only the y shift
                        // made by the bottom branch above survives.
                        if (rawX < FloatWindow.this.display.getWidth() / 2) {
                            FloatWindow.this.layoutParams.x = 0;
                            FloatWindow.this.edge = 1;
                            // In full screen with suspension enabled, a left-docked icon is put a
                            // third of the display height up or down, keeping the side of center
                            // it was already on (negative or non-negative y).
                            if (FloatWindow.this.fullScreen && FloatWindow.this.suspensionEnabled) {
                                if (FloatWindow.this.layoutParams.y < 0) {
                                    FloatWindow.this.layoutParams.y = (-FloatWindow.this.display.getHeight()) / 3;
                                } else {
                                    FloatWindow.this.layoutParams.y = FloatWindow.this.display.getHeight() / 3;
                                }
                            }
                        } else {
                            FloatWindow.this.layoutParams.x = FloatWindow.this.display.getWidth();
                            FloatWindow.this.edge = 3;
                        }
                        // Movement under 10 px on both axes since touch down counts as a tap: the
                        // click listener runs directly, because the touch listener does not let
                        // the view's own click fire, and suppressClick keeps the code below from
                        // scheduling a second hide.
                        if (Math.abs(upX - FloatWindow.this.downRawX) >= 10.0f || Math.abs(upY - FloatWindow.this.downRawY) >= 10.0f) {
                            FloatWindow.this.moved = true;
                        } else {
                            FloatWindow.this.moved = false;
                            FloatWindow.this.iconClickListener.onClick(FloatWindow.this.floatLayout);
                            FloatWindow.this.suppressClick = true;
                        }
                        // Each case animates the window over 200 ms from the start position to the
                        // target by writing layoutParams on every frame. The animator is kept in
                        // edgeAnimator, which is separate from runningAnimators, so
                        // cancelAnimations cancels it on its own.
                        switch (FloatWindow.this.edge) {
                            case 1:
                                // Full screen with suspension enabled animates x and y together,
                                // so the icon glides to the left edge and to the third-of-height
                                // position chosen above in a single move.
                                if (FloatWindow.this.fullScreen && FloatWindow.this.suspensionEnabled) {
                                    FloatWindow.this.edgeAnimator = ValueAnimator.ofInt(startX, FloatWindow.this.layoutParams.x).setDuration(200L);
                                    FloatWindow.this.edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            FloatWindow.this.layoutParams.x = (Integer) animation.getAnimatedValue();
                                            FloatWindow.this.updateFloatLayout();
                                        }
                                    });
                                    ValueAnimator valueAnimator = ValueAnimator.ofInt(startY, FloatWindow.this.layoutParams.y).setDuration(200L);
                                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            FloatWindow.this.layoutParams.y = (Integer) animation.getAnimatedValue();
                                            FloatWindow.this.updateFloatLayout();
                                        }
                                    });
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.playTogether(FloatWindow.this.edgeAnimator, valueAnimator);
                                    animatorSet.start();
                                    break;
                                } else {
                                    FloatWindow.this.edgeAnimator = ValueAnimator.ofInt(startX, FloatWindow.this.layoutParams.x).setDuration(200L);
                                    FloatWindow.this.edgeAnimator.start();
                                    FloatWindow.this.edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            FloatWindow.this.layoutParams.x = (Integer) animation.getAnimatedValue();
                                            FloatWindow.this.updateFloatLayout();
                                        }
                                    });
                                    break;
                                }
                            case 2:
                                // The top and bottom cases animate an offset that is added to
                                // startY rather than an absolute position, so each frame places
                                // the icon at startY plus the animated offset.
                                FloatWindow.this.edgeAnimator = ValueAnimator.ofInt(0, -layoutY).setDuration(200L);
                                FloatWindow.this.edgeAnimator.start();
                                FloatWindow.this.edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        FloatWindow.this.layoutParams.y = startY + (Integer) animation.getAnimatedValue();
                                        FloatWindow.this.updateFloatLayout();
                                    }
                                });
                                break;
                            case 3:
                                FloatWindow.this.edgeAnimator = ValueAnimator.ofInt(startX, FloatWindow.this.layoutParams.x).setDuration(200L);
                                FloatWindow.this.edgeAnimator.start();
                                FloatWindow.this.edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        FloatWindow.this.layoutParams.x = (Integer) animation.getAnimatedValue();
                                        FloatWindow.this.updateFloatLayout();
                                    }
                                });
                                break;
                            case 4:
                                // The offset is the distance from the icon's top to the point
                                // where its bottom meets the display bottom, so the icon ends
                                // flush with that edge.
                                FloatWindow.this.edgeAnimator = ValueAnimator.ofInt(0, (FloatWindow.this.display.getHeight() - layoutY) - view.getHeight()).setDuration(200L);
                                FloatWindow.this.edgeAnimator.start();
                                FloatWindow.this.edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        FloatWindow.this.layoutParams.y = startY + (Integer) animation.getAnimatedValue();
                                        FloatWindow.this.updateFloatLayout();
                                    }
                                });
                                break;
                        }
                        // layoutX and layoutY are the position at release, before the animation.
                        // If the icon was already within 20 px of the left, right or bottom edge,
                        // the hide chain starts with no wait instead of the usual 4 seconds.
                        if ((layoutX < 20 || layoutX > (FloatWindow.this.display.getWidth() - view.getWidth()) - 20 || layoutY > (FloatWindow.this.display.getHeight() - view.getHeight()) - 20) && !FloatWindow.this.suppressClick) {
                            FloatWindow.this.scheduleHideImmediately();
                            Logger.getLogger(TAG).debug("吸附：mLayoutLocationX:" + layoutX + "---mLayoutLocationY:" + layoutY);
                            FloatWindow.this.touching = false;
                            return FloatWindow.this.moved;
                        }
                        // The release ends with a normal 4 second hide unless it was a tap;
                        // suppressClick is then reset for the next gesture.
                        imageResId = FloatWindow.this.getEdgeIconResId();
                        if (!FloatWindow.this.suppressClick) {
                            FloatWindow.this.scheduleHide();
                        }
                        FloatWindow.this.suppressClick = false;
                        FloatWindow.this.touching = false;
                        break;
                    // Move: the window only follows the finger once it has moved more than 10 px
                    // from the last applied position, which filters out jitter during a press.
                    case 2:
                        int moveX = (int) event.getRawX();
                        int moveY = (int) event.getRawY();
                        if (FloatWindow.this.floatLayout == null) {
                            return false;
                        }
                        int[] moveLocation = new int[2];
                        FloatWindow.this.floatLayout.getLocationOnScreen(moveLocation);
                        int moveLayoutY = moveLocation[1];
                        if (Math.abs(moveX - FloatWindow.this.lastRawX) > 10.0f || Math.abs(moveY - FloatWindow.this.lastRawY) > 10.0f) {
                            FloatWindow.this.layoutParams.x = moveX - FloatWindow.this.touchOffsetX;
                            // Vertical movement is held when the icon is within statusBarHeight
                            // plus 10 px of the top and moving up, or sits exactly at the bottom
                            // and moving down; in every other case y moves by the finger's
                            // vertical delta.
                            if (moveLayoutY < FloatWindow.this.statusBarHeight + 10 && moveY - FloatWindow.this.lastRawY < 0.0f) {
                                FloatWindow.this.layoutParams.y += 0;
                            } else if (moveLayoutY != FloatWindow.this.display.getHeight() - view.getHeight() || moveY - FloatWindow.this.lastRawY <= 0.0f) {
                                FloatWindow.this.layoutParams.y = (int) (FloatWindow.this.layoutParams.y + (moveY - FloatWindow.this.lastRawY));
                            } else {
                                FloatWindow.this.layoutParams.y += 0;
                            }
                            if (FloatWindow.this.windowManager != null) {
                                FloatWindow.this.updateLayout(view);
                                Logger.getLogger(TAG).debug("------- x :" + FloatWindow.this.layoutParams.x + "---y:" + FloatWindow.this.layoutParams.y);
                            }
                            // The close target appears as soon as a real drag starts, and it is
                            // hidden again on release or by the delayed broadcast handlers.
                            if (FloatWindow.this.closeLayout != null) {
                                FloatWindow.this.closeLayout.setVisibility(View.VISIBLE);
                            }
                            int[] closeIconLocation = new int[2];
                            if (FloatWindow.this.closeImage != null) {
                                FloatWindow.this.closeImage.getLocationOnScreen(closeIconLocation);
                                // The close image switches to its highlighted drawable while the
                                // finger is over it, using the same strict bounds test as the
                                // release path.
                                if (moveX > closeIconLocation[0] && moveX < closeIconLocation[0] + FloatWindow.this.closeImage.getWidth() && moveY > closeIconLocation[1] && moveY < closeIconLocation[1] + FloatWindow.this.closeImage.getHeight()) {
                                    FloatWindow.this.closeImage.setImageResource(ResourceUtil.getDrawableId(FloatWindow.this.context, "bd_suspension_close_move"));
                                } else {
                                    FloatWindow.this.closeImage.setImageResource(ResourceUtil.getDrawableId(FloatWindow.this.context, "bd_suspension_close_normal"));
                                }
                            }
                            // The reference point advances only here, so the next 10 px threshold
                            // is measured from this applied position.
                            FloatWindow.this.lastRawX = moveX;
                            FloatWindow.this.lastRawY = moveY;
                            FloatWindow.this.moved = true;
                            return FloatWindow.this.moved;
                        }
                        FloatWindow.this.moved = false;
                        return FloatWindow.this.moved;
                    // Any other action clears touching and returns whatever the view's own
                    // handling returned.
                    default:
                        FloatWindow.this.touching = false;
                        return handled;
                }
                return FloatWindow.this.moved;
            } catch (Exception e) {
                e.printStackTrace();
                return FloatWindow.this.moved;
            }
        }
    };
    /**
     * Returning false leaves long presses unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override // android.view.View.OnLongClickListener
        public boolean onLongClick(View v) {
            return false;
        }
    };
    /**
     * Icon tap, called by the touch listener on a short release. When no user is logged in, it
     * switches account if the game service is bound, or else dispatches a user-state message; a
     * guest gets a login check; other users get the profile page on a square icon or just a new
     * hide timer.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // A drag that ended on the icon must not also count as a click.
            if (FloatWindow.this.moved) {
                return;
            }
            ActionReporter.getInstance(FloatWindow.this.context).report(new ActionData().applyEvent(EventTypes.floatViewClick));
            // imageHidden is set while a big bubble is showing, so this records a click made while
            // the prompt is on screen.
            if (imageHidden) {
                ActionReporter.getInstance(FloatWindow.this.context).report(new ActionData().applyAction("22", "clickBubbleInFiveSeconds"));
            }
            if (!BDGameSDK.isLogined()) {
                if (BDGameSDK.mIService != null) {
                    BDGameSDK.changeAccount();
                } else {
                    ActionDispatcher.dispatch(JsonInfoHolder.getBuilder().userStateJson(2005, null, null, null));
                }
            } else if (FloatWindow.this.userType == 0) {
                FloatWindow.this.onIconClicked();
            } else if (FloatWindow.this.iconSquare) {
                FloatWindow.this.showFloatView(FloatWindow.this.profileUrl);
            } else {
                FloatWindow.this.scheduleHide();
            }
        }
    };
    /**
     * The window-position animator from the last release; it is kept apart from runningAnimators
     * because it animates layoutParams, not the image view.
     */
    private ValueAnimator edgeAnimator = null;
    /**
     * Set after the icon is dropped on the close target; it blocks broadcasts and refreshFloat,
     * and enables onShake until the window is rebuilt.
     */
    private boolean removed = false;
    private boolean iconSquare = false;
    /**
     * Cleared in the constructor unless float adjustment is enabled and the global screen
     * orientation is 1; it only matters together with fullScreen.
     */
    private boolean suspensionEnabled = true;

    /**
     * Routes SDK broadcasts to the icon: the unread count, gift refresh, visitor update, UI
     * refresh and web panel close. Nothing is handled once the icon has been removed.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (FloatWindow.this.removed) {
                return;
            }
            String action = intent.getAction();
            // Each action is compared by reference and then with equals; the equals check alone
            // decides the outcome for any string that is not the same instance.
            if ("com.baidu.ACTION_MESSAGE_REFRESH" == action || "com.baidu.ACTION_MESSAGE_REFRESH".equals(action)) {
                // A missing extra reads as 0, and negative counts are ignored; updateUnread then
                // refreshes only if the count differs from bubbleInfo.
                int unread = intent.getIntExtra("unreadCount", 0);
                if (unread >= 0) {
                    FloatWindow.this.updateUnread(unread);
                }
            } else if ("com.baidu.ACTION_GIFT_REFRESH" == action || "com.baidu.ACTION_GIFT_REFRESH".equals(action)) {
                FloatWindow.this.refresh();
            } else if ("com.baidu.ACTION_VISITOR_UPDATE" == action || "com.baidu.ACTION_VISITOR_UPDATE".equals(action)) {
                FloatWindow.this.refreshFloat();
            } else if ("com.baidu.ACTION_UI_REFRESH".equals(action)) {
                FloatWindow.this.delayHideCloseIcon();
            } else if ("com.baidu.platform.ACTION_H5_CLOSE" == action || "com.baidu.platform.ACTION_H5_CLOSE".equals(action)) {
                if (FloatWindow.this.closeLayout != null) {
                    FloatWindow.this.closeLayout.setVisibility(View.GONE);
                }
                FloatWindow.this.handler.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        if (FloatWindow.this.closeLayout != null) {
                            FloatWindow.this.closeLayout.setVisibility(View.INVISIBLE);
                        }
                        FloatWindow.this.showIconAtEdge();
                    }
                }, 100L);
            }
        }
    }

    /**
     * Requires an Activity as context, because it casts it to read the window's full-screen state
     * and later to check whether the Activity is finishing. The full-screen flag and
     * suspensionEnabled must be set before initWindow, which uses both to place the icon.
     */
    public FloatWindow(Context context) {
        super(context);
        this.context = context;
        if (!PlatformManager.getInstance().isFloatAdjustEnabled() || GlobalConfig.screenOrientation != 1) {
            this.suspensionEnabled = false;
        }
        this.fullScreen = WindowUtil.getInstance().isFullScreen(((Activity) context).getWindow());
        initWindow();
        // Each step detected after the icon was closed runs onShake, which recreates the icon
        // window; while the icon is present, steps do nothing.
        this.shakeDetector = new ShakeDetector(context, new StepListener() {
            @Override
            public void onStep() {
                if (FloatWindow.this.removed) {
                    FloatWindow.this.onShake();
                }
            }
        });
        ConfigFileUtil.showConfigDialog(context);
    }

    /**
     * Builds the icon window parameters, then the close window, then the icon views; addCountBadge
     * must follow initViews because it returns early while floatLayout is null and the next line
     * reads countText.
     */
    private void initWindow() {
        registerReceiver();
        this.windowManager = (WindowManager) this.context.getSystemService("window");
        this.display = this.windowManager.getDefaultDisplay();
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.gravity = Gravity.LEFT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Places the icon a third of the display height away from its default vertical position in
        // full screen with suspension enabled.
        if (this.fullScreen && this.suspensionEnabled) {
            this.layoutParams.y = (-this.display.getHeight()) / 3;
        }
        this.layoutParams.flags = 168;
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        initCloseWindow();
        initViews();
        // Creates countText with the value 2 and hides it right away; switchToRight and
        // switchToBottom read countText's size when they place a new badge, so it must exist
        // before any edge tab is built.
        addCountBadge(0, 0, 0, 0, 2, ResourceUtil.getDrawableId(this.context, "bd_suspension_left_window_tvbg"));
        this.countText.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds a full-width close target window that starts gone and is shown during drags. Any
     * failure is swallowed, which can leave closeLayout or closeImage null; the touch and
     * broadcast code checks both for null before using them.
     */
    private void initCloseWindow() {
        try {
            this.closeWindowManager = (WindowManager) this.context.getSystemService("window");
            this.closeLayoutParams = new WindowManager.LayoutParams();
            this.closeLayoutParams.gravity = 81;
            this.closeLayoutParams.format = PixelFormat.TRANSLUCENT;
            this.closeLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.closeLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.closeLayoutParams.flags = 168;
            this.closeLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            this.closeLayout = (RelativeLayout) this.inflater.inflate(ResourceUtil.getLayoutId(this.context, "bd_floatview_close"), (ViewGroup) null);
            this.closeImage = (ImageView) this.closeLayout.findViewById(ResourceUtil.getViewId(this.context, "bd_iv_icon"));
            this.closeLayout.setVisibility(View.GONE);
            this.closeWindowManager.addView(this.closeLayout, this.closeLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the big bubble prompt beside the icon when floatLayout exists, bubbleType is "1" or
     * "2", and resourceName has text. The left or right layout is picked from the edge, and the
     * prompt is dismissed by CloseBubbleRunnable after 5 seconds unless a click removes it first.
     */
    private void showBigBubble() {
        if (this.floatLayout == null) {
            return;
        }
        if (TextUtils.isEmpty(this.bubbleType)) {
            return;
        }
        if ("1".equals(this.bubbleType) || "2".equals(this.bubbleType)) {
            if (TextUtils.isEmpty(this.resourceName)) {
                return;
            }
            int gravity = 3;
            if (this.edge == 1) {
                this.bubbleView = this.inflater.inflate(ResourceUtil.getLayoutId(this.context, "bd_dialog_float_big_bubble_left"), (ViewGroup) null);
            } else if (this.edge == 3) {
                gravity = 5;
                this.bubbleView = this.inflater.inflate(ResourceUtil.getLayoutId(this.context, "bd_dialog_float_big_bubble_right"), (ViewGroup) null);
            }
            // A bubble that is already showing is left as it is, so repeated calls do not stack
            // popups or timers.
            if (this.bigBubble == null || !this.bigBubble.isShowing()) {
                // imageHidden stays true until the bubble is dismissed through a click, the close
                // button or the timer.
                imageHidden = true;
                this.bigBubble = new PopupWindow(this.context, this.bubbleView);
                this.bigBubble.setDefaultWidth(-2);
                this.bigBubble.setDefaultHeight(OrientationUtils.dpToPx(this.context, 38.0f));
                this.bigBubble.setAnimationStyle(ResourceUtil.getStyleId(this.context, "bd_floatbigbubble"));
                this.bigBubble.setFocusable(true);
                bindBubble();
                // The popup is offset horizontally by the icon width plus 12 dp and placed at the
                // icon's current y.
                this.bigBubble.showAtLocation(this.floatLayout, gravity, this.floatLayout.getWidth() + OrientationUtils.dpToPx(this.context, 12.0f), this.layoutParams.y);
                StatisticsTracker.getInstance().trackEvent("69");
                StatisticsTracker.getInstance().initialize(this.context, "cp_bigbubble_show");
                // The runnable is kept in closeBubbleTask so that both click listeners can cancel
                // it.
                this.closeBubbleTask = new CloseBubbleRunnable();
                this.handler.postDelayed(this.closeBubbleTask, 5000L);
            }
        }
    }

    /**
     * Posts the access token and bubbleTriggerTime on a background thread, and on a successful
     * reply stores resourceName and sets bubbleType to "2". These fields are read later by
     * showBigBubble on the handler thread, so the bubble appears only if the reply has arrived
     * before ShowBubbleRunnable runs.
     */
    private void fetchBubbleInfo() {
        ThreadUtil.runInBackground(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    String accessToken = AccountManager.getInstance().getAccessToken(FloatWindow.this.context);
                    String requestData = "accessToken=" + accessToken + "&bubbleTriggerTime=" + FloatWindow.bubbleTriggerTime;
                    com.baidu.platformsdk.utils.Logger.debug(FloatWindow.class, "Post: >>>>>>上行 : BubbleInfo = bubbleTriggerTime=" + FloatWindow.bubbleTriggerTime);
                    ByteArrayOutputStream os = HttpClient.post(FloatWindow.this.context, "https://platform.example/operation/bubble/getBubbleInfo", requestData);
                    // A null response stream ends the request quietly and leaves the bubble fields
                    // unchanged.
                    if (os == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(new String(os.toByteArray()));
                    String responseData = json.toString();
                    com.baidu.platformsdk.utils.Logger.debug(FloatWindow.class, "Post: <<<<<<下行 : BubbleInfo = " + responseData);
                    int statuCode = json.getInt("status");
                    String statuInfo = json.getString("statusInfo");
                    // Both a status of 0 and a statusInfo of "success" are required; anything else
                    // is ignored.
                    if (statuCode != 0 || !"success".equals(statuInfo)) {
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    if (data != null) {
                        FloatWindow.this.resourceName = data.getString("resourceName");
                        FloatWindow.this.bubbleType = "2";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads login-dependent state: userType, the announcement action type, the status bar height
     * and the unread count from bubbleInfo. With no logged-in user, or no user type, it returns
     * before any of these is updated, so the earlier values stay in place.
     */
    private void loadUserConfig() {
        BDPlatformUser user = BDGameSDK.getLoginUser(PlatformManager.getInstance().getContext());
        if (user == null) {
            return;
        }
        BDPlatformUser.UserType ut = user.getUserType();
        if (ut == null) {
            return;
        }
        // The first account type checked maps to 3, or to 0 when a logged-in user is a guest; the
        // other two checked types map to 2 and 1.
        if (ut == BDPlatformUser.UserType.Baidu) {
            this.userType = 3;
            if (BDGameSDK.isLogined() && user.isGuest()) {
                this.userType = 0;
            }
        } else if (ut == BDPlatformUser.UserType._91) {
            this.userType = 2;
        } else if (ut == BDPlatformUser.UserType.Duoku) {
            this.userType = 1;
        }
        this.actionAnnoType = PreferenceStore.getInstance(this.context).getString("bdp_actionanno_actiontype");
        this.statusBarHeight = ActivityUtils.getStatusBarHeight(this.context);
        if (this.statusBarHeight == -1) {
            this.statusBarHeight = 50;
        }
        // With bubbleInfo present, the profile URL and unread count come from it; for example, a
        // count of 3 sets hasUnread, which selects the hint icon. Without bubbleInfo both fall
        // back to no unread messages.
        if (bubbleInfo != null) {
            this.profileUrl = bubbleInfo.getOperateUrl();
            this.unreadCount = bubbleInfo.getUnreadCount();
            this.hasUnread = this.unreadCount > 0;
            return;
        }
        this.unreadCount = 0;
        this.hasUnread = false;
    }

    /**
     * Hides the close target 50 ms after a UI refresh broadcast.
     */
    private void delayHideCloseIcon() {
        this.handler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (FloatWindow.this.closeLayout != null) {
                    FloatWindow.this.closeLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, 50L);
    }

    /**
     * Creates the handler, the 32 dp icon container and its image, adds it as a window and starts
     * the entrance animation; the bubble is only scheduled once the notice dialog reports
     * completion.
     */
    private void initViews() {
        loadUserConfig();
        this.floatLayout = new RelativeLayout(this.context);
        // The handler must exist before any postDelayed call, so it is created here before
        // postEntrance and before the notice callback can schedule the bubble.
        this.handler = new Handler();
        imageView = new ImageView(this.context);
        this.iconLayoutParams = new ViewGroup.LayoutParams(OrientationUtils.dpToPx(this.context, 32.0f), OrientationUtils.dpToPx(this.context, 32.0f));
        if (this.userType == 0) {
            imageView.setImageResource(ResourceUtil.getDrawableId(this.context, "bd_suspension_window_visitor_hint"));
        }
        // This choice always replaces the image set just above, so the icon shows either the
        // normal image or the unread hint.
        if (!this.hasUnread) {
            imageView.setImageResource(ResourceUtil.getDrawableId(this.context, "bd_suspension_start_window_normal_new"));
        } else {
            imageView.setImageResource(ResourceUtil.getDrawableId(this.context, "bd_suspension_window_normal_hint_01_new"));
        }
        this.floatLayout.setOnTouchListener(this.touchListener);
        this.floatLayout.setOnLongClickListener(this.longClickListener);
        imageResId = getEdgeIconResId();
        // The image stays invisible until EntranceRunnable makes it visible and slides it in 800
        // ms later.
        imageView.setVisibility(View.INVISIBLE);
        this.floatLayout.addView(imageView, this.iconLayoutParams);
        this.windowManager.addView(this.floatLayout, this.layoutParams);
        postEntrance(this.floatLayout);
        // Bubble fetching and display start only after the notice dialog finishes.
        NoticeDialogManager.getInstance().showNotice(this.context, new InitCallback() {
            @Override
            public void onComplete() {
                FloatWindow.this.scheduleBubble();
            }
        });
    }

    /**
     * Starts the bubble request and schedules the bubble display 3.5 seconds later, or with no
     * delay when an announcement action type is stored.
     */
    private void scheduleBubble() {
        fetchBubbleInfo();
        int delay = 3500;
        if (!TextUtils.isEmpty(this.actionAnnoType)) {
            delay = 0;
        }
        ShowBubbleRunnable showTask = new ShowBubbleRunnable();
        this.handler.postDelayed(showTask, delay);
    }

    /**
     * Stops every scheduled task and animation, rebuilds a full 32 dp icon, and slides it in from
     * the current edge over 250 ms; the animation's end starts a new hide timer.
     */
    private void showIconAtEdge() {
        cancelScheduled();
        cancelAnimations();
        if (this.floatLayout == null) {
            return;
        }
        this.floatLayout.removeAllViews();
        this.layoutParams.width = OrientationUtils.dpToPx(this.context, 32.0f);
        this.layoutParams.height = OrientationUtils.dpToPx(this.context, 32.0f);
        // If the window update fails, for example because the Activity is finishing, the container
        // is left empty and nothing is animated.
        if (updateFloatLayout()) {
            imageView = new ImageView(this.context);
            applyIconImage();
            this.floatLayout.addView(imageView, this.iconLayoutParams);
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    FloatWindow.this.scheduleHide();
                }
            };
            // The image starts one icon size outside the edge and slides to 0; only the left edge
            // uses an overshoot interpolator.
            switch (this.edge) {
                case 1:
                    animateProperty(imageView, "x", -this.iconWidth, 0.0f, 250L, new OvershootInterpolator(), listener);
                    return;
                case 2:
                    animateProperty(imageView, "y", -this.iconHeight, 0.0f, 250L, new AccelerateDecelerateInterpolator(), listener);
                    return;
                case 3:
                    animateProperty(imageView, "x", this.iconWidth, 0.0f, 250L, new AccelerateDecelerateInterpolator(), listener);
                    return;
                case 4:
                    animateProperty(imageView, "y", this.iconHeight, 0.0f, 250L, new AccelerateDecelerateInterpolator(), listener);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Verifies the login with mode 2; only result code 0 reloads the suspend window and refreshes
     * the icon, and other results are ignored.
     */
    private void checkLogin() {
        AccountManager.getInstance().verifyLogin(PlatformManager.getInstance().getContext(), new ICallback() {
            public void handleResult(int resultCode, String resultDesc, Void entity) {
                if (resultCode == 0) {
                    GameSdkManager.loadSuspendWindow(FloatWindow.this.context);
                    FloatWindow.this.refreshFloat();
                }
            }

            @Override // com.baidu.platformsdk.ICallback
            public void onCallback(int resultCode, String resultDesc, Object obj) {
                handleResult(resultCode, resultDesc, (Void) obj);
            }
        }, 2);
    }

    /**
     * Starts the hide chain after 4 seconds. The same 4000 ms is stored in the runnable and later
     * used as the pause between the half-alpha fade and the slide off the edge, so an untouched
     * icon starts tucking away after about 8.2 seconds.
     */
    private void scheduleHide() {
        ScheduleRunnable r = new ScheduleRunnable(4000L);
        this.pendingTasks.add(r);
        this.handler.postDelayed(r, 4000L);
    }

    /**
     * Starts the hide chain with no delay, and with no pause between the fade and the slide off
     * the edge.
     */
    private void scheduleHideImmediately() {
        ScheduleRunnable r = new ScheduleRunnable(0L);
        this.pendingTasks.add(r);
        this.handler.postDelayed(r, 0L);
    }

    /**
     * Returns 0 for any edge value other than 1 to 4.
     */
    private int getEdgeIconResId() {
        switch (this.edge) {
            case 1:
                return ResourceUtil.getDrawableId(this.context, "bdp_suspension_btn_left_selector");
            case 2:
                return ResourceUtil.getDrawableId(this.context, "bdp_suspension_btn_top_selector");
            case 3:
                return ResourceUtil.getDrawableId(this.context, "bdp_suspension_btn_right_selector");
            case 4:
                return ResourceUtil.getDrawableId(this.context, "bdp_suspension_btn_bottom_selector");
            default:
                return 0;
        }
    }

    /**
     * Registers one receiver for the SDK broadcast actions; a second call does nothing because the
     * receiver field is already set, and registration errors are swallowed.
     */
    private void registerReceiver() {
        try {
            if (this.receiver == null) {
                this.receiver = new MessageReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.baidu.ACTION_GIFT_REFRESH");
                filter.addAction("com.baidu.ACTION_MESSAGE_REFRESH");
                filter.addAction("com.baidu.ACTION_VISITOR_UPDATE");
                filter.addAction("com.baidu.ACTION_UI_REFRESH");
                filter.addAction("com.baidu.platform.ACTION_H5_CLOSE");
                filter.addAction("com.baidu.platform.ACTION_JUMP_HOTGAME");
                this.context.registerReceiver(this.receiver, filter);
            }
        } catch (Exception e) {
        }
    }

    private void unregisterReceiver() {
        try {
            if (this.receiver != null) {
                this.context.unregisterReceiver(this.receiver);
            }
        } catch (Exception e) {
        }
    }

    boolean updateLayout(View view) {
        return updateViewLayout(view, this.layoutParams);
    }

    /**
     * Pushes window parameters only while the Activity is not finishing; false signals that no
     * update happened, and callers use it to skip rebuilding the icon.
     */
    boolean updateViewLayout(View view, WindowManager.LayoutParams lp) {
        if (!((Activity) this.context).isFinishing()) {
            try {
                this.windowManager.updateViewLayout(view, lp);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Restores the full 32 dp icon after it was tucked into an edge tab: it cancels every pending
     * step, resizes both the container's own layout parameters and the window parameters, and adds
     * a fresh image only when the window update succeeded.
     */
    private void resetIcon() {
        if (this.floatLayout == null) {
            return;
        }
        this.handler.removeCallbacks(this.updateImageTask);
        cancelScheduled();
        cancelAnimations();
        this.floatLayout.removeAllViews();
        // The container's own layout parameters are resized as well as the window parameters,
        // because the edge tab code narrows them to 15 dp.
        ViewGroup.LayoutParams params = this.floatLayout.getLayoutParams();
        params.width = OrientationUtils.dpToPx(this.context, 32.0f);
        params.height = OrientationUtils.dpToPx(this.context, 32.0f);
        this.floatLayout.setLayoutParams(params);
        this.layoutParams.width = OrientationUtils.dpToPx(this.context, 32.0f);
        this.layoutParams.height = OrientationUtils.dpToPx(this.context, 32.0f);
        if (updateFloatLayout() && this.floatLayout != null) {
            imageView = new ImageView(this.context);
            refreshIconImage();
            this.floatLayout.addView(imageView, this.iconLayoutParams);
        }
    }

    /**
     * Type "1" shows the text with the close button hidden and no click handlers; type "2" shows
     * the text and wires the close and body clicks. It always returns true.
     */
    public boolean bindBubble() {
        this.bubbleContent = (TextView) this.bubbleView.findViewById(ResourceUtil.getViewId(this.context, "tv_float_big_bubble_content"));
        this.bubbleClose = (ImageView) this.bubbleView.findViewById(ResourceUtil.getViewId(this.context, "iv_float_big_bubble_close"));
        View bubbleBg = this.bubbleView.findViewById(ResourceUtil.getViewId(this.context, "ll_float_big_bubble_contain"));
        if ("1".equals(this.bubbleType)) {
            this.bubbleClose.setVisibility(View.INVISIBLE);
            this.bubbleContent.setText(this.resourceName);
        } else if ("2".equals(this.bubbleType)) {
            this.bubbleContent.setText(this.resourceName);
            this.bubbleClose.setOnClickListener(this.closeClickListener);
            bubbleBg.setOnClickListener(this.bubbleClickListener);
        }
        return true;
    }

    /**
     * Rebuilds the icon after it was closed: edge is reset to left, fresh window parameters and a
     * new close window are created, and the icon enters again with the usual entrance animation.
     */
    private void onShake() {
        ActionReporter.getInstance(this.context).report(new ActionData().applyEvent(EventTypes.floatViewShakeShow));
        this.edge = 1;
        this.windowManager = (WindowManager) this.context.getSystemService("window");
        this.display = this.windowManager.getDefaultDisplay();
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.gravity = Gravity.LEFT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        if (this.fullScreen && this.suspensionEnabled) {
            this.layoutParams.y = (-this.display.getHeight()) / 3;
        }
        this.layoutParams.flags = 168;
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        initCloseWindow();
        cancelScheduled();
        cancelAnimations();
        // removed is cleared before the finishing check, so with a finished Activity the method
        // returns with removed false and no window added, and later shakes no longer act.
        this.removed = false;
        if (ActivityUtils.isActivityFinished(this.context)) {
            com.baidu.platformsdk.utils.Logger.warn("BDFloatWindow", "setSuspensionShakeCome Activity is finished!");
            return;
        }
        this.floatLayout = new RelativeLayout(this.context);
        imageView = new ImageView(this.context);
        this.floatLayout.setOnTouchListener(this.touchListener);
        this.floatLayout.setOnLongClickListener(this.longClickListener);
        applyIconImage();
        imageView.setVisibility(View.INVISIBLE);
        this.floatLayout.addView(imageView, this.iconLayoutParams);
        this.windowManager.addView(this.floatLayout, this.layoutParams);
        postEntrance(this.floatLayout);
    }

    /**
     * Reloads user state and slides the icon in again; it does nothing once the icon was removed
     * or released.
     */
    public void refreshFloat() {
        if (this.floatLayout == null || this.removed) {
            return;
        }
        loadUserConfig();
        showIconAtEdge();
    }

    private void refreshIconImage() {
        if (imageView == null) {
            return;
        }
        if (!this.hasUnread) {
            imageView.setImageResource(ResourceUtil.getDrawableId(this.context, "bd_suspension_start_window_normal_new"));
        } else {
            imageView.setImageResource(ResourceUtil.getDrawableId(this.context, "bd_suspension_window_normal_hint_01_new"));
        }
    }

    /**
     * Swaps in the edge-specific selector image at full size; the hideTo methods call it before
     * animating the final tuck.
     */
    private void replaceIcon() {
        if (this.floatLayout == null) {
            return;
        }
        this.floatLayout.removeAllViews();
        imageView = new ImageView(this.context);
        imageView.setImageResource(getEdgeIconResId());
        this.floatLayout.addView(imageView, this.iconLayoutParams);
    }

    /**
     * A guest click verifies the login, dismisses any big bubble and restarts the hide timer.
     */
    public void onIconClicked() {
        checkLogin();
        if (this.bigBubble != null) {
            this.bigBubble.dismiss();
            this.bigBubble = null;
            imageHidden = false;
        }
        scheduleHide();
    }

    /**
     * Removes every tracked runnable from the handler. Untracked ones, such as the entrance,
     * restore and bubble runnables, still run.
     */
    private void cancelScheduled() {
        for (Runnable r : this.pendingTasks) {
            this.handler.removeCallbacks(r);
        }
        this.pendingTasks.clear();
    }

    /**
     * Adds a 12 by 14 dp count label with the given margins and background on top of the
     * container, capping the shown number at 99, so 150 shows as "99". Each call adds a new label
     * and points countText at it; nothing is added while floatLayout is null.
     */
    private void addCountBadge(int leftMargin, int topMargin, int rightMargin, int bottomMargin, int unreadCount, int backgroudRes) {
        if (this.floatLayout == null) {
            return;
        }
        int shownCount = unreadCount > 99 ? 99 : unreadCount;
        this.countText = new TextView(this.context);
        this.countText.setText("" + shownCount);
        this.countText.setTextSize(6.0f);
        this.countText.setTextColor(Color.parseColor("#ffffff"));
        this.countText.setBackgroundResource(backgroudRes);
        this.countText.setAlpha(0.6f);
        this.countLayoutParams = new RelativeLayout.LayoutParams(OrientationUtils.dpToPx(this.context, 12.0f), OrientationUtils.dpToPx(this.context, 14.0f));
        this.countText.setGravity(Gravity.CENTER);
        this.countLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        this.floatLayout.addView(this.countText, this.countLayoutParams);
    }

    /**
     * First step of hiding: fades the icon from full to half alpha over 200 ms. If the icon is
     * still visible and untouched when the fade ends, an EdgePeekRunnable is posted after the
     * given delay and tracked in pendingTasks.
     */
    private void fadeToHalf(final long delay) {
        if (!isIconVisible() || this.touching || imageView == null) {
            return;
        }
        animateProperty(imageView, "alpha", 1.0f, 0.5f, 200L, new LinearInterpolator(), new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (FloatWindow.this.isIconVisible() && !FloatWindow.this.touching) {
                    EdgePeekRunnable peekTask = new EdgePeekRunnable();
                    FloatWindow.this.pendingTasks.add(peekTask);
                    FloatWindow.this.handler.postDelayed(peekTask, delay);
                }
            }
        });
    }

    /**
     * Starts a float ObjectAnimator on the target property and records it for cancellation. Below
     * SDK level 12 nothing runs, so the listener never fires and any chain that relies on it
     * stops.
     */
    private void animateProperty(Object target, String property, float from, float to, long duration, TimeInterpolator interpolator, AnimatorListenerAdapter listener) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 11) {
            this.animator = ObjectAnimator.ofFloat(target, property, from, to);
            this.animator.setDuration(duration).setInterpolator(interpolator);
            if (listener != null) {
                this.animator.addListener(listener);
            }
            // The animator field only holds the most recent one; cancelAnimations relies on the
            // list, not on this field.
            this.runningAnimators.add(this.animator);
            this.animator.start();
            Logger.getLogger(TAG).debug("animator:" + from + ":" + to + ":" + imageView.getWidth() + ":" + imageView.getHeight());
        }
    }

    /**
     * Cancels every recorded image animator and the window-position animator. Cancelling an
     * Android animator also delivers onAnimationEnd, which is why the end callbacks in the hide
     * chain check touching and visibility before continuing.
     */
    private void cancelAnimations() {
        try {
            for (ObjectAnimator animator : this.runningAnimators) {
                animator.cancel();
            }
            this.runningAnimators.clear();
            if (this.edgeAnimator != null) {
                this.edgeAnimator.cancel();
            }
        } catch (Exception e) {
        }
    }

    private void applyIconImage() {
        if (imageView == null) {
            return;
        }
        if (!this.hasUnread) {
            imageView.setImageResource(ResourceUtil.getDrawableId(this.context, "bd_suspension_start_window_normal_new"));
        } else {
            imageView.setImageResource(ResourceUtil.getDrawableId(this.context, "bd_suspension_window_normal_hint_01_new"));
        }
    }

    private void dismissBigBubble() {
        if (this.bigBubble != null && this.bigBubble.isShowing()) {
            this.bigBubble.dismiss();
            this.bigBubble = null;
            imageHidden = false;
        }
    }

    /**
     * Turns the docked icon into a 15 by 32 dp left edge tab at 0.6 alpha, and adds a count badge
     * when the window update succeeds and there are unread messages.
     */
    private void showLeftEdgeTab() {
        if (this.floatLayout == null) {
            return;
        }
        try {
            ViewGroup.LayoutParams params = this.floatLayout.getLayoutParams();
            this.floatLayout.removeView(imageView);
            params.width = OrientationUtils.dpToPx(this.context, 15.0f);
            params.height = OrientationUtils.dpToPx(this.context, 32.0f);
            this.floatLayout.setLayoutParams(params);
            imageView = new ImageView(this.context);
            imageView.setImageResource(ResourceUtil.getDrawableId(this.context, "bd_left_window_last_new"));
            imageView.setAlpha(0.6f);
            this.floatLayout.addView(imageView, this.iconLayoutParams);
            if (updateFloatLayout() && this.unreadCount > 0) {
                addCountBadge(0, 0, 0, 0, this.unreadCount, ResourceUtil.getDrawableId(this.context, "bd_suspension_right_window_tvbg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps in the edge image and slides it between -iconWidth and -iconWidth*11/14 with
     * overshoot, then replaces it with the left edge tab. With the default width of 140 it moves
     * from -140 to -110.
     */
    private void hideToLeft() {
        if (this.touching) {
            return;
        }
        replaceIcon();
        if (imageView == null) {
            return;
        }
        imageView.setAlpha(0.6f);
        animateProperty(imageView, "x", -this.iconWidth, ((-this.iconWidth) * 11) / 14.0f, 250L, new OvershootInterpolator(), new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                FloatWindow.this.showLeftEdgeTab();
            }
        });
    }

    /**
     * Slides the edge image from -iconHeight to two thirds of that height above the top. With 140
     * that is -140 to -94, using integer division of 140 by 3. A count badge is added at the end
     * when there are unread messages.
     */
    private void hideToTop() {
        if (this.touching) {
            return;
        }
        replaceIcon();
        animateProperty(imageView, "y", -this.iconHeight, (-this.iconHeight) + (this.iconHeight / 3), 250L, new OvershootInterpolator(), new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (FloatWindow.this.unreadCount > 0) {
                    FloatWindow.this.addCountBadge(0, 0, 0, 0, FloatWindow.this.unreadCount, ResourceUtil.getDrawableId(FloatWindow.this.context, "bd_left_window_last_new"));
                }
            }
        });
    }

    /**
     * Replaces the whole icon window with a 15 by 32 dp right edge tab; the window is removed and
     * added again because its size changes, and the touch listeners are attached again to the new
     * container.
     */
    private void switchToRight() {
        if (this.floatLayout == null) {
            return;
        }
        try {
            this.windowManager.removeView(this.floatLayout);
            this.floatLayout = new RelativeLayout(this.context);
            imageView = new ImageView(this.context);
            imageView.setImageResource(ResourceUtil.getDrawableId(this.context, "bd_right_window_last_new"));
            imageView.setAlpha(0.6f);
            this.floatLayout.setOnTouchListener(this.touchListener);
            this.floatLayout.setOnLongClickListener(this.longClickListener);
            this.floatLayout.addView(imageView, this.iconLayoutParams);
            this.layoutParams.width = OrientationUtils.dpToPx(this.context, 15.0f);
            this.layoutParams.height = OrientationUtils.dpToPx(this.context, 32.0f);
            this.windowManager.addView(this.floatLayout, this.layoutParams);
            if (updateFloatLayout() && this.unreadCount > 0) {
                // The badge's left margin is 15 dp minus the width of the previous countText,
                // placing it against the tab's right side.
                addCountBadge(OrientationUtils.dpToPx(this.context, 15.0f) - this.countText.getWidth(), 0, 0, 0, this.unreadCount, ResourceUtil.getDrawableId(this.context, "bd_suspension_left_window_tvbg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Right-edge version of the tuck: it slides from iconWidth to iconWidth*11/14, for example 140
     * to 110, then switches to the right edge tab.
     */
    private void hideToRight() {
        if (this.touching) {
            return;
        }
        replaceIcon();
        imageView.setAlpha(0.6f);
        animateProperty(imageView, "x", this.iconWidth, (this.iconWidth * 11) / 14.0f, 250L, new OvershootInterpolator(), new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                FloatWindow.this.switchToRight();
            }
        });
    }

    /**
     * Replaces the icon window with a 32 by 15 dp bottom edge tab and then lowers it by half the
     * icon height.
     */
    private void switchToBottom() {
        if (this.floatLayout == null) {
            return;
        }
        try {
            this.windowManager.removeView(this.floatLayout);
            this.floatLayout = new RelativeLayout(this.context);
            imageView = new ImageView(this.context);
            imageView.setImageResource(ResourceUtil.getDrawableId(this.context, "bd_left_window_last_new"));
            imageView.setAlpha(0.6f);
            this.floatLayout.setOnTouchListener(this.touchListener);
            this.floatLayout.setOnLongClickListener(this.longClickListener);
            this.floatLayout.addView(imageView, this.iconLayoutParams);
            this.layoutParams.width = OrientationUtils.dpToPx(this.context, 32.0f);
            this.layoutParams.height = OrientationUtils.dpToPx(this.context, 15.0f);
            this.windowManager.addView(this.floatLayout, this.layoutParams);
            // y is lowered after the window is added, so the following updateFloatLayout applies
            // the shift; with a height of 140, y grows by 70.
            this.layoutParams.y = (int) (this.layoutParams.y + (this.iconHeight / 2.0f));
            if (updateFloatLayout() && this.unreadCount > 0) {
                // The badge is placed at the tab's right end and bottom, using the previous
                // countText size for the offsets.
                addCountBadge(this.iconWidth - this.countText.getWidth(), OrientationUtils.dpToPx(this.context, 15.0f) - this.countText.getHeight(), 0, 0, this.unreadCount, ResourceUtil.getDrawableId(this.context, "bd_suspension_right_window_tvbg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bottom-edge version of the tuck: it slides from iconHeight to iconHeight*11/14, then
     * switches to the bottom edge tab.
     */
    private void hideToBottom() {
        if (this.touching) {
            return;
        }
        replaceIcon();
        imageView.setAlpha(0.6f);
        animateProperty(imageView, "y", this.iconHeight, (this.iconHeight * 11) / 14.0f, 250L, new OvershootInterpolator(), new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                FloatWindow.this.switchToBottom();
            }
        });
    }

    boolean updateFloatLayout() {
        return updateViewLayout(this.floatLayout, this.layoutParams);
    }

    /**
     * Posts the entrance slide 800 ms after the icon window is added, outside pendingTasks; it
     * does nothing when no image view exists.
     */
    private void postEntrance(View iconView) {
        if (imageView == null) {
            return;
        }
        EntranceRunnable r = new EntranceRunnable();
        this.handler.postDelayed(r, 800L);
    }

    /**
     * Opens a URL in the web panel. The running hide chain is replaced by a fresh 4 second timer
     * first. With the game service bound the URL goes to it in mode 1 when the SDK is initialized
     * and mode 2 otherwise; without it, the container activity opens the URL.
     */
    private void showFloatView(String url) {
        cancelAnimations();
        cancelScheduled();
        scheduleHide();
        if (BDGameSDK.mIService != null) {
            Log.i("GameService", "start showFloatView:" + url);
            try {
                int h5_mode = 2;
                if (GlobalConfig.sdkInitialized) {
                    h5_mode = 1;
                }
                Log.i("Changer", "start url:" + url + "start buildH5Data:" + JsonInfoHolder.getBuilder().toUserJson());
                BDGameSDK.showFloatView((Activity) this.context, h5_mode, url, JsonInfoHolder.getBuilder().toUserJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GameService", "showFloatView  native");
            openUrl(url);
        }
    }

    public void refresh() {
        refreshFloat();
    }

    /**
     * Only an existing bubbleInfo with a different count triggers a refresh. For example, a count
     * changing from 0 to 3 is stored, then refreshFloat reloads it through loadUserConfig and
     * shows the unread hint icon.
     */
    public void updateUnread(int unreadCount) {
        if (bubbleInfo != null && bubbleInfo.getUnreadCount() != unreadCount) {
            bubbleInfo.setUnreadCount(unreadCount);
            refreshFloat();
        }
    }

    /**
     * Opens the container with function code 10001; the URL extra is omitted when the URL is
     * empty.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(this.context, BDContainerActivity.class);
        intent.putExtra("function_code", 10001);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("bdp_operate_url", url);
        }
        PlatformManager.getInstance().getContainerManager().open(this.context, intent, null);
    }

    /**
     * Visible means the container exists and is VISIBLE; the result is also cached in the visible
     * field.
     */
    public boolean isIconVisible() {
        this.visible = this.floatLayout != null && this.floatLayout.getVisibility() == View.VISIBLE;
        return this.visible;
    }

    /**
     * Tears everything down: it stops tasks and animations, drops the image and bubble, removes
     * both windows, unregisters the receiver and the shake detector, and clears the static
     * bubbleInfo. The window manager fields are cleared only when their removeView calls succeed.
     */
    public void release() {
        cancelAnimations();
        cancelScheduled();
        if (imageView != null) {
            imageView.setImageResource(0);
            imageView = null;
        }
        if (this.bigBubble != null) {
            this.bigBubble.dismiss();
            this.bigBubble = null;
        }
        if (this.floatLayout != null) {
            try {
                this.floatLayout.removeAllViews();
                this.windowManager.removeView(this.floatLayout);
                this.floatLayout = null;
                this.windowManager = null;
            } catch (Exception e) {
            }
        }
        if (this.closeLayout != null) {
            try {
                this.closeLayout.removeAllViews();
                this.closeWindowManager.removeView(this.closeLayout);
                this.closeImage = null;
                this.closeLayout = null;
                this.closeWindowManager = null;
            } catch (Exception e) {
            }
        }
        unregisterReceiver();
        if (this.shakeDetector != null) {
            this.shakeDetector.unregister();
            this.shakeDetector = null;
        }
        bubbleInfo = null;
    }

    /**
     * The container is opened with function code 10002 only when an announcement URL exists. The
     * icon is refreshed either way.
     */
    public void openSecondPage() {
        if (bubbleInfo != null && !TextUtils.isEmpty(bubbleInfo.getAnnounceUrl())) {
            Intent intent = new Intent(this.context, BDContainerActivity.class);
            intent.putExtra("function_code", 10002);
            PlatformManager.getInstance().getContainerManager().open(this.context, intent, null);
        }
        refreshFloat();
    }

    /**
     * Opens the multi-page activity only when bubbleInfo holds at least one URL; otherwise nothing
     * happens.
     */
    public void openMultiplePages() {
        if (bubbleInfo != null && bubbleInfo.getMultipleUrls() != null && bubbleInfo.getMultipleUrls().length > 0) {
            Intent intent = new Intent(this.context, BdMultipleActivity.class);
            intent.putExtra("urls", bubbleInfo.getMultipleUrls());
            this.context.startActivity(intent);
        }
    }

    /**
     * Called when the notice dialog finishes, so that bubble scheduling can start.
     */
    public interface InitCallback {
        void onComplete();
    }

    class CloseBubbleRunnable implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            FloatWindow.this.dismissBigBubble();
        }
    }

    class ShowBubbleRunnable implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            FloatWindow.this.showBigBubble();
        }
    }

    /**
     * Entrance step: makes the image visible, measures its real size into iconWidth and
     * iconHeight, and slides it in from the left. When the slide ends, it plays the frame
     * animation and posts RestoreRunnable 1 second later.
     */
    class EntranceRunnable implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            if (imageView == null) {
                return;
            }
            imageView.setVisibility(View.VISIBLE);
            FloatWindow.this.iconWidth = imageView.getWidth();
            FloatWindow.this.iconHeight = imageView.getHeight();
            FloatWindow.this.animateProperty(imageView, "x", -FloatWindow.this.iconWidth, 0.0f, 250L, new OvershootInterpolator(), new AnimatorListenerAdapter() {
                @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (imageView == null) {
                        return;
                    }
                    // The chosen drawable is cast to AnimationDrawable below, so both resources
                    // must be frame animations or the cast fails.
                    if (!FloatWindow.this.hasUnread) {
                        imageView.setImageResource(ResourceUtil.getDrawableId(FloatWindow.this.context, "bd_float_frameanimation_nomal"));
                    } else {
                        imageView.setImageResource(ResourceUtil.getDrawableId(FloatWindow.this.context, "bd_float_frameanimation_nomal_hint"));
                    }
                    ((AnimationDrawable) imageView.getDrawable()).start();
                    RestoreRunnable r = new RestoreRunnable();
                    FloatWindow.this.handler.postDelayed(r, 1000L);
                }
            });
        }
    }

    /**
     * Ends the entrance by starting the 4 second hide timer and hiding the close target.
     */
    class RestoreRunnable implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            FloatWindow.this.scheduleHide();
            if (FloatWindow.this.closeLayout != null) {
                FloatWindow.this.closeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Peek step of the hide chain: if the icon is still visible and untouched, it slides the image
     * from its current position one full icon size past its edge, then calls the matching hideTo
     * method.
     */
    class EdgePeekRunnable implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            if (FloatWindow.this.isIconVisible() && !FloatWindow.this.touching && imageView != null) {
                switch (FloatWindow.this.edge) {
                    case 1:
                        FloatWindow.this.animateProperty(imageView, "x", imageView.getX(), -FloatWindow.this.iconWidth, 250L, new AccelerateInterpolator(), new AnimatorListenerAdapter() {
                            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                            public void onAnimationEnd(Animator animation) {
                                FloatWindow.this.hideToLeft();
                            }
                        });
                        return;
                    case 2:
                        FloatWindow.this.animateProperty(imageView, "y", imageView.getY(), -FloatWindow.this.iconHeight, 250L, new AccelerateDecelerateInterpolator(), new AnimatorListenerAdapter() {
                            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                            public void onAnimationEnd(Animator animation) {
                                FloatWindow.this.hideToTop();
                            }
                        });
                        return;
                    case 3:
                        FloatWindow.this.animateProperty(imageView, "x", imageView.getX(), FloatWindow.this.iconWidth, 250L, new AccelerateDecelerateInterpolator(), new AnimatorListenerAdapter() {
                            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                            public void onAnimationEnd(Animator animation) {
                                FloatWindow.this.hideToRight();
                            }
                        });
                        return;
                    case 4:
                        FloatWindow.this.animateProperty(imageView, "y", imageView.getY(), FloatWindow.this.iconHeight, 250L, new AccelerateDecelerateInterpolator(), new AnimatorListenerAdapter() {
                            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                            public void onAnimationEnd(Animator animation) {
                                FloatWindow.this.hideToBottom();
                            }
                        });
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Posted by scheduleHide and scheduleHideImmediately; its delay is used both for this post and
     * for the pause after the fade.
     */
    class ScheduleRunnable implements Runnable {
        private long delay;

        ScheduleRunnable(long v) {
            this.delay = v;
        }

        @Override // java.lang.Runnable
        public void run() {
            FloatWindow.this.fadeToHalf(this.delay);
        }
    }
}
