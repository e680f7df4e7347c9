/*
 * Runs the start of a payment: it checks the order and login, opens the password dialog, submits
 * the order and then moves to the channel page in a mode chosen from the reply. start calls
 * showPayDialog and then loadBalance. loadBalance's reply goes to dispatchPayMode, which either
 * fills the dialog (index 1) or opens PayFlowCenter. The dialog's own callbacks can also reach the
 * channel page, either directly or through prepareOrder. setPayOrder, setPayInfo and setPayConfig
 * must be called before start, because initChannelPage copies them only once.
 */
package com.baidu.platformsdk.pay.cashier;

import android.app.Activity;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.listener.SimpleCallback;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayActionList;
import com.baidu.platformsdk.pay.model.PayChannelInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.KeyValuePair;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.order.ChannelSelection;
import com.baidu.platformsdk.pay.setpwd.PayDialogCallback;
import com.baidu.platformsdk.pay.setpwd.SetPasswordController;
import com.baidu.platform.resource.ResourceUtil;

/*
* 收银台部分控制 显示方式 以及数据的处理
 */
public class PayFlowController {
    private Activity activity;
    private ChannelSelection balanceInfo;
    private PayChannelInfo loginInfo;
    private PayOrder payOrder;
    private PayActionList payInfo;
    private KeyValuePair payConfig;

    /**
     * Passed to PayFlowCenter.setState. Each path sets it to 1, 2, 3 or 4 before showing the
     * channel page, but it is read only when that page is first created.
     */
    private int payMode = 0;
    private PayFlowCenter channelPage;

    // 获取支付密码的dialog
    private SetPasswordController payDialog;

    private ControllerStack host;

    public PayFlowController(ControllerStack controllerStack) {
        this.host = controllerStack;
        this.activity = controllerStack.getActivity();
    }

    private void startPayment(String prepayId) {
        // The loading tip stays on until a reply arrives or the request fails to send; both paths
        // call refreshLater.
        payDialog.showLoadingTip();
        boolean prepared = PayRequests.prepareOrder(activity, prepayId,
                new ICallback<Void>() {
                    @Override
                    public void onCallback(int code, String msg, Void model) {
                        handleResult(code, msg, model);
                    }

                    public void handleResult(int code, String msg, Void model) {
                        // Called on every reply, success or not, before the result is handled.
                        payDialog.refreshLater();
                        if (code == 0) {
                            showChannelPage();
                        } else if (StatusCodes.isCancelCode(code)) {
                            PayTips.showNetworkErrorTip(activity);
                        } else {
                            PayTips.showToast(activity, msg);
                        }
                    }

                });
        // prepareOrder returns false when no request was sent, so no callback will come; the
        // dialog is refreshed and a request-failed tip is shown here instead.
        if (!prepared) {
            payDialog.refreshLater();
            PayTips.showRequestFailedTip(activity);
        }
    }

    private void showPayDialog() {
        // Each call builds a new dialog and puts it in place of the current controller on the
        // stack.
        payDialog = new SetPasswordController(host);
        payDialog.setListener(new SimpleCallback() {
            @Override
            public void onEvent() {
                // When the dialog fires this event, the order is submitted again through
                // loadBalance.
                loadBalance();
            }
        });
        payDialog.setCallback(new PayDialogCallback() {
            @Override
            public void onChannelPay() {
                payMode = 2;
                showChannelPage();
            }

            @Override
            public void onPrepay(String prepayId) {
                payMode = 3;
                startPayment(prepayId);
            }
        });
        host.replace(payDialog, null);
    }

    private void loadBalance() {
        boolean loaded = PayRequests.submitOrder(activity, payOrder, new ICallback<ChannelSelection>() {
            @Override
            public void onCallback(int code, String msg, ChannelSelection channelSelection) {
                handleResult(code, msg, channelSelection);
            }

            private void handleResult(int code, String msg, ChannelSelection channelSelection) {

                // On success the reply is kept for initChannelPage, and dispatchPayMode chooses
                // the next step.
                if (code == 0) {
                    balanceInfo = channelSelection;
                    dispatchPayMode();
                } else {
                    // Cancel codes open the dialog's success page with an empty message; other
                    // errors pass the balance-fetch-failed text.
                    if (StatusCodes.isCancelCode(code)) {
                        payDialog.openSuccessPage("");
                    } else {
                        payDialog.openSuccessPage(ResourceUtil
                                .getString(activity,
                                        "bdp_paycenter_tips_balance_get_fail"));
                    }
                }
            }

        });

        // A request that was never sent opens the fail page with the invalid-passport text.
        if (!loaded) {
            payDialog.openFailPage(ResourceUtil
                    .getString(activity,
                            "bdp_paycenter_tips_passport_invalid_passport"));
        }

    }

    private void dispatchPayMode() {
        // The index in the reply picks the path: 1 stays in the password dialog, 2 opens the
        // channel page with mode 4, and any other value opens it with mode 1.
        int balanceId = balanceInfo.getIndex();

        switch (balanceId) {
            case 1:
                // Index 1 keeps the user in the dialog: it is given the login display name and the
                // channel amount formatted by MoneyUtils, and then reloaded.
                payDialog.setPayPassword(loginInfo.getDisplayName());

                String balance = MoneyUtils.formatPriceCents(balanceInfo
                        .getChannel());
                payDialog.setAccessToken(balance);
                payDialog.reload();
                break;
            case 2:
                payMode = 4;
                showChannelPage();
                break;
            default:
                payMode = 1;
                showChannelPage();
                break;
        }
    }

    private void showChannelPage() {
        initChannelPage();
        host.replace(channelPage, null);
    }

    private void initChannelPage() {
        // The page is built only once. Later calls reuse it, so a payMode or balance set after
        // that first call never reaches it.
        if (channelPage == null) {
            channelPage = new PayFlowCenter(host);
            channelPage.setPayInfo(payInfo);
            channelPage.setOrderInfo(payConfig);
            channelPage.setGuard(payOrder);
            channelPage.setProductInfo(loginInfo);
            channelPage.setBalanceInfo(balanceInfo.getChannel());
            channelPage.setState(payMode);
        }
    }

    private boolean checkLogin() {
        loadLoginInfo();
        if (loginInfo != null) {
            return true;
        }
        // Without login info the activity is finished, and the not-logged-in tip is shown after
        // that.
        activity.finish();
        PayTips.showTip(activity, "bdp_paycenter_tips_unlogin");
        return false;
    }

    private void loadLoginInfo() {
        loginInfo = PayRequests.getPayInfo(activity);
    }

    private boolean checkOrder() {
        if (payOrder != null) {
            return true;
        }
        PayTips.showTip(activity, "bdp_paycenter_tips_un_order");
        return false;
    }

    public void start() {
        // The order is checked before login, so a missing order shows its tip and never finishes
        // the activity.
        if (checkOrder()) {
            if (checkLogin()) {
                // 显示输入支付密码dialog
                showPayDialog();
                // 网络请求
                loadBalance();
            }
        }
    }

    public void setPayInfo(PayActionList payInfo) {
        this.payInfo = payInfo;
    }

    public void setPayOrder(PayOrder order) {
        payOrder = order;
    }

    public void setPayConfig(KeyValuePair data) {
        payConfig = data;
    }

}
