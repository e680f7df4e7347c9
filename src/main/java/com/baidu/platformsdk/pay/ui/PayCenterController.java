/*
 * Controller behind the pay-center pages and dialogs. It keeps the payment-finished flag, a
 * retry-pending flag and the action URL that the pages read, and it opens success or fail pages by
 * selecting page 0 or 1. The confirm and extend dialogs are created lazily and reused across
 * calls. They are shown through a main-thread handler and resized when the configuration changes.
 */
package com.baidu.platformsdk.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.host.DualPageController;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.EventTypes;
import com.baidu.platform.resource.ResourceUtil;

public abstract class PayCenterController extends DualPageController {

    protected Context context;

    private boolean succeeded = false;
    private boolean retryPending = false;
    private String actionUrl;

    /**
     * Bound to the application context's main looper, so posted work runs on the main thread.
     */
    private Handler handler;

    private PayCenterExtendDialog extendDialog;
    private PayCenterConfirmDialog confirmDialog;

    private Activity activity;

    public PayCenterController(ControllerStack stack) {
        super(stack);
        this.activity = stack.getActivity();
        this.context = activity;
        this.initHandler();
    }

    private void initHandler() {
        handler = new Handler(getAppContext().getMainLooper());
    }

    public Context getContext() {
        return context;
    }

    public void showLoadingTip() {
        showLoading(ResourceUtil.getString(activity, "bdp_dialog_loading_paycenter_tips"));
    }

    public void refreshLater() {
        // Posting hides the loading tip on the main thread even when this is called from a worker
        // thread.
        postOnUi(new Runnable() {

            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    protected void dismissExtendDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (extendDialog != null) {
                    extendDialog.dismiss();
                }
            }
        });
    }

    /**
     * The page reads this in onViewCreated and calls onPayCancelled instead of onAfterShow once
     * the payment has finished.
     */
    public final boolean isSucceeded() {
        return succeeded;
    }

    public void onRetry() {
    }

    public void showConfirmDialog() {
        // Built once and reused, so later calls show the same dialog with the same listeners.
        if (confirmDialog == null) {
            confirmDialog = new PayCenterConfirmDialog.Builder(activity).setEnsureListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActionReporter.getInstance(getAppContext()).report(
                            new ActionData().applyEvent(EventTypes.payCashierClose));
                    // The close event is reported before the controller finishes and the dialog is
                    // dismissed.
                    finish();
                    confirmDialog.dismiss();
                }
            }).setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            }).build();
        }
        confirmDialog.show();
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * Reads and clears the flag: after openSuccessPage the first call returns true and any second
     * call returns false.
     */
    public boolean consumeRetryPending() {
        boolean pending = retryPending;
        retryPending = false;
        return pending;
    }

    protected void showExtendDialog(PayCenterExtendDialog.CardType cardType, String amount, String price, String beanSave,
            String exchangeTip, View.OnClickListener ensureListener, View.OnClickListener cancelListener) {
        // The dialog is shared with showFailDialog; values passed as empty or null keep whatever
        // an earlier call set.
        if (extendDialog == null) {
            extendDialog = new PayCenterExtendDialog.Builder(getActivity()).build();
        }
        if (!TextUtils.isEmpty(amount)) {
            extendDialog.setCardAmount(cardType, amount);
        }
        if (!TextUtils.isEmpty(price)) {
            extendDialog.setPrice(price);
        }
        if (!TextUtils.isEmpty(beanSave)) {
            extendDialog.setBeanSave(beanSave);
        }
        if (!TextUtils.isEmpty(exchangeTip)) {
            extendDialog.setExchangeTip(exchangeTip);
        }
        // The listeners are replaced on every call, including with null.
        extendDialog.setEnsureListener(ensureListener);
        extendDialog.setCancelListener(cancelListener);

        // Showing is posted so that it happens on the main thread, after the setters above.
        handler.post(new Runnable() {

            @Override
            public void run() {
                extendDialog.show();
            }
        });
    }

    public void postOnUi(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    protected void onConfigurationChanged() {
        super.onConfigurationChanged();

        // Only visible dialogs are resized here; hidden ones are resized on their next show.
        if (extendDialog != null && extendDialog.isShowing()) {
            extendDialog.adjustSize();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.adjustSize();
        }
    }

    protected void showFailDialog(PayCenterExtendDialog.CardType cardType, String amount, String price, String failBeanSave,
            String exchangeTips, View.OnClickListener ensureListener, View.OnClickListener cancelListener) {
        if (extendDialog == null) {
            extendDialog = new PayCenterExtendDialog.Builder(getActivity()).build();
        }
        if (!TextUtils.isEmpty(amount)) {
            extendDialog.setCardAmount(cardType, amount);
        }
        if (!TextUtils.isEmpty(price)) {
            extendDialog.setPrice(price);
        }
        if (!TextUtils.isEmpty(failBeanSave)) {
            // The fail text shares the bean-save view with the bean-save text that
            // showExtendDialog sets.
            extendDialog.setFailBeanSave(failBeanSave);
        }
        if (!TextUtils.isEmpty(exchangeTips)) {
            extendDialog.setExchangeTip(exchangeTips);
        }
        extendDialog.setEnsureListener(ensureListener);
        extendDialog.setCancelListener(cancelListener);
        handler.post(new Runnable() {

            @Override
            public void run() {
                extendDialog.show();
            }
        });
    }

    protected synchronized <T> void onPayFinished(T result) {
        // Pages get the result before succeeded is set, so isSucceeded still returns false while
        // they handle it.
        notifyPageEvent(result);
        succeeded = true;
    }

    protected abstract void onPayCancelled();

    public void showMessage(String message) {
        showLoading(message);
    }

    public void openSuccessPage(String nextUrl) {
        // Set before selecting page 0, whose handler reads the action URL.
        retryPending = true;
        actionUrl = nextUrl;
        notifyPageSelected(0);
    }

    public void openFailPage(String nextUrl) {
        retryPending = true;
        actionUrl = nextUrl;
        notifyPageSelected(1);
    }
}
