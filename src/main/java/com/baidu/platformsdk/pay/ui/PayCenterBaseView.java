/*
 * Base page of the pay center, hosted on a controller stack. createView inflates the main frame
 * and the title bar. onViewCreated binds the shared views and shows the loading bar, then either
 * calls the controller's onPayCancelled when the payment already finished or runs the onAfterShow
 * hook. The page's own content is built lazily on the first page event: the content area is
 * cleared, the subclass prepares, the normal or alternate layout is inflated, the subclass
 * initialises it, and the loading bar is hidden. An optional notice bar and a title that gets a
 * suffix in the debug domain sit around that content.
 */
package com.baidu.platformsdk.pay.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.model.DomainConfig;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.host.PageController;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.pay.notice.NoticeLoader;
import com.baidu.platformsdk.pay.notice.NoticeView;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.protocol.UrlConfig;
import com.baidu.platformsdk.utils.Logger;

public abstract class PayCenterBaseView extends PageController {

    /**
     * Main-thread handler for the delayed and reposted UI work of this page.
     */
    protected Handler mainHandler;

    private LinearLayout activityArea;
    private NoticeView activityView;

    protected View rootView;
    private FrameLayout titleFrame;

    private ScreenSizeObRelativeLayout mainFrame;

    /**
     * Guards initializeOnce so that page events after the first do not rebuild the content.
     */
    private boolean initialized = false;

    protected Activity activity;
    protected LayoutInflater inflater;

    private PayCenterController controller;

    protected View closeButton;
    protected View backButton;
    private TextView titleView;
    private LinearLayout contentLayout;

    protected PayCenterLoadingView loadingView;

    private String title;

    /**
     * Read only when the content is inflated, so it must be set before the first page event to
     * take effect.
     */
    private boolean useAlternateLayout;

    public PayCenterBaseView(ControllerStack stack, PayCenterController controller) {
        super(stack, controller);
        activity = stack.getActivity();
        this.mainHandler = new Handler(activity.getMainLooper());
        this.controller = controller;
    }

    public void setUseAlternateLayout(boolean useAlternate) {
        useAlternateLayout = useAlternate;
    }

    /**
     * Needs rootView, so it only works after createView has run.
     */
    private void addActivityArea(NoticeLoader loader) {
        activityArea = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_layout_content_activity_area"));
        // The new notice bar replaces the one an earlier call added.
        activityArea.removeAllViews();
        activityView = new NoticeView(activity, loader);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activityArea.addView(activityView, params);
    }

    abstract protected void prepareContent();

    abstract protected int getAlternateLayoutId();

    abstract protected int getLayoutId();

    abstract protected void onContentReady();

    abstract protected void initContentView(ViewGroup content);

    /**
     * Relies on contentLayout from bindViews; clearing first means a rebuild never stacks two
     * layouts in the content area.
     */
    private void buildContent() {
        this.clearContent();
        this.prepareContent();
        this.inflateContent();

        this.initContentView(contentLayout);
        this.onContentReady();
    }

    private void bindViews() {
        loadingView = (PayCenterLoadingView) rootView.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_loading_bar"));
        contentLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_layout_content"));
        titleView = (TextView) rootView.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_tv_title"));
        // A title set in a constructor arrives before titleView exists, so it is applied here once
        // the view is bound.
        updateTitle();
        backButton = rootView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_btn_back"));
        closeButton = rootView.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_iv_close"));
        // INVISIBLE rather than GONE hides the close button but keeps its space in the title bar.
        closeButton.setVisibility(View.INVISIBLE);
        ButtonClickListener listener = new ButtonClickListener();
        backButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
        // The loading bar stays up until initializeOnce hides it.
        loadingView.show();
    }

    private void updateTitle() {
        // Example: a null title in the debug domain yields just "(DEBUG)"; in any other domain it
        // yields an empty title.
        String extraTitle = TextUtils.isEmpty(title) ? "" : title;
        if (UrlConfig.domainType == DomainConfig.Domain.DOMAIN_DEBUG) {
            extraTitle += "(DEBUG)";
        }
        // titleView is null until bindViews runs, so a setTitle call before that only stores the
        // text.
        if (titleView != null) {
            titleView.setText(extraTitle);
        }
    }

