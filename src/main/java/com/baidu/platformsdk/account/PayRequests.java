/*
 * Static entry points that gate payment and account-query requests on the current login user and
 * then send them asynchronously. Most methods follow one path: read the user from LoginManager,
 * return false without sending or calling back when there is none (and, in many, when the user is
 * a guest), build a request from a factory on the matching request class, attach action info,
 * callback key-value info and sometimes an ApiVersion, and hand it to a new RequestExecutor. A
 * true result means only that the request was passed to sendAsync; the outcome arrives later
 * through the callback. The state touched directly is the LoginManager singleton and the PayOrder
 * argument, which three methods modify.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.AccountConfigFetcher;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardChannelInfo;
import com.baidu.platformsdk.pay.channel.card.CardPayParams;
import com.baidu.platformsdk.pay.channel.weixin.WeixinOrderInfo;
import com.baidu.platformsdk.pay.channel.weixin.WeixinPluginRequest;
import com.baidu.platformsdk.pay.model.ApiVersion;
import com.baidu.platformsdk.pay.model.KeyValuePair;
import com.baidu.platformsdk.pay.model.PayActionList;
import com.baidu.platformsdk.pay.model.PayChannelInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PriceDetail;
import com.baidu.platformsdk.pay.order.AccountBalanceRequest;
import com.baidu.platformsdk.pay.order.ActivityListRequest;
import com.baidu.platformsdk.pay.order.ActivityListResult;
import com.baidu.platformsdk.pay.order.CashJumpResult;
import com.baidu.platformsdk.pay.order.CashJumpUrlRequest;
import com.baidu.platformsdk.pay.order.CashOrderSerialRequest;
import com.baidu.platformsdk.pay.order.CashOrderSerialResult;
import com.baidu.platformsdk.pay.order.CashOrderUrlRequest;
import com.baidu.platformsdk.pay.order.CashOrderUrlResult;
import com.baidu.platformsdk.pay.order.ChannelSelection;
import com.baidu.platformsdk.pay.order.ConsumeOrderPage;
import com.baidu.platformsdk.pay.order.ConsumeOrderPageRequest;
import com.baidu.platformsdk.pay.order.CreditCardPayRequest;
import com.baidu.platformsdk.pay.order.BankCardResult;
import com.baidu.platformsdk.pay.order.DebitCardPayRequest;
import com.baidu.platformsdk.pay.order.OrderPage;
import com.baidu.platformsdk.pay.order.OrderQueryRequest;
import com.baidu.platformsdk.pay.order.OrderSerialPair;
import com.baidu.platformsdk.pay.order.OrderStatusRequest;
import com.baidu.platformsdk.pay.order.OrderStatusPayRequest;
import com.baidu.platformsdk.pay.order.OrderStatusResult;
import com.baidu.platformsdk.pay.order.ParameterRequest;
import com.baidu.platformsdk.pay.order.ParameterResult;
import com.baidu.platformsdk.pay.order.PasswordPayRequest;
import com.baidu.platformsdk.pay.order.PayInfoHolder;
import com.baidu.platformsdk.pay.order.PayItem;
import com.baidu.platformsdk.pay.order.PayOrderRequest;
import com.baidu.platformsdk.pay.order.PayOrderResult;
import com.baidu.platformsdk.pay.order.VerifyPayPasswordRequest;
import com.baidu.platformsdk.pay.channel.qqwallet.QqWalletPayRequest;
import com.baidu.platformsdk.protocol.RequestExecutor;

import java.util.List;

public class PayRequests {

    /**
     * Answers directly instead of through a callback: null when no user is logged in, otherwise
     * whatever PayChannelInfo.fromChannel builds from that user; guests are not filtered out.
     */
    public static PayChannelInfo getPayInfo(Context context) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return null;
        }
        return PayChannelInfo.fromChannel(user);
    }

    /**
     * Has no login check and no return value, so the call is always handed to a new
     * AccountConfigFetcher, with accountType forwarded unchanged, the application context instead
     * of the caller's, and the callback wrapped by CallbackAdapter.
     */
    public static void queryFindPwdUrl(Context context, int accountType, ICallback<String> callback) {
        new AccountConfigFetcher().getPassword(context.getApplicationContext(), accountType,
                CallbackAdapter.<String>wrap(callback));
    }

    /**
     * Same shape as queryFindPwdUrl but calls getAnnouncement, delivering a List of
     * OrderSerialPair.
     */
    public static void queryAnnouncements(Context context, ICallback<List<OrderSerialPair>> callback) {
        new AccountConfigFetcher().getAnnouncement(context.getApplicationContext(),
                CallbackAdapter.<List<OrderSerialPair>>wrap(callback));
    }

    /**
     * On false, for no user or a guest, nothing is sent and callback is never called; otherwise a
     * voucher request is sent with the logged-in user's name value and accountId.
     */
    public static boolean queryOrderDetail(Context context, long accountId, final ICallback<PriceDetail> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        AccountBalanceRequest request = AccountBalanceRequest.newVoucherRequest(context,
                LoginManager.getInstance().getLoginUserNameValue(), accountId);
        // The executor is given an ICallback<Object>, so the element is cast to PriceDetail here
        // before a freshly wrapped callback sees it; a null element passes the cast, an element of
        // another type would throw ClassCastException inside this callback.
        RequestExecutor.newInstance().sendAsync(request, new ICallback<Object>() {
            @Override
            public void onCallback(int statusCode, String msgBody, Object element) {
                CallbackAdapter.<PriceDetail>wrap(callback).onCallback(statusCode, msgBody, (PriceDetail) element);
            }
        });
        return true;
    }

    /**
     * Only a missing user is rejected; guests may proceed. The ParameterRequest built from product
     * and order gets action info, the kv pairs as callback info and api as the merge-payment
     * setting, all before sendAsync.
     */
    public static boolean startPayment(Context context, ChannelProduct<?> product, ApiVersion api, KeyValuePair kv,
                                       PayActionList actionInfo, PayOrder order, final ICallback<ParameterResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        ParameterRequest request = ParameterRequest.create(context, product, order);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        request.setMergePayment(api);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<ParameterResult>wrap(callback));
        return true;
    }

    /**
     * Debit-card route that rejects guests as well as a missing user; it takes a ChannelProduct
     * typed to CardPayParams and builds a DebitCardPayRequest, where startBankPayment takes
     * GameCardChannelInfo and builds a CreditCardPayRequest.
     */
    public static boolean startChannelPayment(Context context, ChannelProduct<CardPayParams> product, ApiVersion api,
                                              KeyValuePair kv, PayActionList actionInfo, PayOrder order,
                                              String otpKey, String otpValue, final ICallback<BankCardResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        DebitCardPayRequest request = DebitCardPayRequest.create(context, product, order);
        // otpKey is the card number and otpValue its password, as in startBankPayment.
        request.setCardNo(otpKey);
        request.setCardPwd(otpValue);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        request.setMergePayment(api);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<BankCardResult>wrap(callback));
        return true;
    }

    /**
     * Builds a WeixinPluginRequest and expects WeixinOrderInfo; the three
     * version strings are passed through to create unchanged.
     */
    public static boolean startWeixinPluginPayment(Context context, ChannelProduct<?> product, ApiVersion api, KeyValuePair kv,
                                           PayActionList actionInfo, final PayOrder order, String pluginVersion,
                                           String channelPluginVersion, String imProtVersion, final ICallback<WeixinOrderInfo> callback) {
        // Only the login check applies here, so guests may start this payment, as with
        // startPayment, startTransfer, startQuickPayment and startBaiduBeanPayment.
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        WeixinPluginRequest request = WeixinPluginRequest.create(context, product, order, pluginVersion,
                channelPluginVersion, imProtVersion);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        request.setMergePayment(api);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<WeixinOrderInfo>wrap(callback));
        return true;
    }

    /**
     * Baidu-bean path uses pay mode 11 and, unlike startBean91Payment and startKubiPayment, neither blocks
     * guests nor resets the channel pay amount; no api version is set.
     */
    public static boolean startBaiduBeanPayment(Context context, ChannelProduct<?> product, PayOrder order, KeyValuePair kv,
                                             PayActionList actionInfo, ICallback<PayOrderResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        PasswordPayRequest request = PasswordPayRequest.createBaiduBeanPayment(context, product, order);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<PayOrderResult>wrap(callback));
        return true;
    }

    /**
     * Sizes the balance request by the order's total price in cents, so a 1,200-cent order sends
     * 1200; guests are allowed.
     */
    public static boolean submitOrder(Context context, PayOrder order, final ICallback<ChannelSelection> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        AccountBalanceRequest request = AccountBalanceRequest.newBalanceRequest(context,
                LoginManager.getInstance().getLoginUserNameValue(), order.getTotalPriceCent());
        // The factory is not given purchaseBaiduGoods, so the order's flag is copied onto the
        // request field by hand before sending.
        request.purchaseBaiduGoods = order.purchaseBaiduGoods;
        RequestExecutor.newInstance().sendAsync(request, new ICallback<Object>() {
            @Override
            public void onCallback(int statusCode, String msgBody, Object element) {
                // Same cast-and-wrap step as queryOrderDetail, here casting the untyped element to
                // ChannelSelection.
                CallbackAdapter.<ChannelSelection>wrap(callback).onCallback(statusCode, msgBody, (ChannelSelection) element);
            }
        });
        return true;
    }

    /**
     * Guest-blocked route whose factory takes only the order, not a product, and which sets no
     * ApiVersion.
     */
    public static boolean startExpressPayment(Context context, KeyValuePair kv, PayActionList actionInfo,
                                              PayOrder order, ICallback<CashOrderSerialResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        // Mutates the caller's order in place: a 2,500-cent total makes the channel pay amount
        // 2,500 cents, and that change stays on the order even if the request later fails.
        order.setChannelPayCent(order.getTotalPriceCent());
        CashOrderSerialRequest request = CashOrderSerialRequest.create(context, order);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<CashOrderSerialResult>wrap(callback));
        return true;
    }

    /**
     * Sends value with the logged-in user's name value through createVerifyRequest; submitCode is
     * identical except it uses createSetRequest. The callback type is Void, so its element can
     * only be null and the status and message carry the outcome.
     */
    public static boolean prepareOrder(Context context, String value, final ICallback<Void> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        VerifyPayPasswordRequest request = VerifyPayPasswordRequest.createVerifyRequest(context,
                LoginManager.getInstance().getLoginUserNameValue(), value);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<Void>wrap(callback));
        return true;
    }

    /**
     * pageSize and pageIndex are sent as decimal strings, for example pageIndex 3 becomes "3". The raw
     * callback is passed without CallbackAdapter.wrap.
     */
    public static boolean queryRecharge(Context context, String orderType, String orderTime, int pageSize, int pageIndex,
                                        final ICallback<OrderPage> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        // orderType and orderTime are passed through untouched, and guests may query.
        OrderQueryRequest request = OrderQueryRequest.create(context,
                LoginManager.getInstance().getLoginUserNameValue(), orderType, orderTime,
                pageSize + "", pageIndex + "");
        RequestExecutor.newInstance().sendAsync(request, callback);
        return true;
    }

    /**
     * Sends AccountBalanceRequest.newKudianRequest for accountId and, as in queryOrderDetail,
     * casts the untyped element, here to PayInfoHolder, before a wrapped callback; guests get
     * false.
     */
    public static boolean queryOrderStatus(Context context, long accountId, final ICallback<PayInfoHolder> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        AccountBalanceRequest request = AccountBalanceRequest.newKudianRequest(context,
                LoginManager.getInstance().getLoginUserNameValue(), accountId);
        RequestExecutor.newInstance().sendAsync(request, new ICallback<Object>() {
            @Override
            public void onCallback(int statusCode, String msgBody, Object element) {
                CallbackAdapter.<PayInfoHolder>wrap(callback).onCallback(statusCode, msgBody, (PayInfoHolder) element);
            }
        });
        return true;
    }

    /**
     * Sends only the logged-in user's name value, with no order or product, yet guests are still
     * rejected like the guarded payment starts.
     */
    public static boolean queryActivities(Context context, final ICallback<ActivityListResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        ActivityListRequest request = ActivityListRequest.create(context, LoginManager.getInstance().getLoginUserNameValue());
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<ActivityListResult>wrap(callback));
        return true;
    }

    /**
     * Builds the order through PayOrderRequest.createOrderRequest and reports a PayItem; the three
     * setters match startPayment, and guests are not blocked.
     */
    public static boolean startTransfer(Context context, ChannelProduct<?> product, ApiVersion api, KeyValuePair kv,
                                        PayActionList actionInfo, PayOrder order, final ICallback<PayItem> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        PayOrderRequest request = PayOrderRequest.createOrderRequest(context, product, order);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        request.setMergePayment(api);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<PayItem>wrap(callback));
        return true;
    }

    public static boolean startBankPayment(Context context, ChannelProduct<GameCardChannelInfo> product, ApiVersion api,
                                           KeyValuePair kv, PayActionList actionInfo, PayOrder order,
                                           String otpKey, String otpValue, final ICallback<BankCardResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        CreditCardPayRequest request = CreditCardPayRequest.create(context, product, order);
        // otpKey goes to setCardNo and otpValue to setCardPwd before the shared setters, as in
        // startChannelPayment; the two methods differ only in request class and product type, and
        // both answer with BankCardResult.
        request.setCardNo(otpKey);
        request.setCardPwd(otpValue);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        request.setMergePayment(api);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<BankCardResult>wrap(callback));
        return true;
    }

    public static boolean startBean91Payment(Context context, ChannelProduct<?> product, PayOrder order, KeyValuePair kv,
                                      PayActionList actionInfo, ICallback<PayOrderResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        // Like startKubiPayment, this rejects guests, overwrites the order's channel pay amount
        // with its total and sets no ApiVersion; the two differ only in the PasswordPayRequest
        // factory used.
        order.setChannelPayCent(order.getTotalPriceCent());
        PasswordPayRequest request = PasswordPayRequest.createBean91Payment(context, product, order);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<PayOrderResult>wrap(callback));
        return true;
    }

    /**
     * Mirror of prepareOrder that builds the request with createSetRequest instead of
     * createVerifyRequest.
     */
    public static boolean submitCode(Context context, String value, final ICallback<Void> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        VerifyPayPasswordRequest request = VerifyPayPasswordRequest.createSetRequest(context,
                LoginManager.getInstance().getLoginUserNameValue(), value);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<Void>wrap(callback));
        return true;
    }

    public static boolean queryPayChannelDetail(Context context, String username, String token, int type,
                                                int pin, final ICallback<ConsumeOrderPage> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        // The factory receives the logged-in user's name value and, separately, the username and
        // token arguments, plus type and pin unchanged; the callback goes to the executor
        // unwrapped, as in queryRecharge.
        ConsumeOrderPageRequest request = ConsumeOrderPageRequest.create(context,
                LoginManager.getInstance().getLoginUserNameValue(), username, token, type, pin);
        RequestExecutor.newInstance().sendAsync(request, callback);
        return true;
    }

    public static boolean startQuickPayment(Context context, ChannelProduct<?> product, ApiVersion api, KeyValuePair kv,
                                            PayActionList actionInfo, PayOrder order, ICallback<OrderStatusResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        // Uses OrderStatusPayRequest, not OrderStatusRequest, and lets guests through.
        OrderStatusPayRequest request = OrderStatusPayRequest.create(context, product, order);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        request.setMergePayment(api);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<OrderStatusResult>wrap(callback));
        return true;
    }

    public static boolean startKubiPayment(Context context, ChannelProduct<?> product, PayOrder order, KeyValuePair kv,
                                              PayActionList actionInfo, ICallback<PayOrderResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        // Changes the caller's PayOrder before the factory runs, so any later use of that order
        // sees the channel pay amount equal to the total.
        order.setChannelPayCent(order.getTotalPriceCent());
        PasswordPayRequest request = PasswordPayRequest.createKubiPayment(context, product, order);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<PayOrderResult>wrap(callback));
        return true;
    }

    /**
     * The callback's PayOrder is the pay.order type written out in full, not the imported
     * pay.model.PayOrder the payment methods take; orderId is sent with the user's name value
     * through newCashOrderQuery, and guests may query.
     */
    public static boolean queryCoupons(Context context, String orderId, final ICallback<com.baidu.platformsdk.pay.order.PayOrder> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        OrderStatusRequest request = OrderStatusRequest.newCashOrderQuery(context,
                LoginManager.getInstance().getLoginUserNameValue(), orderId);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<com.baidu.platformsdk.pay.order.PayOrder>wrap(callback));
        return true;
    }

    /**
     * Guest-blocked route that builds a CashJumpUrlRequest from product and order, applies all
     * three setters and answers with CashJumpResult.
     */
    public static boolean startCreditPayment(Context context, ChannelProduct<?> product, ApiVersion api, KeyValuePair kv,
                                             PayActionList actionInfo, PayOrder order, ICallback<CashJumpResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        CashJumpUrlRequest request = CashJumpUrlRequest.create(context, product, order);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        request.setMergePayment(api);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<CashJumpResult>wrap(callback));
        return true;
    }

    public static boolean queryCouponDetail(Context context, String orderId, final ICallback<com.baidu.platformsdk.pay.order.PayOrder> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        // Same as queryCoupons except the request comes from newCooperatorOrderQuery.
        OrderStatusRequest request = OrderStatusRequest.newCooperatorOrderQuery(context,
                LoginManager.getInstance().getLoginUserNameValue(), orderId);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<com.baidu.platformsdk.pay.order.PayOrder>wrap(callback));
        return true;
    }

    /**
     * Same checks and setters as startCreditPayment; only the request, CashOrderUrlRequest, and
     * the result, CashOrderUrlResult, differ.
     */
    public static boolean startTencentWapPayment(Context context, ChannelProduct<?> product, ApiVersion api, KeyValuePair kv,
                                             PayActionList actionInfo, PayOrder order, ICallback<CashOrderUrlResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        CashOrderUrlRequest request = CashOrderUrlRequest.create(context, product, order);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        request.setMergePayment(api);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<CashOrderUrlResult>wrap(callback));
        return true;
    }

    /**
     * Reports a ParameterResult like startPayment but, unlike it, rejects guests; the request
     * comes from QqWalletPayRequest.create.
     */
    public static boolean startQqWalletPayment(Context context, ChannelProduct<?> product, ApiVersion api, KeyValuePair kv,
                                             PayActionList actionInfo, PayOrder order, ICallback<ParameterResult> callback) {
        AutoLoginInfo user = LoginManager.getInstance().getLoginUser();
        if (user == null) {
            // 未登录
            return false;
        }
        if (user.isGuest()) {
            // 游客,不能充值
            return false;
        }
        QqWalletPayRequest request = QqWalletPayRequest.create(context, product, order);
        request.setActionInfo(actionInfo);
        request.setCallbackInfo(kv);
        request.setMergePayment(api);
        RequestExecutor.newInstance().sendAsync(request, CallbackAdapter.<ParameterResult>wrap(callback));
        return true;
    }

}
