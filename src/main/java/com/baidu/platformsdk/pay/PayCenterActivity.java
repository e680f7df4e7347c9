/*
 * Chooses what to show from the "page" extra. The relay page only starts a second instance for
 * result and waits; every other page builds a controller stack and pushes the cashier or a history
 * screen. The callback waits in a static field, and the relay instance alone, which has no stack,
 * reads the cashier's result Intent, calls it and finishes. The result Intent's keys are the
 * contract between the cashier screens and this class.
 */
package com.baidu.platformsdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.platformsdk.BaseActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.beandetail.BeanDetailPage;
import com.baidu.platformsdk.pay.beandetail.OrderDetailFragment;
import com.baidu.platformsdk.pay.cashier.PayFlowController;
import com.baidu.platformsdk.pay.model.KeyValuePair;
import com.baidu.platformsdk.pay.model.PayActionList;
import com.baidu.platformsdk.pay.model.PayOrder;

/**
 * Hosts the pay center screens: the cashier for one order (extra "order", a PayOrderInfo), the
 * bean recharge history or the consumption history. pay() first opens a relay instance that
 * starts the cashier for result; when the cashier closes, the result its screens set (code 0
 * paid, -3002 failed or cancelled, -3003 submitted) goes to the callback given to pay(). A
 * cashier closed before any result counts as cancelled (-3002).
 */
public class PayCenterActivity extends BaseActivity {

    public static final String EXTRA_ORDER = "order";
    public static final String EXTRA_EXTRA_INFO = "extraInfo";
    public static final String EXTRA_PAGE = "page";

    /**
     * Values of the "page" extra; PAGE_RELAY is set only by pay().
     */
    public static final int PAGE_CASHIER = 0;
    public static final int PAGE_RECHARGE_HISTORY = 1;
    public static final int PAGE_CONSUME_HISTORY = 2;
    public static final int PAGE_RELAY = 3;

    private static final int REQUEST_CASHIER = 1;

    /**
     * Static because an Intent cannot carry the callback. Only one payment can wait at a time, and
     * a second pay() before the first result replaces it.
     */
    private static ICallback<PayOrderInfo> pendingCallback;

    private ControllerStack stack;

    /**
     * Opens the cashier for the order. extraInfo is the game's callback URL, sent with the order
     * in the debug domain; the order's own extInfo is sent as ExtInfo.
     */
    public static void pay(Activity activity, PayOrderInfo order, String extraInfo, ICallback<PayOrderInfo> callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, PayCenterActivity.class);
        intent.putExtra(EXTRA_PAGE, PAGE_RELAY);
        intent.putExtra(EXTRA_ORDER, order);
        intent.putExtra(EXTRA_EXTRA_INFO, extraInfo);
        // Started without NEW_TASK, so pay() needs a real Activity.
        activity.startActivity(intent);
    }

    public static void showHistory(Context context, int page) {
        Intent intent = new Intent(context, PayCenterActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        // NEW_TASK is added only when the caller is not an Activity, since starting from another
        // Context needs it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public ControllerStack getViewControllerManager() {
        return stack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int page = getIntent().getIntExtra(EXTRA_PAGE, PAGE_CASHIER);
        if (page == PAGE_RELAY) {
            // Only on first creation: a relay recreated after a configuration change or process
            // restart waits for the cashier already running instead of starting a second one.
            if (savedInstanceState == null) {
                // A copy of the incoming Intent, so the cashier gets the same order and extraInfo
                // with only the page changed.
                Intent intent = new Intent(getIntent());
                intent.putExtra(EXTRA_PAGE, PAGE_CASHIER);
                startActivityForResult(intent, REQUEST_CASHIER);
            }
            // The relay returns without a stack; stack == null is how onActivityResult knows it is
            // the relay.
            return;
        }
        stack = createViewControllerManager();
        switch (page) {
            case PAGE_RECHARGE_HISTORY:
                stack.push(new BeanDetailPage(stack), null);
                break;
            case PAGE_CONSUME_HISTORY:
                stack.push(new OrderDetailFragment(stack), null);
                break;
            // PAGE_CASHIER and any unknown page value both open the cashier.
            default:
                startCashier();
                break;
        }
    }

    private void startCashier() {
        PayOrderInfo info = getIntent().getParcelableExtra(EXTRA_ORDER);
        PayFlowController controller = new PayFlowController(stack);
        // Without an order the cashier starts with no order and no pay config, only the empty
        // action list.
        if (info != null) {
            controller.setPayOrder(PayOrder.fromOrderInfo(info));
            KeyValuePair config = new KeyValuePair();
            // The key holds the extraInfo extra and the value the order's own extInfo.
            config.setKey(getIntent().getStringExtra(EXTRA_EXTRA_INFO));
            config.setValue(info.getExtInfo());
            controller.setPayConfig(config);
        }
        controller.setPayInfo(new PayActionList());
        controller.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the relay (no stack) handles the cashier's result; cashier and history instances
        // ignore it.
        if (stack != null || requestCode != REQUEST_CASHIER) {
            return;
        }
        ICallback<PayOrderInfo> callback = pendingCallback;
        // Cleared before the call so the result goes out once and a later pay() starts clean.
        pendingCallback = null;
        PayOrderInfo order = getIntent().getParcelableExtra(EXTRA_ORDER);
        if (callback != null) {
            // No result Intent, as when the cashier closed without setting one, counts as -3002
            // with the order that was sent.
            if (data == null) {
                callback.onCallback(-3002, null, order);
            } else {
                PayOrderInfo resultOrder = data.getParcelableExtra("intent_key_callback_extradata");
                // A missing code also gives -3002, and the returned order is used only when the
                // cashier put one in.
                callback.onCallback(data.getIntExtra("intent_key_callback_result_code", -3002),
                        data.getStringExtra("intent_key_callback_result_desc"),
                        resultOrder != null ? resultOrder : order);
            }
        }
        // The relay closes after handling the result, even when no callback was waiting.
        finish();
    }
}
