/*
 * Cashier page of the pay center that swaps three panels in one container: the payment summary
 * (PayModeView), the voucher list and the channel list. onContentInflated builds all three, each
 * with its own SelectionListener. The summary's listener opens the voucher or channel selector,
 * and the selectors' listeners call showVoucherResult to return to the summary with the choice
 * applied. inSelectionMode records whether a selector is showing, so back goes to the summary
 * rather than the exit dialog. The container and panels are set only in onContentInflated, so
 * buildContent and showPayModeSelector depend on it having run.
 */
package com.baidu.platformsdk.pay.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.channellist.ChannelListView;
import com.baidu.platformsdk.pay.flow.balance.PayModeView;
import com.baidu.platformsdk.pay.flow.balance.VoucherBalance;
import com.baidu.platformsdk.pay.flow.balance.VoucherListView;
import com.baidu.platformsdk.pay.notice.NoticeLoader;
import com.baidu.platformsdk.pay.notice.NoticeView;
import com.baidu.platformsdk.pay.order.VoucherInfo;
import com.baidu.platformsdk.pay.ui.PayCenterContentPage;
import com.baidu.platform.resource.ResourceUtil;

public class CashierPage extends PayCenterContentPage {

    /**
     * The activity from the controller stack, used for every resource lookup on this page.
     */
    private Context context;

    // 选择支付 页面view
    private PayModeView channelPanel;

    // 代金卷
    private VoucherListView voucherPanel;
    private VoucherBalance voucherData;

    // 支付方式
    private ChannelListView groupPanel;

    private PayFlowCenter channelPage;
    /**
     * True while the voucher or channel selector fills the container. buildContent and
     * showPayModeSelector set it, and showVoucherResult clears it.
     */
    private boolean inSelectionMode;

    private ViewGroup container;
    private LinearLayout bottomBar;

    private int payMode = 2;