    private void inflateContent() {
        ViewGroup subview = (ViewGroup) inflater.inflate(
                useAlternateLayout ? getAlternateLayoutId() : getLayoutId(), null);
        contentLayout.addView(subview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void clearContent() {
        contentLayout.removeAllViews();
    }

    @Override
    protected View createView(Activity activity) {
        inflater = LayoutInflater.from(this.activity);
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity,
                "bdp_paycenter_main_frame"), null);
        mainFrame = (ScreenSizeObRelativeLayout) rootView.findViewById(
                ResourceUtil.getViewId(this.activity, "bdp_paycenter_layout_main_frame"));
        titleFrame = (FrameLayout) rootView.findViewById(
                ResourceUtil.getViewId(this.activity, "bdp_paycenter_title_frame"));
        int titleLayoutId = ResourceUtil.getLayoutId(this.activity, "bdp_paycenter_title");
        View titleLayout = inflater.inflate(titleLayoutId, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleFrame.addView(titleLayout, params);
        return rootView;
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        bindViews();
        // When the controller has already recorded a finished payment, onPayCancelled is called
        // instead of the onAfterShow hook.
        if (controller.isSucceeded()) {
            controller.onPayCancelled();
        }
        else {
            onAfterShow();
        }
    }

    /**
     * The view stops taking clicks, and the main handler makes it clickable again 1000 ms later.
     */
    protected void disableClickBriefly(final View view) {
        view.setClickable(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 1000);
    }

    protected void showPayInfo(NoticeLoader loader) {
        addActivityArea(loader);
        // A non-empty notice list clears the title, so the title bar shows only the debug suffix,
        // if there is one.
        if (!loader.getNotices().isEmpty()) {
            title = "";
            updateTitle();
        }
    }

    protected void setInputModeListener(final ScreenSizeObRelativeLayout.InputModeListener listener) {
        // A null listener leaves any listener already set on the main frame in place.
        if (listener != null) {
            mainFrame.setOnInputSoftModeListener(new ScreenSizeObRelativeLayout.InputModeListener() {
                @Override
                public void onInputModeChanged(final boolean open) {
                    Logger.debug(this.getClass().getSimpleName(), "onInputModeOpen " + open);
                    // The callback is reposted so the caller's listener always runs on the main
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onInputModeChanged(open);
                            }
                        }
                    });
                }
            });
        }
    }

    protected void setScreenSizeListener(ScreenSizeObRelativeLayout.OnSizeChangedListener listener) {
        mainFrame.setOnSizeChangedListener(listener);
    }

    @Override
    protected <T> void onPageEvent(T event) {
        super.onPageEvent(event);
        // Every page event reaches here, but the content is built only on the first one.
        initializeOnce();
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The close button always asks for confirmation; the back button goes through
            // onBackClicked, which may go back directly.
            if (view == closeButton) {
                controller.showConfirmDialog();
            } else if (view == backButton) {
                onBackClicked();
            }
        }
    }

    protected void onAfterShow() {
    }

    /**
     * Synchronized together with the initialized flag so that two callers cannot both build the
     * content.
     */
    protected synchronized void initializeOnce() {
        if (!initialized) {
            this.buildContent();
            loadingView.hide();
            initialized = true;
        }
    }

    protected void setContentVisible(boolean visible) {
        // Does nothing until showPayInfo has created the notice view.
        if (activityView != null) {
            activityView.setVisibility(visible);
        }
    }

    public void onBackClicked() {
        // hideSoftInput runs before the decision, even when a confirm dialog is shown instead of
        // going back.
        getManager().hideSoftInput();
        if (needsExitConfirm()) {
            controller.showConfirmDialog();
        }
        else {
            getManager().onBackPressed();
        }
    }

    /**
     * The default is no confirmation, so back navigates at once; subclasses override this to force
     * the confirm dialog.
     */
    protected boolean needsExitConfirm() {
        return false;
    }

    protected boolean isUseAlternateLayout() {
        return useAlternateLayout;
    }

    protected void setTitle(String title) {
        this.title = title;
        updateTitle();
    }
}
