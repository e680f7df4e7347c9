/*
 * Runs the Weixin payment channel from choosing an amount through to the pay result. doPay checks
 * payConfig: a positive fixed price orders at once, otherwise an amount page is pushed and
 * ordering waits for a chosen amount. requestOrder sends the installed Weixin and plugin versions
 * to the server. The reply is kept in orderInfo, which later steps read. Depending on the reply,
 * the code starts an app payment, opens the H5 PayWebDialog, or offers a plugin download. Results
 * from the Weixin callbacks are passed on through toPayResult and startPayTask.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platformsdk.message.PerformanceTag;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.channel.paymode.AmountPayPage;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platform.resource.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.install.WxPayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付插件流程
 *
 */
public class WeixinWalletChannel extends NamedChannelFlow {
    /**
     * Created on each startPay, including fixed-price payments that never push it. It supplies the
     * context, activity and loading tips for every later step.
     */
    private AmountPayPage amountPage;
    /**
     * Holds the last server reply. performAppPay, performWebPay and downloadPlugin read it, and
     * each reports fail when it is null.
     */
    private WeixinOrderInfo orderInfo;

    public WeixinWalletChannel() {
        super("WeixinWallet");
    }

    @Override
    public void doPay() {
        startPay();
    }

    /**
     * 微信支付
     */
    private void startPay() {
        // 微信支付
        ActionReporter.getInstance(payHost.getActivity()).report(new ActionData().applyEvent(EventTypes.payWx));
        amountPage = new AmountPayPage(payHost);
        // A positive price means the amount is already known, so the amount selector is skipped.
        boolean isFixPay = payConfig.isPositivePrice();
        if (isFixPay) {
            Logger.debug(WeixinWalletChannel.class.getSimpleName(), "fix pay");
            startFixedPay();
        } else {
            Logger.debug(WeixinWalletChannel.class.getSimpleName(), "nofix pay");
            startLegacyPay();
        }
    }

    /**
     * 启动固定金额的支付
     */
    private void startFixedPay() {
        // 固定金额支付
        applyChannelPayCent();
        requestOrder();
    }

    /**
     * 启动非固定金额的支付
     */
    private void startLegacyPay() {
        // 显示支付面板
        showMoneySelector();
    }

    /**
     * 下订单
     */
    private void requestOrder() {
        Context context = amountPage.getAppContext();
        // A Weixin version of 0 stops here with a long toast, before any loading tip is shown or
        // any request is sent.
        if (WxPayUtils.buildPayInfo(context).getWeixinVersion() == 0) {
            String tip = context.getString(ResourceUtil.getStringId(context, "bdp_plugin_wx_not_support"));
            Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
            return;
        }
        amountPage.showLoadingTip();
        PayTips.logOrderRequest(
                getClass(),
                payConfig);
        // The versions are sent as decimal strings, so a plugin version of 0 is sent as "0".
        com.baidu.platformsdk.wxpay.PayInfo payInfo = WxPayUtils.buildPayInfo(amountPage.getAppContext());

        // 向服务器发送请求，获取订单号
        boolean success = PayRequests.startWeixinPluginPayment(
                amountPage.getAppContext(),
                payChannel,
                payParam, callback,
                paymentInfo,
                payConfig,
                payInfo.getPluginSdkVersion() + "",
                payInfo.getPluginVersion() + "",
                payInfo.getWeixinVersion() + "",
                new ICallback<WeixinOrderInfo>() {
                    @Override
                    public void onCallback(int resultCode, String desc,
                            WeixinOrderInfo payOrderInfo) {
                        onRequestResult(resultCode, desc, payOrderInfo);
                    }

                    public void onRequestResult(int resultCode, String desc,
                            WeixinOrderInfo payOrderInfo) {
                        Logger.debug(WeixinWalletChannel.class.getSimpleName(),
                                "requestOrder .. onCallback resultCode:"
                                        + resultCode);
                        // The amount page is refreshed for every reply, success or not, before
                        // orderInfo is replaced.
                        amountPage.refreshLater();
                        orderInfo = payOrderInfo;
                        if (resultCode == 0) {
                            // 支付
                            if (orderInfo.getH5()) {
                                // The isH5 flag from the server picks between the in-app WebView
                                // flow and the Weixin app flow.
                                performWebPay(amountPage.getActivity());
                            } else {
                                performAppPay();
                            }
                        } else {
                            if (resultCode == 386101) {
                                // 服务器要求更新微信插件
                                showUpdateDialog(payInfo);
                            } else if (resultCode == 386102) {
                                ToastUtils.showShort(amountPage.getAppContext(), desc);
                                // With a chosen amount (non-fixed price), the amount page is
                                // popped after the toast.
                                if (!payConfig.isPositivePrice()) {
                                    amountPage.pop(null);
                                }
                            } else if (StatusCodes.isValidCode(resultCode)) {
                                // 其它错误
                                startPayTask(PayResultType.fail, desc,
                                        orderInfo == null ? "" : orderInfo.getCashOrderSerial());
                                // This return skips the failure tag 214 report, because a fail
                                // result has already been sent.
                                return;
                            } else {
                                PayTips.showNetworkErrorTip(amountPage.getAppContext());
                            }
                            TagManager.reportNow(amountPage.getAppContext(), PerformanceTag
                                    .create(214)
                                    .withState(false));
                        }
                    }
                });

        // The return value only tells whether the request was started; the final outcome arrives
        // in the callback above.
        if (success) {
            TagManager.reportNow(amountPage.getAppContext(), PerformanceTag.create(
                    213).withState(true));
        } else {
            amountPage.refreshLater();
            PayTips.showRequestFailedTip(amountPage.getAppContext());
        }
    }

