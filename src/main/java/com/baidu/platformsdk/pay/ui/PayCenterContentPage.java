/*
 * Pay-center page with a swappable body layout and with success and fail states driven by the
 * controller's page selection. Selecting page 0 puts the loading bar into its error state with the
 * controller's action URL and a retry that calls controller.onRetry. Page 1 shows the same state
 * with a back label, and its button finishes the controller. When the content is built, the body
 * layout set through setContentLayout is inflated into the pay-content area before bindContent
 * runs.
 */
package com.baidu.platformsdk.pay.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.notice.NoticeLoader;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platform.resource.ResourceUtil;

public abstract class PayCenterContentPage extends PayCenterBaseView {

    private int contentLayoutId;
    private int footerLayoutId;
    private PayCenterController controller;

    public PayCenterContentPage(ControllerStack stack, PayCenterController controller) {
        super(stack, controller);
        this.controller = controller;
        setTitle(ResourceUtil.getString(activity, "bdp_paycenter_title"));
    }

    /**
     * Inflated without a parent; the subclass gets the body before it is attached.
     */
    private void inflateContent(LinearLayout contentLayout, ViewGroup parent) {
        ViewGroup bodyLayout = (ViewGroup)inflater.inflate(contentLayoutId, null);
        if (bodyLayout != null) {
            onContentInflated(bodyLayout);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.addView(bodyLayout, params);
        }
    }

    /**
     * Private, so it is separate from the superclass's buildContent, and initializeOnce never
     * calls it.
     */
    private void buildContent() {
        loadingView.showError(controller.getActionUrl());
        loadingView.setOnRetryListener(new PayCenterLoadingView.RetryListener() {
            @Override
            public void onRetry() {
                controller.onRetry();
            }
        });
    }

    private void bindViews() {
        loadingView.showError(controller.getActionUrl());
        loadingView.setBtnText(ResourceUtil.getString(activity, "bdp_paycenter_tips_back"));
        loadingView.setOnRetryListener(new PayCenterLoadingView.RetryListener() {
            @Override
            public void onRetry() {
                controller.finish();
            }
        });
    }

    @Override
    protected void onPageSelected(int pageIdx) {
        super.onPageSelected(pageIdx);
        // Other page indexes leave the loading bar as it is.
        if(pageIdx == 0) {
            buildContent();
        }
        else if( pageIdx == 1) {
            bindViews();
        }
    }

    protected abstract void onContentInflated(ViewGroup contentLayout);

    @Override
    protected void showPayInfo(NoticeLoader loader) {
        super.showPayInfo(loader);
    }

    @Override
    protected void onPageDeselected(int pageIdx) {
        super.onPageDeselected(pageIdx);
        // Deselecting a page re-runs the selection handling for the same index.
        onPageSelected(pageIdx);
    }

    protected abstract void bindContent(ViewGroup content);

    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void setContentVisible(boolean visible) {
        super.setContentVisible(visible);
    }

    @Override
    protected void initContentView(ViewGroup content) {
        LinearLayout contentLayout = (LinearLayout)content.findViewById(ResourceUtil.getViewId(
                activity, "bdp_paycenter_layout_paycontent"));
        // contentLayoutId must already be set through setContentLayout.
        inflateContent(contentLayout, content);
        bindContent(content);
    }

    public void setContentLayout(int layoutId) {
        this.contentLayoutId = layoutId;
    }
    public void setFooterLayout(int layoutId) {
        this.footerLayoutId = layoutId;
    }

    @Override
    protected void onAfterShow() {
        super.onAfterShow();
        // Consuming clears the flag, so a later show does not rebuild the state unless
        // openSuccessPage or openFailPage has run since.
        if (controller.consumeRetryPending()) {
            buildContent();
        }
    }

}