    public CashierPage(ControllerStack controllerStack,
                       PayFlowCenter presenter) {
        super(controllerStack, presenter);
        this.channelPage = presenter;
        this.context = controllerStack.getActivity();
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    @Override
    protected void onEnter(boolean slideLeft, Bundle arguments) {
        super.onEnter(slideLeft, arguments);
    }

    @Override
    public boolean onBackPressed() {
        if (inSelectionMode) {
            // Null voucher, false sourceChange and null group leave the current voucher and
            // channel untouched, so backing out of a selector throws away any pending choice.
            showVoucherResult(null, false, null);
            return true;
        }
        // needsExitConfirm always returns true here, so back from the main view always goes
        // through the confirm dialog and is always consumed.
        if (needsExitConfirm()) {
            channelPage.showConfirmDialog();
            return true;
        }
        return false;
    }

    public void buildContent() {
        // Puts the voucher list in place of the summary, hides the page content and changes the
        // title; refreshSelection runs after the view is attached.
        inSelectionMode = true;
        setTitle(ResourceUtil.getString(context, "bdp_paycenter_pay_voucher_select"));
        setContentVisible(false);
        container.removeAllViews();
        container.addView(voucherPanel.getRootView());
        voucherPanel.refreshSelection();
    }

    @Override
    protected void onPageDeselected(int position) {
        super.onPageDeselected(position);
        onPageSelected(position);
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    protected void bindContent(ViewGroup contentLayout) {
    }

    @Override
    protected void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void setContentVisible(boolean visible) {
        super.setContentVisible(visible);
    }

    @Override
    protected int getAlternateLayoutId() {
        // Both layout getters return the same layout.
        return ResourceUtil.getLayoutId(context, "bdp_paycenter_pay_body_home");
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(context, "bdp_paycenter_pay_body_home");
    }

    @Override
    protected void prepareContent() {

    }

    @Override
    protected void onContentReady() {
        // Runs in this order: bind, title, then inflateContent, which may hide the bottom bar.
        bindViews();
        updateTitle();
        inflateContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is static, so clearing it on destroy stops it from carrying over to a later
        // page.
        if (NoticeView.dataLoader != null) {
            NoticeView.dataLoader = null;
        }
    }

    @Override
    protected void onContentInflated(ViewGroup container) {
        this.container = container;

        // The summary panel's listener opens the voucher list or the channel selector and can also
        // apply a voucher and channel directly.
        channelPanel = new PayModeView(getActivity()
                .getBaseContext(),
                this, channelPage,
                new SelectionListener() {

                    @Override
                    public void onVoucherRequested() {
                        buildContent();
                    }

                    @Override
                    public void onVoucherChosen(VoucherInfo voucherInfo,
                                                ChannelInfo info) {
                        showVoucherResult(voucherInfo, false, info);
                    }

                    @Override
                    public void onGroupChosen(ChannelInfo channelInfo) {
                        showPayModeSelector(channelInfo);
                    }
                });

        // The same voucher state is shared with the voucher list panel built below.
        voucherData = channelPage.getVoucherHelper().getVoucherState();
        voucherPanel = new VoucherListView(this, voucherData,
                new SelectionListener() {
                    @Override
                    public void onVoucherRequested() {
                    }

                    @Override
                    public void onVoucherChosen(VoucherInfo voucherInfo,
                                                ChannelInfo balanceInfo) {
                        // sourceChange true makes showVoucherResult store this voucher on the
                        // summary panel.
                        showVoucherResult(voucherInfo, true, balanceInfo);
                    }

                    @Override
                    public void onGroupChosen(ChannelInfo channelInfo) {
                        // ignore
                    }
                });

        groupPanel = new ChannelListView(this, channelPage.getPresenter(), new SelectionListener() {

            @Override
            public void onVoucherRequested() {
            }

            @Override
            public void onVoucherChosen(VoucherInfo voucherInfo, ChannelInfo balanceInfo) {
                // sourceChange false means only the chosen channel is applied; the current voucher
                // stays as it is.
                showVoucherResult(voucherInfo, false, balanceInfo);
            }

            @Override
            public void onGroupChosen(ChannelInfo channelInfo) {
                // ignore
            }
        });

        // The title back button goes through onBackPressed, so it behaves the same as the hardware
        // back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The page opens on the summary with the voucher the list settles on already applied; the
        // null group leaves the channel as it is.
        VoucherInfo selectedVoucher = voucherPanel.ensureSelectedVoucher();

        showVoucherResult(selectedVoucher, true, null);
    }

    public void showPayModeSelector(ChannelInfo channelInfo) {
        inSelectionMode = true;
        String string = ResourceUtil.getString(context,
                "bdp_paycenter_pay_mode_select");
        setTitle(string);
        setContentVisible(false);

        // The channel currently in use is marked before the list is shown.
        groupPanel.setSelected(channelInfo);

        View groupView = groupPanel.getView();

        container.removeAllViews();
        container.addView(groupView);
    }

    private void showVoucherResult(VoucherInfo voucher, boolean sourceChange,
                                    ChannelInfo group) {

        // Only the voucher list passes true. The summary panel and the channel list pass false, so
        // a voucher they send is not stored.
        if (sourceChange) {
            channelPanel.setmCurrentVoucher(voucher);
        }
        // A non-null group replaces the current channel and recalculates the amount shown.
        if (group != null) {
            channelPanel.setmCurrentGroup(group);
            channelPanel.refreshAmount();
        }
        inSelectionMode = false;
        setTitle(ResourceUtil.getString(context, "bdp_paycenter_title"));
        // Pay info is shown and the content made visible only when a tracker exists; otherwise the
        // content keeps whatever visibility it had.
        if (channelPage.getTracker() != null) {
            showPayInfo(channelPage.getTracker());
            setContentVisible(true);
        }
        container.removeAllViews();
        container.addView(channelPanel.getView());

    }

    @Override
    protected void showPayInfo(NoticeLoader loader) {
        super.showPayInfo(loader);
    }

    @Override
    protected boolean needsExitConfirm() {
        return true;
    }

    private void bindViews() {
    }

    private void updateTitle() {
    }

    private void inflateContent() {
        // The bottom bar is hidden when there is neither a voucher nor a balance; the null check
        // skips this when the bar was never set.
        if (!channelPage.getVoucherHelper().hasVoucherOrBalance()) {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callbacks the three panels use to report back to this page. Each panel's instance implements
     * only the calls that apply to it and leaves the others empty.
     */
    public interface SelectionListener {
        void onVoucherRequested();

        void onVoucherChosen(VoucherInfo voucherInfo, ChannelInfo groupInfo);

        void onGroupChosen(ChannelInfo groupInfo);
    }

}
