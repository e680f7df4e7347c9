/*
 * Brings the protocol session up before a ContextTask's work and passes the outcome on to that
 * task. start checks ProtocolContext: if a session exists, it dispatches cancel and then init on
 * the calling thread. Otherwise a job on the sync executor runs the init retry loop, then the
 * guest config check, then dispatches finish and init. A reported failure dispatches a result with
 * the error code and message and ends the job, and cancel() sets a flag that is checked after each
 * request and cancels the executor currently held.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.login2.GuestConfigRequest;
import com.baidu.platformsdk.protocol.InitRequest;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;
import android.text.TextUtils;

public class SdkTaskRunner implements Cancellable {

    private Context context;

    private ContextTask listener;

    private boolean cancelled = false;

    private RequestExecutor sdkTask;

    public SdkTaskRunner(Context context, ContextTask listener) {
        this.context = context;
        this.listener = listener;
    }

    private void notifyFailure(final int errorCode, final String errorMessage) {
        this.listener.dispatchResult(errorCode, errorMessage);
    }

    private synchronized boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * 持有sdkTask引用, 方便终止执行
     */
    private synchronized RequestExecutor acquireTask() {
        // Stored under the same lock that cancel() takes, so a cancel that arrives during a
        // request reaches the executor actually in use.
        return this.sdkTask = RequestExecutor.newInstance();
    }

    private boolean runRetryLoop() {
        boolean initialized = false;
        ProtocolContext protocolContext = ProtocolContext.getInstance();
        String appKey = protocolContext.getAppKey();
        // With no app key the loop returns false without notifying the listener, so the job ends
        // with no callback at all.
        if (TextUtils.isEmpty(appKey)) {
            return false;
        }

        boolean shouldRetry = true;
        int retryCount = 0;
        boolean renew = false; // 是否更新token
        // Allows up to four init attempts: retryCount is 0 to 3 at the top of the loop, and after
        // a fourth handled failure it becomes 4, so the check below reports the error and breaks.
        while (shouldRetry && retryCount <= 3) {
            RequestExecutor syncTask = this.acquireTask();

            final InitRequest initTask = InitRequest.create(this.context, renew);
            syncTask.sendSync(initTask, null);

            if (this.isCancelled()) {
                return false;
            }

            // The next attempt is created with renew set to true when this attempt was redirected.
            renew = initTask.isRedirected();

            final int errorCode = initTask.getResultCode();
            if (errorCode == 0) { // success
                initialized = true;
                break;
            }

            // A failure that the request does not mark as handled is reported at once, without a
            // retry.
            shouldRetry = initTask.isHandled(); // init error code, should retry
            retryCount += 1;
            if (!shouldRetry || (retryCount > 3)) { // meet last time
                this.notifyFailure(errorCode, initTask.getMessage());
                initialized = false;
                break;
            }
        }

        return initialized;
    }

    private boolean runSingleCheck() {
        RequestExecutor syncTask = this.acquireTask();
        GuestConfigRequest guestConfigTask = GuestConfigRequest.create(this.context);
        syncTask.sendSync(guestConfigTask, null);
        syncTask.sendSync(guestConfigTask, null);

        if (this.isCancelled()) {
            return false;
        }

        final int errorCode = guestConfigTask.getResultCode();
        if (errorCode == 0) { // success
            return true;
        }

        this.notifyFailure(errorCode, guestConfigTask.getMessage());
        return false;
    }

    private void notifyComplete() {
        this.listener.dispatchFinish();
    }

    private void notifyCancel() {
        this.listener.dispatchCancel();
    }

    private void notifyInit() {
        this.listener.dispatchInit();
    }

    @Override
    public synchronized void cancel() {
        this.cancelled = true;

        final RequestExecutor s = this.sdkTask;
        if (s != null) {
            s.cancel();
        }

        final ContextTask l = this.listener;
        if (l != null) {
            l.cancel();
        }
    }

    public void start() {
        final ProtocolContext protocolContext = ProtocolContext.getInstance();
        if (protocolContext.hasNoSession()) {
            RequestExecutor.getSyncExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }

                    boolean initialized = true;
                    // The session is checked again inside the job because it may have been set up
                    // between submission and execution; in that case only notifyInit is sent.
                    if (ProtocolContext.getInstance().hasNoSession()) {
                        initialized = runRetryLoop();
                        if (!initialized) {
                            return;
                        }

                        if (!runSingleCheck()) {
                            return;
                        }
                        notifyComplete();
                    }
                    notifyInit();
                }
            });
        } else {
            this.notifyCancel();
            this.notifyInit();
        }
    }
}
