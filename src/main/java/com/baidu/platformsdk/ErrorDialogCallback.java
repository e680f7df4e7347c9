/*
 * Pairs the activity that AssistActivity should start with the callback that receives its result
 * code; the accessors are package-private for AssistActivity.
 */
package com.baidu.platformsdk;

/**
 * What AssistActivity runs for a server-defined dialog (ErrorCode -5000): the activity that shows it,
 * and the callback that gets its answer (-5001 to go on with the request, another code to drop it).
 */
public class ErrorDialogCallback {

    private final ICallback<?> callback;
    private final Class<?> activityClass;

    public ErrorDialogCallback(ICallback<?> callback, Class<?> activityClass) {
        this.callback = callback;
        this.activityClass = activityClass;
    }

    Class<?> getActivityClass() {
        return activityClass;
    }

    void onResult(int code) {
        // The code is passed on unchanged, with an empty message and no data.
        callback.onCallback(code, "", null);
    }
}
