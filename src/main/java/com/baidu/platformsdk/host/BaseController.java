/*
 * Serves as the base for screens hosted by a ControllerStack. The stack calls createView,
 * onViewCreated and dispatchEnter when a controller is shown, onPause when it is covered, and
 * onDestroy when it is removed. Subclasses override the empty hooks, while the final helpers
 * forward navigation to the shared stack and write the activity's result intent. Each controller
 * tracks the orientation it last saw, releases the disposables and receivers in its own lists on
 * destroy, and owns a loading dialog tied to the host activity.
 */
package com.baidu.platformsdk.host;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.baidu.platformsdk.Disposable;
import com.baidu.platformsdk.utils.OrientationUtils;
import com.baidu.platformsdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseController {

    /**
     * Shared by every controller on the same stack; all navigation and access to the host activity
     * go through it.
     */
    public ControllerStack manager;
    private Bundle savedState;
    private int pendingRequestCode = 0;
    private List<Disposable<?>> disposables;
    private List<BroadcastReceiver> receivers;
    /**
     * -1 means no orientation has been recorded yet; the value is set when the controller is first
     * entered.
     */
    private int lastOrientation = -1;
    private static int instanceCount = 0;
    private boolean backEnabled = true;
    private LoadingDialog loadingDialog;

    public BaseController(ControllerStack manager) {
        // Must be assigned before the LoadingDialog is built, because getActivity() reads the
        // activity through manager.
        this.manager = manager;
        loadingDialog = new LoadingDialog(getActivity());
        disposables = new ArrayList<>();
        receivers = new ArrayList<>();
    }

    protected View createView(Activity activity) {
        return null;
    }

    protected void onViewCreated(Activity activity, View view) {

    }

    protected void onEnter(boolean created, Bundle result) {

    }

    protected void onActivityResult(int requestCode, Intent data) {

    }

    protected void onPause() {

    }

    protected void onConfigurationChanged() {

    }

    /**
     * Disposes each disposable and unregisters each receiver from the host activity, skipping null
     * entries. Both lists are then emptied, so a second call finds nothing to release.
     */
    protected void onDestroy() {
        for (int i = 0; i < disposables.size(); i++) {
            Disposable disposable = disposables.get(i);
            if (null != disposable) {
                disposable.dispose();
            }
        }
        disposables.clear();

        for (int i = 0; i < receivers.size(); i++) {
            BroadcastReceiver receiver = receivers.get(i);
            if (null != receiver) {
                getActivity().unregisterReceiver(receiver);
            }
        }
        receivers.clear();
    }

    public boolean onBackPressed() {
        return false;
    }

    protected boolean canGoBack() {
        return backEnabled;
    }

    protected final Bundle getSavedState() {
        return savedState;
    }

    protected final void restoreState(Bundle savedState) {
        this.savedState = savedState;
    }

    /**
     * replaced is true when the stack has just created this controller and false when it returns
     * to the top. A new controller only records the orientation. A returning one calls
     * onConfigurationChanged when the orientation differs from the recorded one, for example
     * recorded 0 and now 1, and then stores the new value. onEnter runs in both cases.
     */
    final void dispatchEnter(ControllerStack.StackEntry entry, boolean replaced, Bundle result) {
        int currentOrientation = OrientationUtils.getOrientation(getActivity());
        if (replaced) {
            lastOrientation = currentOrientation;
        } else {
            if (currentOrientation != lastOrientation) {
                onConfigurationChanged();
                lastOrientation = currentOrientation;
            }
        }
        onEnter(replaced, result);
    }

    final boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a request code equal to the stored one is consumed. The stored code is then reset
        // to 0, and the result code, not the request code, is handed to onActivityResult.
        // Returning false lets the stack try the next controller down.
        if (pendingRequestCode != requestCode) {
            return false;
        }
        pendingRequestCode = 0;
        onActivityResult(resultCode, data);
        return true;
    }

    public final ControllerStack getManager() {
        return manager;
    }

    public final Context getAppContext() {
        return manager.getActivity().getApplicationContext();
    }

    public final void push(BaseController controller, Bundle result) {
        manager.push(controller, result);
    }

    public final void replace(BaseController controller, Bundle result) {
        manager.replace(controller, result);
    }

    public final boolean pop(Bundle result) {
        return manager.pop(result);
    }

    public final <T extends Parcelable> void finishWithResult(int code, String message, T result) {
        setResult(code, message, result);
        finish();
    }

    /**
     * Finishing tears down the whole stack and the activity, not just this controller.
     */
    public final void finish() {
        manager.finishAll();
    }

    /**
     * 统一控制返回值
     * @param code 结果码
     * @param message 回调提示信息
     * @param result 返回值
     */
    public final <T extends Parcelable> void setResult(int code, String message, T result) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", code);
        intent.putExtra("intent_key_callback_result_desc", message);
        intent.putExtra("intent_key_callback_extradata", result);
        // The Activity result is always RESULT_OK; success or failure is carried in the code extra
        // instead.
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    public final Activity getActivity() {
        return manager.getActivity();
    }

    /**
     * 显示loading进度框
     * @param text string
     */
    public final void showLoading(String text) {
        // Loading calls are ignored once the activity is null or finishing, so a late caller
        // cannot show a dialog on a closing activity.
        if (null != getActivity() && !getActivity().isFinishing()) {
            loadingDialog.loadStatusShow(text);
        }
    }

    /**
     * 显示loading进度框
     * @param stringResourceId the string resource id
     */
    public final void showLoadingResource(int stringResourceId) {
        if (null != getActivity() && !getActivity().isFinishing()) {
            loadingDialog.loadStatusShow(stringResourceId);
        }
    }

    /**
     * 关闭loading进度框
     */
    public final void hideLoading() {
        if (null != getActivity() && !getActivity().isFinishing()) {
            loadingDialog.loadStatusHide();
        }
    }

    /**
     * Set by ControllerStack when the controller is shown: false for the bottom entry, true for
     * every entry above it.
     */
    void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

}
