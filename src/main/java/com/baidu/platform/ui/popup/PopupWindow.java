/*
 * Shows a content view as its own window, added directly through the WindowManager. showAtLocation
 * builds LayoutParams from the stored size, animation and flag options, wraps the content in a
 * PopupFrameLayout when a background is set, and adds the view. The showing flag becomes true only
 * when that add succeeds. update compares new values with the live LayoutParams and pushes them
 * only on a change, while dismiss removes the window, unwraps the content and notifies the
 * listener. The scroll listener recomputes an anchored position and sends it through update.
 */
package com.baidu.platform.ui.popup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.platform.resource.ActivityUtils;
import com.baidu.platformsdk.utils.Logger;

import java.lang.ref.WeakReference;

public class PopupWindow extends PopupBase {

    /**
     * Extra drawable state merged in by PopupFrameLayout while the popup sits above its anchor, so
     * a state-list background can draw a different variant.
     */
    private static final int[] ABOVE_ANCHOR_STATE = new int[]{android.R.attr.state_above_anchor};
    private int[] anchorLocation = new int[2];
    private boolean aboveAnchor;
    private Drawable aboveAnchorDrawable;
    private int animationStyle = -1;
    private View.OnTouchListener touchListener;
    private Drawable backgroundDrawable;
    private Drawable belowAnchorDrawable;
    /**
     * Held weakly so the popup does not keep the anchor alive. Once the anchor has been collected,
     * the scroll listener does nothing.
     */
    private WeakReference<View> anchorRef;
    private PopupDismissListener dismissListener;
    private boolean dismissed;
    /**
     * Copied from the LayoutParams in prepareView. computePosition uses them to test whether the
     * popup fits below the anchor.
     */
    private int popupHeight;
    private int popupWidth;
    private int defaultHeight;
    private int defaultWidth;
    private int height;
    /**
     * When negative, update uses this value instead of width for the window width. heightPref
     * works the same way for height.
     */
    private int heightPref;
    private boolean inLayoutMode = false;
    private boolean layoutNoLimits = false;
    private int offsetX;
    private int offsetY;
    private int[] screenLocation = new int[2];
    private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    private boolean touchModal = true;
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        public void onScrollChanged() {
            // Precondition: anchorRef is set while this listener can fire. A collected anchor, or
            // a popup whose view is not yet prepared, makes it a no-op.
            View anchor = (View) anchorRef.get();
            if ((anchor == null) || (popupView == null)) {
                return;
            }
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) popupView
                    .getLayoutParams();
            setAboveAnchor(computePosition(anchor, p, offsetX, offsetY));
            // Passing -1 for both sizes leaves width and height untouched, and force makes update
            // call updateViewLayout even when the position did not change.
            update(p.x, p.y, -1, -1, true);
        }
    };
    private View contentView;
    private Context context;
    private boolean focusable;
    private boolean limitToScreen = true;
    private View popupView;
    private boolean showing;

    private WindowManager windowManager;
    private Rect visibleRect = new Rect();
    private int width;
    private int widthPref;

    public PopupWindow(Context context, View contentView) {
        super(context);
        // With a null content view context stays null and setContentView then throws on
        // contentView.getContext().
        if (null != contentView) {
            this.context = contentView.getContext();
            this.windowManager = ((WindowManager) this.context.getSystemService("window"));
        }
        setContentView(contentView);
    }

    /**
     * Sets popupView to the view that is actually added to the window. With a background, the
     * content goes inside a PopupFrameLayout, which supplies back-key and outside-touch dismissal.
     * Without one, the bare content view is used and none of that frame handling applies. On an
     * early return, popupView keeps its previous value.
     */
    private void prepareView(WindowManager.LayoutParams p) {
        if ((this.contentView == null) || (this.context == null)
                || (this.windowManager == null)) {
            Logger.warn("BDPopupWindowExtend", "You must specify a valid content view by calling setContentView() before attempting to show the popup.");
            return;
        }
        if (ActivityUtils.isActivityFinished(this.context)) {
            Logger.warn("BDPopupWindowExtend", "Activity is finished!");
            return;
        }
        View root = this.contentView;
        if (this.backgroundDrawable != null) {
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            ViewGroup.LayoutParams lp = this.contentView.getLayoutParams();
            // The frame child keeps wrap-content height only when the content asked for it.
            // Otherwise, including when the content has no LayoutParams, it fills the frame.
            if ((lp != null)
                    && (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            PopupFrameLayout popupFrameLayout = new PopupFrameLayout(this.context);
            popupFrameLayout.setBackgroundDrawable(this.backgroundDrawable);
            FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            popupFrameLayout.addView(this.contentView, listParams);
            root = popupFrameLayout;
        }
        this.popupView = root;
        this.popupWidth = p.width;
        this.popupHeight = p.height;
    }

    /**
     * Places p just below the anchor, shifted by xOff and yOff. Returns true when it chose to put
     * the popup above the anchor instead.
     */
    private boolean computePosition(View anchor, WindowManager.LayoutParams p, int xOff, int yOff) {
        anchor.getLocationInWindow(this.anchorLocation);
        p.x = (this.anchorLocation[0] + xOff);
        p.y = (this.anchorLocation[1] + anchor.getHeight() + yOff);
        p.gravity = 51;
        anchor.getLocationOnScreen(this.screenLocation);
        boolean onTop = false;
        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        View root = anchor.getRootView();

        // the popup does not fit below the anchor: scroll the anchor into view and pick the roomier side
        if ((p.y + this.popupHeight > displayFrame.bottom) || (p.x + this.popupWidth - root.getWidth() > 0)) {
            int scrollx = anchor.getScrollX();
            int scrolly = anchor.getScrollY();
            Rect rect = new Rect(scrollx, scrolly,
                    scrollx + this.popupWidth + xOff, scrolly + this.popupHeight
                    + anchor.getHeight() + yOff);
            anchor.requestRectangleOnScreen(rect, true);

            // Positions are read again because requestRectangleOnScreen may have scrolled the
            // anchor.
            anchor.getLocationInWindow(this.anchorLocation);
            p.x = (this.anchorLocation[0] + xOff);
            p.y = (this.anchorLocation[1] + anchor.getHeight() + yOff);
            anchor.getLocationOnScreen(screenLocation);
            int offsetBottom = displayFrame.bottom - screenLocation[1] - anchor.getHeight() - yOff;
            int offsetTop = screenLocation[1] - yOff - displayFrame.top;
            // Example: a display frame from 0 to 1000, and an anchor on screen at y 700 with
            // height 100 and yOff 0. offsetBottom is 200 and offsetTop is 700, so the popup goes
            // above, with p.y measured up from the root view's bottom as root height minus the
            // anchor's window y.
            onTop = offsetBottom < offsetTop;
            if (onTop) {
                p.gravity = 83;
                p.y = (root.getHeight() - this.anchorLocation[1] + yOff);
            } else {
                p.y = (this.anchorLocation[1] + anchor.getHeight() + yOff);
            }
        }
        p.gravity |= 0x10000000;
        return onTop;
    }

    /**
     * Exceptions from addView are printed and swallowed, leaving showing false. Callers check
     * showing to learn whether the add worked.
     */
    private void addToWindow(WindowManager.LayoutParams p) {
        if (ActivityUtils.isActivityFinished(this.context)) {
            return;
        }
        try {
            p.packageName = this.context.getPackageName();
            this.windowManager.addView(this.popupView, p);
            this.showing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the side changes. Without a background there is no frame to restyle. With an
     * above-anchor drawable the background is swapped directly; otherwise refreshDrawableState
     * lets PopupFrameLayout add ABOVE_ANCHOR_STATE.
     */
    private void setAboveAnchor(boolean aboveAnchor) {
        if (aboveAnchor != this.aboveAnchor) {
            this.aboveAnchor = aboveAnchor;
            if (this.backgroundDrawable == null) {
                return;
            }
            if (this.aboveAnchorDrawable != null) {
                View popup = this.popupView;
                Drawable drawable;
                if (this.aboveAnchor) {
                    drawable = this.aboveAnchorDrawable;
                } else {
                    drawable = this.belowAnchorDrawable;
                }
                popup.setBackgroundDrawable(drawable);
            } else {
                this.popupView.refreshDrawableState();
            }
        }
    }

    private int getAnimationStyleValue() {
        // -1 means no animation style was set
        if (this.animationStyle == -1) {
            return 0;
        }
        return this.animationStyle;
    }

    /**
     * Rebuilds the option bits from the current fields. The mask clears exactly the six bits this
     * method may set below, so an option switched off since the last call loses its bit instead of
     * staying set. All other incoming bits pass through unchanged.
     */
    private int buildFlags(int flags) {
        int flag = flags & 0xFFF97DE7;
        if (this.inLayoutMode) {
            flag |= 0x8000;
        }
        if (!this.focusable) {
            flag |= 8;
            // With the default unspecified softInputMode, neither softInputMode branch adds its
            // bit.
            if (this.softInputMode == 1) {
                flag |= 131072;
            }
        } else if (this.softInputMode == 2) {
            flag |= 131072;
        }
        if (!this.touchModal) {
            flag |= 16;
        }
        if (this.layoutNoLimits) {
            flag |= 262144;
        }
        if (!this.limitToScreen) {
            flag |= 512;
        }

        return flag;
    }

    /**
     * anchorRef is cleared even when the anchor was already collected, so the scroll listener
     * cannot reach an old anchor afterwards.
     */
    private void unregisterScrollListener() {
        View anchor = this.anchorRef != null ? (View) this.anchorRef.get() : null;
        if (anchor != null) {
            ViewTreeObserver observer = anchor.getViewTreeObserver();
            observer.removeOnScrollChangedListener(this.scrollListener);
        }
        this.anchorRef = null;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    /**
     * A width or height of -1 leaves that size alone. Sizes given while hidden are only stored as
     * defaults, which showAtLocation applies next time. While showing, size, position, animation
     * and flags are each compared with the live LayoutParams, and updateViewLayout runs only when
     * one differs or force is true.
     */
    public void update(int x, int y, int width, int height, boolean force) {

        if (width != -1) {
            this.width = width;
            setDefaultWidth(width);
        }

        if (height != -1) {
            this.height = height;
            setDefaultHeight(height);
        }

        if ((!isShowing()) || (this.contentView == null)) {
            return;
        }

        WindowManager.LayoutParams p = (WindowManager.LayoutParams) this.popupView
                .getLayoutParams();
        boolean update = force;

        // With widthPref at 0 or more, the requested width is used. For example, update(0, 0, 300,
        // -1, false) on a window 200 wide sets p.width to 300 and triggers a layout update.
        int finalWidth = this.widthPref >= 0 ? this.width : this.widthPref;
        if ((width != -1) && (p.width != finalWidth)) {
            this.width = finalWidth;
            p.width = finalWidth;
            update = true;
        }

        int finalHeight = this.heightPref >= 0 ? this.height : this.heightPref;
        if ((height != -1) && (p.height != finalHeight)) {
            this.height = finalHeight;
            p.height = finalHeight;
            update = true;
        }

        if (p.x != x) {
            p.x = x;
            update = true;
        }

        if (p.y != y) {
            p.y = y;
            update = true;
        }

        int newAnim = getAnimationStyleValue();
        if (newAnim != p.windowAnimations) {
            p.windowAnimations = newAnim;
            update = true;
        }

        int newFlags = buildFlags(p.flags);
        if (newFlags != p.flags) {
            p.flags = newFlags;
            update = true;
        }
        if (update) {
            this.windowManager.updateViewLayout(this.popupView, p);
        }
    }

    /**
     * Ignored while showing, because the live window still holds the old view. context and
     * windowManager come from the first content view and are not replaced later.
     */
    public void setContentView(View contentView) {
        if (isShowing()) {
            return;
        }
        this.contentView = contentView;
        if (this.context == null) {
            this.context = contentView.getContext();
        }
        if (this.windowManager == null) {
            this.windowManager = ((WindowManager) this.context
                    .getSystemService(Context.WINDOW_SERVICE));
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if ((isShowing()) || (this.contentView == null)) {
            return;
        }

        unregisterScrollListener();

        // showing is set only once the window add succeeds.
        this.dismissed = false;

        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.windowAnimations = getAnimationStyleValue();
        // prepareView has to run before addToWindow because it sets popupView. It records p.width
        // and p.height before the defaults are assigned below, so popupWidth and popupHeight hold
        // the values p had at this point.
        prepareView(p);
        p.x = x;
        p.y = y;
        p.format = PixelFormat.RGBA_8888;
        p.gravity = gravity;
        p.flags = buildFlags(p.flags);
        p.width = this.defaultWidth;
        p.height = this.defaultHeight;
        addToWindow(p);
        // After a failed add, the content is taken back out of the wrapping frame. A View can have
        // only one parent, and the next prepareView adds it to a new frame.
        if (!this.showing) {
            if ((this.popupView != this.contentView) && ((this.popupView instanceof ViewGroup))) {
                ((ViewGroup) this.popupView).removeView(this.contentView);
            }
            this.popupView = null;
        }
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isShowing() {
        return this.showing;
    }

    /**
     * The finally block runs even when removeView throws. So the content is still unwrapped,
     * showing is cleared, the shared imageHidden flag is reset and the dismiss listener is called.
     */
    public void dismiss() {
        if ((!isShowing()) || (this.popupView == null)) {
            return;
        }
        unregisterScrollListener();

        try {
            this.windowManager.removeView(this.popupView);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ((this.popupView != this.contentView) && ((this.popupView instanceof ViewGroup))) {
                ((ViewGroup) this.popupView).removeView(this.contentView);
            }
            this.popupView = null;

            this.showing = false;
            imageHidden = false;
            if (this.dismissListener != null) {
                this.dismissListener.onDismiss();
            }
        }
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public interface PopupDismissListener {
        void onDismiss();
    }

    /**
     * Wrapper used only when a background is set. It dismisses on key code 4 and on touches
     * outside its bounds, gives touchListener the first look at touches, and reports the
     * above-anchor drawable state.
     */
    private class PopupFrameLayout extends FrameLayout {

        public PopupFrameLayout(Context context) {
            super(context);
        }

        public boolean dispatchKeyEvent(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() != 4) {
                return super.dispatchKeyEvent(keyEvent);
            }

            // The first press without repeats starts tracking and is consumed. The matching
            // release dismisses the popup only if it is still tracked and not cancelled, so a held
            // or cancelled key does not dismiss.
            if ((keyEvent.getAction() == 0)
                    && (keyEvent.getRepeatCount() == 0)) {
                getKeyDispatcherState().startTracking(keyEvent, this);
                return true;
            }
            if ((keyEvent.getAction() == 1)
                    && (getKeyDispatcherState().isTracking(keyEvent))
                    && (!keyEvent.isCanceled())) {
                PopupWindow.this.dismiss();
                return true;
            }
            return super.dispatchKeyEvent(keyEvent);
        }

        public boolean dispatchTouchEvent(MotionEvent event) {
            // When touchListener returns true, the event is consumed before any child sees it.
            if ((PopupWindow.this.touchListener != null)
                    && (PopupWindow.this.touchListener.onTouch(this,
                    event))) {
                return true;
            }
            return super.dispatchTouchEvent(event);
        }

        protected int[] onCreateDrawableState(int extraSpace) {
            if (PopupWindow.this.aboveAnchor) {
                int[] drawableState = super.onCreateDrawableState(1 + extraSpace);
                View.mergeDrawableStates(drawableState,
                        PopupWindow.ABOVE_ANCHOR_STATE);
                return drawableState;
            }
            return super.onCreateDrawableState(extraSpace);
        }

        public boolean onTouchEvent(MotionEvent motionEvent) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // A down event outside the frame dismisses the popup. Negative coordinates count as
            // outside, and so do coordinates equal to or past the width or height, so x equal to
            // getWidth() is already outside.
            if ((motionEvent.getAction() == 0)
                    && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                PopupWindow.this.dismiss();
                return true;
            }
            if (motionEvent.getAction() == 4) {
                PopupWindow.this.dismiss();
                return true;
            }
            return super.onTouchEvent(motionEvent);
        }

        public void sendAccessibilityEvent(int eventType) {
            if (PopupWindow.this.contentView != null) {
                PopupWindow.this.contentView.sendAccessibilityEvent(eventType);
            } else
                super.sendAccessibilityEvent(eventType);
        }
    }
}