    /**
     * 显示更新提示
     *
     * @param payInfo 支付信息
     */
    private void showUpdateDialog(com.baidu.platformsdk.wxpay.PayInfo payInfo) {
        Context context = amountPage.getAppContext();
        String content;
        String button;
        // A plugin version above 0 is treated as installed but outdated, which selects the update
        // text. Otherwise the install text is used.
        if (payInfo.getPluginVersion() > 0) {
            content = ResourceUtil.getString(context,
                    "bdp_paycenter_weixin_app_need_update");
            button = ResourceUtil.getString(context,
                    "bdp_paycenter_weixin_app_update");
        } else {
            content = ResourceUtil.getString(context,
                    "bdp_paycenter_weixin_app_not_installed");
            button = ResourceUtil.getString(context,
                    "bdp_paycenter_weixin_app_install");
        }
        String pay_by_others = ResourceUtil.getString(context,
                "bdp_paycenter_weixin_pay_by_others");
        final ConfirmDialog dialog = new ConfirmDialog(amountPage.getActivity());
        dialog.setButtonA(pay_by_others,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Choosing another method closes the dialog. With a non-fixed price it
                        // also pops the amount page; with a fixed price nothing else happens.
                        if (!payConfig.isPositivePrice()) {
                            amountPage.pop(null);
                        }
                    }
                }, ConfirmDialog.ButtonType.notSuggestion);

        dialog.setButtonB(button,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 检查是否有应用安装权限
                        if (!PermissionUtils.checkApkInstallPermission(
                                payHost.getActivity())) {
                            // If either permission check fails, the dialog stays open so the user
                            // can tap again after granting it.
                            return;
                        }

                        // 检查是否有文件写的权限
                        if (!PermissionUtils.checkWritePermission(
                                payHost.getActivity())) {
                            return;
                        }
                        dialog.dismiss();
                        downloadPlugin();
                    }
                });
        dialog.setContent(content);
        dialog.show();
    }

    /**
     * 显示金额选择
     */
    private void showMoneySelector() {
        // 显示选择支付界面
        Logger.debug(WeixinWalletChannel.class.getSimpleName(), "showPayMoneySelectView .");
        amountPage.setAmountListener(new AmountListener() {
            @Override
            public void onAmountSelected(long amount) {
                // Both the total price and the channel price are set to the chosen amount before
                // ordering, so the request sees the new amount.
                TagManager.reportNow(amountPage.getAppContext(), Tag.obtain(56));
                // 填充金额
                payConfig.setTotalPriceCent(amount);
                payConfig.setChannelPayCent(amount);
                // 进行支付
                Logger.debug(WeixinWalletChannel.class.getSimpleName(), "onPayMoney ."
                        + amount);
                requestOrder();
            }
        });

        // 设置物品的列表
        amountPage.setAmounts(payChannel.getIds(), payChannel.getPrice(), payChannel
                .getMaxPrice());

        amountPage.setExchangeRate(payConfig);
        amountPage.setUnitName(channelList.getCode());

        // 把金额选择页面推入堆栈
        payHost.push(amountPage, null);
    }

    /**
     * 执行微信支付
     */
    protected void performAppPay() {
        Logger.debug(WeixinWalletChannel.class.getSimpleName(), "performPay .");
        // Without a pay parameter the Weixin SDK is not called, and fail is reported with the
        // order serial when one exists.
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getParameter())) {
            startPayTask(PayResultType.fail, null,
                    orderInfo == null ? "" : orderInfo.getCashOrderSerial());
            return;
        }
        WxPayUtils.startPay(
                amountPage.getActivity(),
                orderInfo.getParameter(),
                new com.baidu.platformsdk.wxpay.PayCallback() {

                    @Override
                    public void onResult(int code, String message) {
                        // The Weixin result code goes through toPayResult; orderInfo is read again
                        // here because the callback runs later.
                        startPayTask(toPayResult(code), message,
                                orderInfo == null ? "" : orderInfo.getCashOrderSerial());
                    }
                });
    }

    /**
     * h5支付
     *
     * @param ownerActivity 当前activity
     */
    protected void performWebPay(Activity ownerActivity) {
        Logger.debug(WeixinWalletChannel.class.getSimpleName(), "performPay .");
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getParameter())) {
            startPayTask(PayResultType.fail, null,
                    orderInfo == null ? "" : orderInfo.getCashOrderSerial());
            return;
        }
        // Here the parameter is JSON holding the page address under "url".
        String jsonParam = orderInfo.getParameter();
        try {
            JSONObject json = new JSONObject(jsonParam);
            PayWebDialog dialog = new PayWebDialog(ownerActivity, json.getString("url"), new com
                    .baidu.platformsdk.wxpay.PayCallback() {
                @Override
                public void onResult(int code, String message) {
                    startPayTask(toPayResult(code), message,
                            orderInfo == null ? "" : orderInfo.getCashOrderSerial());
                }
            });
            dialog.show();
        } catch (JSONException e) {
            // Malformed JSON or a missing "url" only prints the exception; no dialog opens and no
            // pay result is sent.
            e.printStackTrace();
        }
    }

    /**
     * 下载插件
     */
    private void downloadPlugin() {
        Logger.debug(WeixinWalletChannel.class.getSimpleName(), "downloadPlugin .");
        // Without an upgrade url, fail is reported instead of starting a download.
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getUpgradeUrl())) {
            startPayTask(PayResultType.fail, null,
                    orderInfo == null ? "" : orderInfo.getCashOrderSerial());
            return;
        }
        amountPage.showLoading(null);
        WxPayUtils.payOrInstall(
                amountPage.getAppContext(),
                orderInfo.getUpgradeVersion(),
                orderInfo.getUpgradeUrl(),
                new com.baidu.platformsdk.wxpay.PayCallback() {

                    @Override
                    public void onResult(int resultCode, String message) {
                        // The install callback only hides the loading tip; its result code does
                        // not end the payment.
                        amountPage.hideLoading();
                    }
                });
    }

    /**
     * 转化结果类型枚举
     *
     * @param resultCode 支付结果码
     * @return 支付结果
     */
    protected PayResultType toPayResult(int resultCode) {
        // Example: code 3 returns cancel and 2 returns fail; any code other than 0, 2 or 3 returns
        // submit.
        switch (resultCode) {
            case 0:
                return PayResultType.success;
            case 3:
                return PayResultType.cancel;
            case 2:
                return PayResultType.fail;
            default:
                return PayResultType.submit;
        }
    }
}
